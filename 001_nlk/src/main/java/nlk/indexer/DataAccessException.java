package nlk.indexer;

/**
 * The index could not be reached: a wait for one of its locks was interrupted.
 */
public class DataAccessException extends Exception {

  public DataAccessException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
