/*
 * Lets code close a subscription that is created only later.
 */
package im.common.rx;

import im.common.Disposable;

import rx.Subscription;

public class DeferredDisposer implements Disposable {

  public static DeferredDisposer create() {
    return new DeferredDisposer();
  }

  /**
   * Volatile so a subscription set on one thread is seen by close on another.
   */
  private volatile Subscription _subscription;

  public void setTo(Subscription subscription) {
    _subscription = subscription;
  }

  @Override
  public void close() {
    // Closing before setTo does nothing, and a subscription set afterwards stays active.
    if (_subscription != null) {
      _subscription.unsubscribe();
    }
  }

}
