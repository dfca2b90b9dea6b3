package nlk.base;

/**
 * The id of a server (a place). ServerId(char) starts the id with a letter telling its kind,
 * e.g. 'S' for a map server.
 */
public class ServerId extends ObjectId {

  private static final long serialVersionUID = -1946253155212840071L;

  public ServerId() {
    super();
  }

  public ServerId(char kind) {
    super(kind + new ObjectId().toString());
  }

  public ServerId(String id) {
    super(id);
  }
}
