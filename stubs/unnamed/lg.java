package unnamed;

/**
 * Stand-in for the play services argument checks, which no registry serves.
 */
public final class lg {
    public static Object a(Object reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
