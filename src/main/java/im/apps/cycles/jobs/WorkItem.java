/*
 * Base for a build that runs as a chain of jobs, one per step, and startOn submits a StepJob for
 * Start. Each StepJob reports its step to the JobUpdater, runs runStep unless the item is
 * cancelled, and logs the step's end. A failure or a next step of End stops the chain, clears
 * active and reports finish; otherwise a StepJob for the next step is resubmitted. Subclasses
 * supply name and runStep and may change jobPriority.
 */
package im.apps.cycles.jobs;

import im.apps.cycles.data.Project;
import im.common.Ensure;
import im.common.Result;
import im.common.ThrowableEx;
import im.common.ValueResult;
import im.common.jobs.CancelToken;
import im.common.jobs.JobManager;
import im.common.process.ShellOutputListener;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class WorkItem {

  protected class ShellUpdateLogger implements ShellOutputListener {
    @Override
    public void onStderr(String data) {
      _log.stderr(data);
    }

    @Override
    public void onStdout(String data) {
      _log.stdout(data);
    }

    @Override
    public void onTerminate(int exitCode) {
      _log.process("Process terminated - exit code " + exitCode);
    }

  }

  public interface JobUpdater {

    void finish(boolean success);

    public void start();

    public void startStep(String stepName);

  }

  protected enum Step {
    Build, CatchUp, Deploy, End, Promote, Start, Tests
  }

  protected class StepJob extends CyclesJob {
    /**
     * Drawn from a counter shared by all work items, so ids run #1, #2 and so on across the
     * process, and every step job gets a new one.
     */
    private final String _id = "#" + _jobNumberCounter.incrementAndGet();
    private final JobManager<CyclesJob> _jobManager;
    private final Step _step;

    public StepJob(JobManager<CyclesJob> jobManager, Step step) {
      super(_project.id);
      _jobManager = jobManager;
      _step = step;
    }

    @Override
    public CancelToken cancelToken() {
      // All step jobs of one item share the item's token, so cancel reaches whichever step is
      // queued or running.
      return _cancelToken;
    }

    @Override
    public String id() {
      return _id;
    }

    @Override
    public int priority() {
      return jobPriority();
    }

    @Override
    public void run() {
      ValueResult<Step> result;
      try {
        // Start is reported with start(), and other steps by name, for example startStep("Build").
        if (_step.equals(Step.Start)) {
          _jobUpdater.start();
        } else {
          _jobUpdater.startStep(Ensure.notNull(_step.name()));
        }
        // Checked before each step, so a cancel between steps fails the next one with "Cancelled"
        // without running it.
        if (cancelToken().isCancelled()) {
          result = Result.failure("Cancelled");
        } else {
          result = runStep(_step);
        }
      } catch (Exception ex) {
        result = Result.failure("Exception " + ThrowableEx.longMessage(ex));
      }
      _log.endStep(result.toResult());
      if (result.failed()) {
        // step failed
        _active = false;
        _jobUpdater.finish(false);
        return;
      }
      Step nextStep = result.value();
      if (nextStep.equals(Step.End)) {
        // we're done
        _active = false;
        _log.process("Completed");
        _jobUpdater.finish(true);
        return;
      }
      // while there's more to do, reschedule to the next step
      _jobManager.resubmit(this, new StepJob(_jobManager, nextStep));
    }

    @Override
    public String toString() {
      return "StepJob " + name() + " step " + _step + " [" + _id + "] priority " + priority();
    }
  }

  private static AtomicInteger _jobNumberCounter = new AtomicInteger();

  /**
   * Cleared just before finish is reported, on failure or on reaching End, and never set back.
   */
  private boolean _active = true;
  protected final CancelToken _cancelToken = CancelToken.create();
  protected final JobUpdater _jobUpdater;
  protected final WorkItemLog _log;
  protected final Project _project;

  protected WorkItem(WorkItemLog log, Project project, JobUpdater jobUpdater) {
    _log = log;
    _project = project;
    _jobUpdater = jobUpdater;
  }

  //--------------------------------------------------------------------------------
  // IMPLEMENTATION
  //--------------------------------------------------------------------------------

  // Is there additional work to do?
  // When this becomes false, it stays false
  public boolean active() {
    return _active;
  }

  public void cancel() {
    _cancelToken.cancel();
  }

  /**
   * Default priority, reported by every StepJob of the item; subclasses may override it.
   */
  protected int jobPriority() {
    return 1;
  }

  // The name is the 'display name' plus any other identifying feature, 
  // i.e., we can distinguish between two sets of jobs with the same name, 
  // but differing conditions (e.g., git branch)
  public abstract String name();

  protected abstract ValueResult<Step> runStep(Step step);

  //--------------------------------------------------------------------------------
  // INTERFACE
  //--------------------------------------------------------------------------------

  // Start working. Reports through the log.
  public void startOn(JobManager<CyclesJob> jobManager) {
    jobManager.submit(new StepJob(jobManager, Step.Start));
  }

}
