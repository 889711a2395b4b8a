/*
 * Pairs a branch's last built git ref with its build outcome, as ProjectList stores it.
 */
package im.apps.cycles.data;

public class ProjectBranchStatus {

  public enum Status {
    Unknown, Succeeded, Failed
  }

  public final String gitRef;
  public final Status status;

  ProjectBranchStatus(String gitRef, Status status) {
    this.gitRef = gitRef;
    this.status = status;
  }

  @Override
  public String toString() {
    // Prints, for example, "Succeeded abc123", which is the text the build tool shows after a
    // branch name.
    return status + " " + gitRef;
  }

}
