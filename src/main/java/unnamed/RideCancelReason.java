package unnamed;

/**
 * Codes of the actions on a ride, as ApiClient.rideAction takes them.
 */
public final class RideCancelReason {
    /**
     * The action code ApiClient.rideAction receives; CLIENT_CANCEL reuses 1.
     */
    public static final int CANCEL = 1;
    public static final int START = 2;
    public static final int CLOSE = 3;
    /**
     * The client cancels its own booking: the cancel action.
     */
    public static final int CLIENT_CANCEL = CANCEL;

    /**
     * Holds constants only, so it is never instantiated.
     */
    private RideCancelReason() {
    }
}
