package im.apps.cycles.jobs;

import im.apps.cycles.data.Project;
import im.common.ValueResult;
import im.common.git.Git;

// A branch that is not the trunk: built with the trunk merged in, then pushed to the trunk
public class ShadowWorkItem extends TrunkWorkItem {

  public ShadowWorkItem(WorkItemLog log, Git git, Project project, String branchName, JobUpdater jobUpdater) {
    super(log, git, project, branchName, jobUpdater);
  }

  @Override
  protected ValueResult<String> doCatchUp() {
    _log.beginStep("Catch Up");
    // Merges origin's copy of the trunk, so it uses the trunk as of the last fetch.
    ValueResult<String> merge = _git.merge(_project.trunk.branch);
    _log.stdout("git merge " + _project.trunk.branch + ": " + merge);
    return merge;
  }

  @Override
  protected ValueResult<String> doPromote() {
    _log.beginStep("Promote");
    // Pushes the current HEAD, the merged branch, onto the remote trunk; the branch itself is not
    // pushed.
    ValueResult<String> push = _git.push(_project.trunk.branch);
    _log.stdout("git push " + _branchName + " to " + _project.trunk.branch + ": " + push);
    return push;
  }

}
