/*
 * Null check that throws ProgramError, returning the value so calls can be chained.
 */
package im.common;

public class Ensure {

  public static <T> T notNull(T value) {
    if (value == null) {
      throw ProgramError.withMessage("Unexpected null");
    }
    return value;
  }

}
