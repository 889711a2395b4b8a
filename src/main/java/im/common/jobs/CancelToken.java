/*
 * One-way cancellation flag.
 */
package im.common.jobs;

public class CancelToken {

  public static CancelToken create() {
    return new CancelToken();
  }

  /**
   * Volatile so a cancel from one thread is seen by another that polls isCancelled.
   */
  private volatile boolean _cancelled;

  public void cancel() {
    _cancelled = true;
  }

  public boolean isCancelled() {
    return _cancelled;
  }

}
