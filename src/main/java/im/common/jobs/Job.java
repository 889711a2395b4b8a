/*
 * Unit of work for JobManager.
 */
package im.common.jobs;

public interface Job {

  CancelToken cancelToken();

  String id();

  /**
   * Higher values start first.
   */
  int priority();

  void run();

}
