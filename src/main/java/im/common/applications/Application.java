/*
 * Base for programs: start runs one, and any exception it throws is printed with its causes and
 * ends the process with exit code 1.
 */
package im.common.applications;

import im.common.ThrowableEx;

public abstract class Application {

  public static void start(Application application, String[] args) {
    try {
      application.run(args);
    } catch (Exception ex) {
      System.err.println(ThrowableEx.longMessage(ex));
      System.exit(1);
    }
  }

  protected abstract void run(String[] args) throws Exception;

}
