/*
 * Keeps the configured projects, publishes "branch is dirty" notifications, and stores the latest
 * status per project branch. The stream and the status map are both safe to use from several
 * threads.
 */
package im.apps.cycles.data;

import im.common.ProgramError;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.subjects.PublishSubject;

public class ProjectList {

  /**
   * Keyed by project id and branch name joined with a slash, for example "demo/feature".
   */
  private final Map<String, ProjectBranchStatus> _branchStatus = new ConcurrentHashMap<>();
  /**
   * A PublishSubject delivers only to observers already subscribed, so a markDirty call made
   * before anyone subscribes is lost.
   */
  private final PublishSubject<ProjectDirtyNotification> _dirtyProjects = PublishSubject.create();
  private final List<Project> _projects;

  public ProjectList(List<Project> projects) {
    _projects = projects;
  }

  public ProjectBranchStatus branchStatus(Project project, String branchName) {
    // Returns null when no status has been set for that branch yet.
    return _branchStatus.get(project.id + "/" + branchName);
  }

  public Observable<ProjectDirtyNotification> dirtyProjects() {
    return _dirtyProjects;
  }

  public Project get(String id) {
    // The first project with a matching id wins; an unknown id throws ProgramError.
    return _projects.stream().filter(project -> project.id.equals(id)).findFirst().orElseThrow(() -> ProgramError.withMessage("Unknown project " + id));
  }

  public void markDirty(Project project, String branchName, String gitRef) {
    // isTrunk is true only when the branch name equals the trunk branch, so a project without a
    // trunk fails here.
    _dirtyProjects.onNext(new ProjectDirtyNotification(project, branchName, gitRef, branchName.equals(project.trunk.branch)));
  }

  public void setBranchStatus(Project project, String branchName, String gitRef, ProjectBranchStatus.Status status) {
    _branchStatus.put(project.id + "/" + branchName, new ProjectBranchStatus(gitRef, status));
  }

}
