package im.apps.cycles.jobs;

import im.common.jobs.Job;
import im.common.jobs.JobManager;

public abstract class CyclesJob implements Job {

  // Jobs of one project share its checkout, so they never run together
  public static class Compatibility implements JobManager.Compatibility<CyclesJob> {
    @Override
    public boolean compatible(CyclesJob a, CyclesJob b) {
      return !a._projectId.equals(b._projectId);
    }
  }

  private final String _projectId;

  /**
   * Compatibility compares only this id, so two jobs with equal ids never run at the same time.
   */
  protected CyclesJob(String projectId) {
    _projectId = projectId;
  }

}
