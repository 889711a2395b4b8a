/*
 * Array helper that drops leading elements.
 */
package im.common.collections;

import java.util.Arrays;

public class ArrayEx {

  public static <T> T[] shift(T[] array, int count) {
    // Copies into a new array; a count equal to the length gives an empty array.
    return Arrays.copyOfRange(array, count, array.length);
  }

}
