package unnamed;

/**
 * Placeholder page until its screen is written.
 */
public class BadgeFragment extends BaseFragment {
}
