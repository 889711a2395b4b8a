/*
 * Outcome of an operation: a null error message means success, anything else means failure.
 */
package im.common;

public class Result {

  public static Result success() {
    return new Result(null);
  }

  /**
   * A failure is a ValueResult with a null value, so it can stand in for any value type.
   */
  public static <T> ValueResult<T> failure(String errorMessage) {
    return new ValueResult<>(null, errorMessage);
  }

  private final String _errorMessage;

  protected Result(String errorMessage) {
    _errorMessage = errorMessage;
  }

  public String errorMessage() {
    return _errorMessage;
  }

  public boolean failed() {
    return _errorMessage != null;
  }

  public <T> ValueResult<T> withValue(T value) {
    // Carries this failure's message forward, or wraps the value in a success.
    return failed() ? failure(_errorMessage) : ValueResult.success(value);
  }

  @Override
  public String toString() {
    return failed() ? "failed: " + _errorMessage : "succeeded";
  }

}
