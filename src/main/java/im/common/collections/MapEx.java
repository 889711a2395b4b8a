/*
 * Map helper that yields entries in ascending key order.
 */
package im.common.collections;

import java.util.Map;
import java.util.TreeMap;

public class MapEx {

  public static <K extends Comparable<K>, V> Iterable<Map.Entry<K, V>> sortedByKey(Map<K, V> map) {
    // Copies into a TreeMap, so later changes to the source map are not seen.
    return new TreeMap<>(map).entrySet();
  }

}
