package unnamed;

/**
 * Placeholder page until its screen is written.
 */
public class MapTabFragment extends BaseFragment {
}
