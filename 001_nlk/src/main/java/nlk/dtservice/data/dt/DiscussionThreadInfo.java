package nlk.dtservice.data.dt;

import java.io.Serializable;

/**
 * The info of a discussion thread, kept as the first line of the thread's
 * info message: <code>expireDays=N</code>.
 */
public class DiscussionThreadInfo implements Serializable {
  private static final long serialVersionUID = 1L;
  private static final String EXPIRE_DAYS = "expireDays=";

  private DTProperties _properties;

  public DiscussionThreadInfo(DTProperties properties) {
    _properties = properties;
  }

  /**
   * Parses the line written by <code>toString</code>.
   * @param line
   *  The line, possibly ending with a carriage return.
   */
  public DiscussionThreadInfo(String line) {
    _properties = new DTProperties(Integer.parseInt(line.trim().substring(EXPIRE_DAYS.length())));
  }

  public DTProperties getProperties() {
    return _properties;
  }

  public String toString() {
    return EXPIRE_DAYS + _properties.getExpireDays();
  }
}
