/*
 * Result that also carries a value on success.
 */
package im.common;

public class ValueResult<T> extends Result {

  public static <T> ValueResult<T> success(T value) {
    return new ValueResult<>(value, null);
  }

  private final T _value;

  ValueResult(T value, String errorMessage) {
    super(errorMessage);
    _value = value;
  }

  /**
   * Keeps the error message and drops the value.
   */
  public Result toResult() {
    return new Result(errorMessage());
  }

  public T value() {
    return _value;
  }

  @Override
  public String toString() {
    // String.valueOf prints "null" for a successful result whose value is null.
    return failed() ? super.toString() : String.valueOf(_value);
  }

}
