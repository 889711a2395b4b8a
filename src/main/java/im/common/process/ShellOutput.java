package im.common.process;

import im.common.jobs.CancelToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * Streams a started process's output lines to a listener and waits for it to exit, killing it when
 * its cancel token is set.
 */
public class ShellOutput {

  private final CancelToken _cancelToken;
  private final IOException _exception;
  private final Process _process;

  ShellOutput(CancelToken cancelToken, Process process, IOException exception) {
    _cancelToken = cancelToken;
    _process = process;
    _exception = exception;
  }

  // Kills the process and its children when cancelled
  public int waitForCompletion(ShellOutputListener listener) {
    if (wasException()) {
      // A process that never started reports -1 and the listener is never called.
      return -1;
    }
    // Two reader threads forward lines as they come, so the listener is called from two threads at
    // once.
    Thread stdout = readLines(_process.getInputStream(), listener::onStdout);
    Thread stderr = readLines(_process.getErrorStream(), listener::onStderr);
    try {
      // Polls every 100 ms so a cancel is noticed within about that time.
      while (!_process.waitFor(100, TimeUnit.MILLISECONDS)) {
        if (_cancelToken.isCancelled()) {
          // Children are killed before the parent, while they can still be found as its
          // descendants; this repeats each poll until the process exits.
          _process.descendants().forEach(ProcessHandle::destroyForcibly);
          _process.destroyForcibly();
        }
      }
      // Joining the readers means every line has been delivered before onTerminate.
      stdout.join();
      stderr.join();
    } catch (InterruptedException ex) {
      Thread.currentThread().interrupt();
    }
    int exitCode = _process.exitValue();
    listener.onTerminate(exitCode);
    return exitCode;
  }

  public boolean wasException() {
    return _exception != null;
  }

  @Override
  public String toString() {
    return String.valueOf(_exception);
  }

  /**
   * Each line is passed without its line terminator.
   */
  private static Thread readLines(InputStream stream, Consumer<String> onLine) {
    Thread thread = new Thread(() -> new BufferedReader(new InputStreamReader(stream)).lines().forEach(onLine));
    thread.start();
    return thread;
  }

}
