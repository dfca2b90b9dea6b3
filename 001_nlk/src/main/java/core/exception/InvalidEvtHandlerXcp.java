package core.exception;

/** No handler with that object and method is registered for the event. */
public class InvalidEvtHandlerXcp extends Exception {

  public InvalidEvtHandlerXcp(String msg) {
    super(msg);
  }
}
