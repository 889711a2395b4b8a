package im.common.jobs;

import static org.junit.Assert.assertTrue;

import im.apps.cycles.jobs.CyclesJob;
import im.common.Threads;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Checks that JobManager runs jobs of different projects side by side, keeps jobs of one project
 * apart, and runs a resubmitted job before a waiting one.
 */
public class JobManagerTest {

  private final List<String> _events = Collections.synchronizedList(new ArrayList<>());
  /**
   * Two threads with CyclesJob.Compatibility, so only jobs of different projects may run together.
   */
  private final JobManager<CyclesJob> _jobManager = JobManager.start(2, new CyclesJob.Compatibility());

  @Test
  public void runsOnlyCompatibleJobsTogetherAndNextStepFirst() {
    // Order: a1 and b start at once; a3 waits behind a1. When a1 ends it hands its slot to a2, so
    // a3 still waits and starts only after a2 ends.
    _jobManager.submit(job("a", "a1", job("a", "a2", null)));
    _jobManager.submit(job("b", "b", null));
    _jobManager.submit(job("a", "a3", null));
    _jobManager.shutdown();
    // b started before a1 ended, so jobs of different projects overlapped.
    assertTrue(_events.toString(), _events.indexOf("start b") < _events.indexOf("end a1"));
    // a2 ended before a3 started, so the resubmitted job kept its place.
    assertTrue(_events.toString(), _events.indexOf("end a2") < _events.indexOf("start a3"));
  }

  // A job that takes a while, then hands its place to the next one
  private CyclesJob job(String project, String name, CyclesJob next) {
    return new CyclesJob(project) {
      @Override
      public CancelToken cancelToken() {
        return null;
      }

      @Override
      public String id() {
        return name;
      }

      @Override
      public int priority() {
        return 1;
      }

      @Override
      public void run() {
        _events.add("start " + name);
        // The 200 ms pause makes the jobs overlap in time.
        Threads.sleep(200);
        _events.add("end " + name);
        if (next != null) {
          // Called while this job is still in the running list, as resubmit requires.
          _jobManager.resubmit(this, next);
        }
      }
    };
  }

}
