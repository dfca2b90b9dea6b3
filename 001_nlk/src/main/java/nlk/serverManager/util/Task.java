package nlk.serverManager.util;

/**
 * A job of the place-list manager for one service type, run on its thread pool.
 */
public abstract class Task implements Runnable {

  public Task(String serviceType) {
    _serviceType = serviceType;
  }

  public abstract void run();

  protected String _serviceType;
}
