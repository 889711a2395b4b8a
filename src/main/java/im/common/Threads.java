/*
 * Sleep that does not throw; an interrupt ends it early and sets the thread's interrupt flag
 * again.
 */
package im.common;

public class Threads {

  public static void sleep(long milliseconds) {
    try {
      Thread.sleep(milliseconds);
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
    }
  }

}
