package core.exception;

/** An image could not be named or loaded. */
public class ImageNotFoundXcp extends Exception {

  public ImageNotFoundXcp(String msg) {
    super(msg);
  }
}
