/*
 * String helper that treats null and the empty string alike.
 */
package im.common;

public class StringEx {

  public static boolean isNullOrEmpty(String value) {
    return value == null || value.isEmpty();
  }

}
