package unnamed;

/**
 * One entry of the navigation drawer: the fragment or activity it opens.
 */
public final class DrawerItem {
    public enum Type { ACTIVITY, FRAGMENT }

    /**
     * Name of the activity or fragment class to open; type tells which.
     */
    public final String className;
    public final String label;
    public final int iconRes;
    public final Type type;

    public DrawerItem(String className, String label, int iconRes, Type type) {
        this.className = className;
        this.label = label;
        this.iconRes = iconRes;
        this.type = type;
    }
}
