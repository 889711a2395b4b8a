/*
 * Starts an external process, turning a start failure into a ShellOutput instead of an exception.
 */
package im.common.process;

import im.common.jobs.CancelToken;

import java.io.IOException;

public class Shell {

  /**
   * stdout and stderr stay separate streams here.
   */
  public static ShellOutput execute(CancelToken cancelToken, String... command) {
    try {
      return new ShellOutput(cancelToken, new ProcessBuilder(command).start(), null);
    } catch (IOException ex) {
      return new ShellOutput(cancelToken, null, ex);
    }
  }

}
