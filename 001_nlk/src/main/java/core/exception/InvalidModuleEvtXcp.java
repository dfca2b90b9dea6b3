package core.exception;

/** No registration exists for that event class, or no event was given. */
public class InvalidModuleEvtXcp extends Exception {

  public InvalidModuleEvtXcp(String msg) {
    super(msg);
  }
}
