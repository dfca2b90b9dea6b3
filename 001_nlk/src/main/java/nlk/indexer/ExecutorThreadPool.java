package nlk.indexer;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A ThreadPool that is handed its jobs at once and shut down when they have run (JobScheduler).
 */
public class ExecutorThreadPool extends ThreadPool {

  public ExecutorThreadPool(int poolSize, int queueSize) {
    super(poolSize, queueSize);
  }

  /** Queues every Runnable of jobs. */
  public void addPendingJobs(Vector jobs) {
    try {
      for (Enumeration e = jobs.elements(); e.hasMoreElements();)
        _executor.execute((Runnable) e.nextElement());
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public void shutdownAfterProcessingCurrentlyQueuedTasks() {
    _executor.shutdownAfterProcessingCurrentlyQueuedTasks();
  }

  public boolean isTerminatedAfterShutdown() {
    return _executor.isTerminatedAfterShutdown();
  }
}
