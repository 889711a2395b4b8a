/*
 * Turns each dirty-project notification from the ProjectList into a build. buildProject resolves
 * the git revision, marks the branch status Unknown, adds a JobsList entry with its own HTML log,
 * and starts a trunk or shadow work item on the JobManager this object owns. A JobUpdater for each
 * build copies progress into the JobsList entry. When the item ends, it records the branch result
 * and mails the project's notify list. Running items are kept by entry id so that cancel can reach
 * them, and close ends the subscription and then the manager.
 */
package im.apps.cycles.business;

import im.apps.cycles.data.JobsList;
import im.apps.cycles.data.Project;
import im.apps.cycles.data.ProjectBranchStatus;
import im.apps.cycles.data.ProjectDirtyNotification;
import im.apps.cycles.data.ProjectList;
import im.apps.cycles.jobs.CyclesJob;
import im.apps.cycles.jobs.ShadowWorkItem;
import im.apps.cycles.jobs.TrunkWorkItem;
import im.apps.cycles.jobs.WorkItem;
import im.apps.cycles.jobs.WorkItemLog;
import im.common.Disposable;
import im.common.communication.Mail;
import im.common.git.Git;
import im.common.io.Filename;
import im.common.jobs.JobManager;
import im.common.rx.DeferredDisposer;
import im.common.rx.ObserverBase;

import java.util.HashMap;
import java.util.Map;

public class JobStarter implements Disposable {

  /**
   * Reads the job log directory from the controller's configuration; the controller itself is kept
   * for repository access and the public log host.
   */
  public static JobStarter createWith(CyclesController controller, ProjectList projectList, JobsList jobs) {
    CyclesConfiguration config = controller.configuration;
    return new JobStarter(config.jobLogsDir, controller, projectList, jobs);
  }

  /**
   * Keyed by the JobsList entry id as a decimal string, and guarded by synchronizing on the map
   * itself, because finish runs inside the job that ends an item.
   */
  private final Map<String, WorkItem> _itemsInProgress;
  private final JobsList _jobList;
  private final Filename _jobLogDir;
  private final JobManager<CyclesJob> _jobManager;
  private final ProjectList _projectList;
  private final DeferredDisposer _projectSubscription = DeferredDisposer.create();
  private final CyclesController _controller;

  private JobStarter(Filename jobLogDir, CyclesController controller, ProjectList projectList, JobsList jobList) {
    _itemsInProgress = new HashMap<>();
    _controller = controller;
    _jobLogDir = jobLogDir;
    _projectList = projectList;
    _jobList = jobList;
    _jobManager = JobManager.start(5, new CyclesJob.Compatibility());
    _projectSubscription.setTo(projectList.dirtyProjects().subscribe(new ObserverBase<ProjectDirtyNotification>() {
      @Override
      public void onNext(ProjectDirtyNotification projectDirty) {
        buildProject(projectDirty);
      }
    }));
  }

  //--------------------------------------------------------------------------------
  // IMPLEMENTATION
  //--------------------------------------------------------------------------------

  private void buildProject(final ProjectDirtyNotification projectDirty) {
    final Project project = projectDirty.project;
    final String branchName = projectDirty.branchName;
    final Git git = _controller.repositories().getOrCreate(project);
    final String gitRef = calculateGitRef(git, projectDirty);
    _projectList.setBranchStatus(project, branchName, gitRef, ProjectBranchStatus.Status.Unknown);
    // The entry id also names the log file, so entry 42 logs to 42.html in the log directory, and
    // the mail link points at the same name.
    final JobsList.Entry jobListEntry = _jobList.add(project.displayName, project.id, branchName);
    final WorkItemLog log = WorkItemLog.create(_jobLogDir.slash(jobListEntry.id + ".html"));

    WorkItem.JobUpdater jobUpdater = new WorkItem.JobUpdater() {

      // Each JobsList call returns a new entry, so the latest one is kept here and passed to the
      // next call.
      private JobsList.Entry _currentState = jobListEntry;

      @Override
      public void finish(boolean success) {
        synchronized (_itemsInProgress) {
          // Removed first, so a cancel that arrives after the item has ended finds nothing and is
          // ignored.
          _itemsInProgress.remove(jobListEntry.id + "");
        }
        log.addResult(success);
        _currentState = _jobList.finish(_currentState, success);
        ProjectBranchStatus.Status status = success ? ProjectBranchStatus.Status.Succeeded : ProjectBranchStatus.Status.Failed;
        _projectList.setBranchStatus(project, branchName, gitRef, status);
        Mail.from("cycles@builds.example").
            to(project.notify).
            subject("Build " + _currentState.id + " - " + project.displayName + " (" + branchName + ")" + (success ? " succeeded" : " failed")).
            body("<html>click <a href='http://" + _controller.configuration.publicLogHost + "/viewer.html?path=/log/" + _currentState.id + ".html&title=" +
                _currentState.id + " - " + _currentState.name +
                "'>here</a> to view log</html>").
            sendHtml();
      }

      @Override
      public void start() {
        _currentState = _jobList.start(_currentState);
      }

      @Override
      public void startStep(String stepName) {
        _currentState = _jobList.startStep(_currentState, stepName);
      }
    };

    final WorkItem workItem = projectDirty.isTrunk ? new TrunkWorkItem(log, git, project, branchName, jobUpdater) : new ShadowWorkItem(log, git, project, branchName, jobUpdater);
    // Registered before startOn so the entry exists before finish can run and remove it, and so a
    // cancel right after submission can find the item.
    synchronized (_itemsInProgress) {
      _itemsInProgress.put(jobListEntry.id + "", workItem);
    }
    workItem.startOn(_jobManager);
  }

  private String calculateGitRef(Git git, ProjectDirtyNotification projectDirty) {
    String gitRef = projectDirty.gitRef;
    // Only the placeholder "latest" is looked up; any other ref is used as given.
    if (!gitRef.equals("latest")) {
      return gitRef;
    }
    // find actual revision
    String ref = git.remoteReferences().get(projectDirty.branchName);
    // If the remote has no ref for the branch, "latest" is kept as is.
    return ref == null ? gitRef : ref;
  }

  //--------------------------------------------------------------------------------
  // INTERFACE
  //--------------------------------------------------------------------------------

  public void cancel(String jobIdToCancel) {
    WorkItem running;
    synchronized (_itemsInProgress) {
      running = _itemsInProgress.get(jobIdToCancel);
      if (running == null) {
        return;
      }
    }
    // Called outside the lock; an id that is unknown or already finished has already returned
    // above without effect.
    running.cancel();
  }

  //--------------------------------------------------------------------------------
  // Disposable
  //--------------------------------------------------------------------------------

  @Override
  public void close() {
    // The subscription is closed first so no new build is started on a manager that is being shut
    // down.
    _projectSubscription.close();
    _jobManager.shutdown();
  }

}
