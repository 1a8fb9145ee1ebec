package unnamed;

/**
 * Stand-in for the play services call result, which no registry serves.
 */
public interface Result {
}
