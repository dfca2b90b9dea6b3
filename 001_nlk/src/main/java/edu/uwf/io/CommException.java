package edu.uwf.io;

/**
 * A failure of the traffic on one connection (see CommHelper).
 */
public class CommException extends Exception {

  private static final long serialVersionUID = 4407133380196325411L;

  public CommException(String msg, Throwable cause) {
    super(msg, cause);
  }
}
