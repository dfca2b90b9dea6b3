package core.exception;

/** An event or parameter handed to the Core is missing or unusable. */
public class InvalidParameterXcp extends Exception {

  public InvalidParameterXcp() {
  }

  public InvalidParameterXcp(String msg) {
    super(msg);
  }
}
