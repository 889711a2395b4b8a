/*
 * Unchecked exception for program errors, built only through withMessage.
 */
package im.common;

public class ProgramError extends RuntimeException {

  public static ProgramError withMessage(String message) {
    return new ProgramError(message);
  }

  private ProgramError(String message) {
    super(message);
  }

}
