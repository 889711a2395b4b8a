/*
 * Tracks job state as immutable entries: each transition returns a new Entry with the same id and
 * fields and only the state changed. No list of entries is kept here, so callers must hold on to
 * the entry each call returns.
 */
package im.apps.cycles.data;

import java.util.concurrent.atomic.AtomicInteger;

public class JobsList {

  public static class Entry {
    public final String branchName;
    public final int id;
    public final String name;
    public final String projectId;
    public final String state;

    Entry(int id, String name, String projectId, String branchName, String state) {
      this.id = id;
      this.name = name;
      this.projectId = projectId;
      this.branchName = branchName;
      this.state = state;
    }

    Entry withState(String newState) {
      return new Entry(id, name, projectId, branchName, newState);
    }
  }

  /**
   * Ids start at 1 and rise by one per add; being atomic, concurrent adds never get the same id.
   */
  private final AtomicInteger _lastId = new AtomicInteger();

  public Entry add(String name, String projectId, String branchName) {
    return new Entry(_lastId.incrementAndGet(), name, projectId, branchName, "Waiting");
  }

  public Entry finish(Entry entry, boolean success) {
    return entry.withState(success ? "Succeeded" : "Failed");
  }

  public Entry start(Entry entry) {
    return entry.withState("Started");
  }

  /**
   * The step name itself becomes the state, so it replaces "Started" until the next step or
   * finish.
   */
  public Entry startStep(Entry entry, String step) {
    return entry.withState(step);
  }

}
