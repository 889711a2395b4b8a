/*
 * Builds a single-line error text from a throwable and its causes.
 */
package im.common;

public class ThrowableEx {

  public static String longMessage(Throwable throwable) {
    StringBuilder message = new StringBuilder(throwable.toString());
    // Follows the cause chain, for example "IOException: x caused by ConnectException: y".
    for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause()) {
      message.append(" caused by ").append(cause);
    }
    return message.toString();
  }

}
