/*
 * Observer base that ignores completion and prints errors with their causes; subclasses supply
 * onNext.
 */
package im.common.rx;

import im.common.ThrowableEx;

import rx.Observer;

public abstract class ObserverBase<T> implements Observer<T> {

  @Override
  public void onCompleted() {
  }

  @Override
  public void onError(Throwable error) {
    System.err.println(ThrowableEx.longMessage(error));
  }

}
