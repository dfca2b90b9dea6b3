package nlk.indexer;

import EDU.oswego.cs.dl.util.concurrent.BoundedBuffer;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

/**
 * A fixed number of threads running the jobs of a bounded queue.
 */
public class ThreadPool {

  public ThreadPool(int poolSize, int queueSize) {
    _queue = new BoundedBuffer(queueSize);
    _executor = new PooledExecutor(_queue, poolSize);
    // threads are made up to the minimum before jobs wait in the queue, and end soon once idle
    _executor.setMinimumPoolSize(poolSize);
    _executor.setKeepAliveTime(500);
  }

  /** Drops the jobs that have not started. */
  public void clearJobs() {
    _executor.drain();
  }

  /** True when no job waits in the queue. */
  public boolean poolEmpty() {
    return _queue.size() == 0;
  }

  protected final PooledExecutor _executor;
  private final BoundedBuffer _queue;
}
