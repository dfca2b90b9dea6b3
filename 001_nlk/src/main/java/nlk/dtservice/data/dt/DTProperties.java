package nlk.dtservice.data.dt;

import java.io.Serializable;

/**
 * The settings a discussion thread is created with.
 */
public class DTProperties implements Serializable {
  private static final long serialVersionUID = 1L;

  private int _expireDays;

  /**
   * @param expireDays
   *  Days after which a message expires; 0 keeps messages for ever.
   */
  public DTProperties(int expireDays) {
    _expireDays = expireDays;
  }

  public int getExpireDays() {
    return _expireDays;
  }
}
