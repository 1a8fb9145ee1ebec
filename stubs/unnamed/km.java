package unnamed;

/**
 * Stand-in for the play services API key of a client, which no registry serves.
 */
public final class km<T> {
}
