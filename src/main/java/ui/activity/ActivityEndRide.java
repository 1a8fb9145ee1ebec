package ui.activity;

/**
 * End of a ride: the damage declaration, opened with the ride status "end".
 */
public class ActivityEndRide extends ActivityDeclarIssue {
}
