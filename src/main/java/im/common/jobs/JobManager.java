/*
 * Holds two lists under the manager's monitor: jobs waiting and jobs running. Each change to
 * either list reruns startWaiting, and waiters are woken when a job ends.
 */
package im.common.jobs;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Starts waiting jobs by priority, each only when compatible with every running job
public class JobManager<T extends Job> {

  public interface Compatibility<T> {
    boolean compatible(T a, T b);
  }

  public static <T extends Job> JobManager<T> start(int threads) {
    // Treats every pair of jobs as compatible, so only the thread count limits them.
    return start(threads, (a, b) -> true);
  }

  public static <T extends Job> JobManager<T> start(int threads, Compatibility<T> compatibility) {
    return new JobManager<>(threads, compatibility);
  }

  private final Compatibility<T> _compatibility;
  private final ExecutorService _executor;
  /**
   * Its size never exceeds the thread count, because startWaiting checks that before adding.
   */
  private final List<T> _running = new ArrayList<>();
  private final int _threads;
  private final List<T> _waiting = new ArrayList<>();

  private JobManager(int threads, Compatibility<T> compatibility) {
    _threads = threads;
    _compatibility = compatibility;
    _executor = Executors.newFixedThreadPool(threads);
  }

  public synchronized void submit(T job) {
    _waiting.add(job);
    startWaiting();
  }

  // next takes current's place at once, so nothing runs between them
  public synchronized void resubmit(T current, T next) {
    // current must still be running; if it is not, indexOf returns -1 and set throws. The slot
    // stays taken, so no waiting incompatible job can start in between.
    _running.set(_running.indexOf(current), next);
    _executor.execute(() -> run(next));
  }

  public synchronized void waitUntilAllDone() {
    // Loops because wait can return before both lists are empty.
    while (!_running.isEmpty() || !_waiting.isEmpty()) {
      try {
        wait();
      } catch (InterruptedException ex) {
        // Restores the interrupt flag and returns early, possibly with jobs still pending.
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /**
   * Waits for all jobs before stopping the executor, so no queued job is dropped.
   */
  public void shutdown() {
    waitUntilAllDone();
    _executor.shutdown();
  }

  private void run(T job) {
    try {
      job.run();
    } finally {
      // In finally so a job that throws still frees its slot; after resubmit, remove finds nothing
      // because next already took the place.
      synchronized (this) {
        _running.remove(job);
        startWaiting();
        notifyAll();
      }
    }
  }

  private void startWaiting() {
    // Sorted by descending priority; the sort is stable, so equal priorities keep submission
    // order.
    _waiting.sort(Comparator.comparingInt(job -> -job.priority()));
    for (T job : new ArrayList<>(_waiting)) {
      // Scans the whole list, so a lower-priority job can start when a higher one is blocked by an
      // incompatible running job.
      if (_running.size() < _threads && _running.stream().allMatch(running -> _compatibility.compatible(job, running))) {
        _waiting.remove(job);
        _running.add(job);
        _executor.execute(() -> run(job));
      }
    }
  }

}
