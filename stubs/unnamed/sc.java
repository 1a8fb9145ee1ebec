package unnamed;

/**
 * Stand-in for the maps library's map-ready callback, which no registry serves.
 */
public interface sc {
    void a(sa map);
}
