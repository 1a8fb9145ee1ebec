package unnamed;

import java.util.LinkedHashMap;

/**
 * Request parameters, kept in the order they are put.
 */
public final class ParamMap<K, V> extends LinkedHashMap<K, V> {
}
