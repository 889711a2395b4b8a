package im.apps.cycles.jobs;

import im.common.Result;
import im.common.io.Filename;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * Writes one HTML log file per work item. create starts or overwrites the file, and every later
 * call appends one line.
 */
public class WorkItemLog {

  public static class Testing {
    public static WorkItemLog create() {
      // Puts the log in the system temp directory as cycles-test.html.
      return WorkItemLog.create(Filename.fromExistingDirectory(System.getProperty("java.io.tmpdir")).slash("cycles-test.html"));
    }
  }

  public static WorkItemLog create(Filename file) {
    WorkItemLog log = new WorkItemLog(Path.of(file.value()));
    // CREATE with TRUNCATE_EXISTING means a rerun replaces an earlier log instead of adding to it.
    log.write("<html><body>", StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    return log;
  }

  private final Path _file;

  private WorkItemLog(Path file) {
    _file = file;
  }

  public void addResult(boolean success) {
    append("<h2>" + (success ? "Succeeded" : "Failed") + "</h2>");
  }

  public void beginStep(String name) {
    append("<h3>" + escape(name) + "</h3>");
  }

  public void endStep(Result result) {
    append("<p><b>" + escape(result.toString()) + "</b></p>");
  }

  public void process(String message) {
    append("<p><i>" + escape(message) + "</i></p>");
  }

  public void stderr(String line) {
    append("<pre class='stderr'>" + escape(line) + "</pre>");
  }

  public void stdout(String line) {
    append("<pre>" + escape(line) + "</pre>");
  }

  private void append(String html) {
    write(html, StandardOpenOption.APPEND);
  }

  /**
   * The ampersand goes first; otherwise the ampersands of "&lt;" and "&gt;" would be escaped
   * again. Example: "a<b" becomes "a&lt;b".
   */
  private static String escape(String text) {
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  /**
   * Synchronized because stdout and stderr lines can arrive from separate threads, and each write
   * must land whole.
   */
  private synchronized void write(String html, StandardOpenOption... options) {
    try {
      Files.writeString(_file, html + "\n", options);
    } catch (IOException ex) {
      // Rethrown unchecked, so a log write failure stops the caller instead of being ignored.
      throw new UncheckedIOException(ex);
    }
  }

}
