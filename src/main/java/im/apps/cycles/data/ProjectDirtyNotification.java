/*
 * Immutable message telling listeners that a project branch needs building at a given ref, and
 * whether that branch is the project's trunk.
 */
package im.apps.cycles.data;

public class ProjectDirtyNotification {

  public final String branchName;
  public final String gitRef;
  public final boolean isTrunk;
  public final Project project;

  ProjectDirtyNotification(Project project, String branchName, String gitRef, boolean isTrunk) {
    this.project = project;
    this.branchName = branchName;
    this.gitRef = gitRef;
    this.isTrunk = isTrunk;
  }

}
