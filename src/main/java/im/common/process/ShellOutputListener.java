/*
 * Callbacks for ShellOutput: line callbacks come from reader threads, and onTerminate comes once
 * after both finish.
 */
package im.common.process;

public interface ShellOutputListener {

  void onStderr(String data);

  void onStdout(String data);

  void onTerminate(int exitCode);

}
