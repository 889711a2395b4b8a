/*
 * Stands in as a job updater that prints each start, step and finish event to standard output.
 */
package im.apps.cycles.jobs;

public class TrunkWorkItemTestsClosure implements WorkItem.JobUpdater {

  public TrunkWorkItemTestsClosure(TrunkWorkItem.Tests tests) {
  }

  @Override
  public void finish(boolean success) {
    System.out.println("finish " + success);
  }

  @Override
  public void start() {
    System.out.println("start");
  }

  @Override
  public void startStep(String stepName) {
    System.out.println("step " + stepName);
  }

}
