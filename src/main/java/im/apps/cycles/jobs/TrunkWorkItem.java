/*
 * Builds one branch of a project as a chain of steps, and runStep maps each step to its action and
 * to the step after it. Start cleans the working copy by resetting and pulling the branch and
 * logging the top commit. Build runs the trunk build script, Tests runs the test script if one is
 * set, and CatchUp, Promote and Deploy do nothing here. The protected do-methods are hooks that
 * subclasses may override. Scripts run from the repository root under the item's cancel token, and
 * their output goes to the item's log.
 */
package im.apps.cycles.jobs;

import im.apps.cycles.data.Project;
import im.common.Ensure;
import im.common.Result;
import im.common.StringEx;
import im.common.Threads;
import im.common.ValueResult;
import im.common.git.Git;
import im.common.io.Filename;
import im.common.jobs.JobManager;
import im.common.process.Shell;
import im.common.process.ShellOutput;
import im.common.testing.TestBase;

import org.junit.Ignore;
import org.junit.Test;

public class TrunkWorkItem extends WorkItem {

  protected final String _branchName;
  protected final Git _git;

  public TrunkWorkItem(WorkItemLog log, Git git, Project project, String branchName, JobUpdater jobUpdater) {
    super(log, project, jobUpdater);
    _git = git;
    _branchName = branchName;
  }

  //--------------------------------------------------------------------------------
  // IMPLEMENTATION
  //--------------------------------------------------------------------------------

  // Build the artefact
  protected Result doBuild() {
    _log.beginStep("Build");
    return runScript(_project.trunk.buildScript);
  }

  // Do any pre-merge prep
  // For a trunk, there's nothing to do 
  protected Result doCatchUp() {
    _log.beginStep("Catch Up");
    _log.stdout("Nothing to do in the trunk");
    return Result.success();
  }

  // Clean the git directory
  protected Result doClean() {
    _log.beginStep("Clean");
    _log.stdout("Project " + _project + " branch " + _branchName);
    // Prerequisites run before the reset and pull, so if they fail the repository is left
    // untouched and the step fails.
    Result preReqResult = doCleanPrerequisites();
    if (preReqResult.failed()) {
      return preReqResult;
    }
    // reset the branch and pull
    ValueResult<Git.BranchRef> pullResult = _git.resetAndPull(_branchName);
    if (pullResult.failed()) {
      return Result.failure("git pull failed: " + pullResult.errorMessage());
    } else {
      _log.stdout("git pull " + _branchName + ": " + pullResult);
    }
    ValueResult<String> gitLog = _git.gitLogTop();
    if (gitLog.failed()) {
      _log.stdout("Unable to get top git log entry");
      // The failed ValueResult is returned as the step result, carrying its own error message.
      return gitLog;
    } else {
      _log.stdout("git log: " + gitLog.value());
    }
    return Result.success();
  }

  /**
   * Hook for subclasses; the trunk has no prerequisites.
   */
  protected Result doCleanPrerequisites() {
    return Result.success();
  }

  // Deploy step; does nothing by default
  protected Result doDeploy() {
    _log.beginStep("Deploy");
    return Result.success();
  }

  // Merge in any new changes and commit
  // For a trunk, there's nothing to do 
  protected Result doPromote() {
    _log.beginStep("Promote");
    _log.stdout("Nothing to do in the trunk");
    return Result.success();
  }

  // Run the tests
  private Result doTests() {
    _log.beginStep("Tests");
    String testScript = _project.trunk.testScript;
    // A null or empty test script counts as passing.
    if (StringEx.isNullOrEmpty(testScript)) {
      _log.process("No test script configured (OK)");
      return Result.success();
    }
    return runScript(Ensure.notNull(testScript));
  }

  //--------------------------------------------------------------------------------
  // WorkItem
  //--------------------------------------------------------------------------------

  @Override
  public String name() {
    return _project.displayName + " (" + _branchName + ")";
  }

  private Result runScript(String localScriptName) {
    // Script names are relative to the repository root, so a buildScript of "build.sh" runs as
    // build.sh inside the working copy.
    Filename script = _git.root().slash(localScriptName);
    _log.process("Running script " + script);
    ShellOutput output = Shell.execute(_cancelToken, script.value());
    // Blocks until the process ends, streaming stdout and stderr into the log through
    // ShellUpdateLogger.
    int exitCode = output.waitForCompletion(new ShellUpdateLogger());
    // Checked in this order: an exception first, then cancellation, which fails the step even when
    // the exit code is 0, then a non-zero exit code.
    if (output.wasException()) {
      return Result.failure("Script " + script.value() + " failed with exception " + output.toString());
    }
    if (_cancelToken.isCancelled()) {
      return Result.failure("Script was cancelled - finished with exit code " + exitCode);
    }
    if (exitCode == 0) {
      return Result.success();
    } else {
      return Result.failure("Script failed ");
    }
  }

  @Override
  protected ValueResult<Step> runStep(Step step) {
    // Only the default branch keeps this value, so running End, or any step without a case, fails
    // with "Unknown state".
    Result result = Result.failure("Unknown state");
    Step nextState = Step.End;
    // Each case runs one step and names its successor, giving the order Start (clean), CatchUp,
    // Build, Tests, Promote, Deploy, End.
    switch (step) {
    case Build:
      nextState = Step.Tests;
      result = doBuild();
      break;
    case CatchUp:
      nextState = Step.Build;
      result = doCatchUp();
      break;
    case Deploy:
      nextState = Step.End;
      result = doDeploy();
      break;
    case Promote:
      nextState = Step.Deploy;
      result = doPromote();
      break;
    case Start:
      nextState = Step.CatchUp;
      result = doClean();
      break;
    case Tests:
      nextState = Step.Promote;
      result = doTests();
      break;
    default:
      nextState = Step.End;
      break;
    }
    // The next step is attached even on failure, but WorkItem stops on any failed result.
    return result.withValue(nextState);
  }

  //--------------------------------------------------------------------------------
  // TESTS
  //--------------------------------------------------------------------------------

  public static class Testing {
  }

  public static class Tests extends TestBase {

    /**
     * Ignored test that drives a whole item against a local repository, polling active() every 200
     * ms, and then waits for the manager to drain.
     */
    @Test
    @Ignore
    public void testStuff() {
      JobUpdater updater = new TrunkWorkItemTestsClosure(this);
      JobManager<CyclesJob> jobManager = JobManager.start(5);
      Git git = Git.open(Filename.fromExistingDirectory("D:\\dev\\cyclestest"));
      TrunkWorkItem workItem = new TrunkWorkItem(WorkItemLog.Testing.create(), git, Project.Testing.cyclestest(), "master", updater);
      workItem.startOn(jobManager);
      while (workItem.active()) {
        Threads.sleep(200);
      }
      jobManager.waitUntilAllDone();
    }

  }

}
