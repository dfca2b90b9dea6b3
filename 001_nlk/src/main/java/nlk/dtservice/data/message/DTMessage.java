package nlk.dtservice.data.message;

import java.io.Serializable;

/**
 * A message of a discussion thread: its header, its text and, if loaded,
 * its attachment.
 */
public class DTMessage implements Serializable {
  private static final long serialVersionUID = 1L;

  private MessageHeader _header;
  private String _text;
  private Serializable _attachment;

  public DTMessage(MessageHeader header, String text) {
    this(header, text, null);
  }

  public DTMessage(MessageHeader header, String text, Serializable attachment) {
    _header = header;
    _text = text;
    _attachment = attachment;
  }

  public MessageHeader getHeader() {
    return _header;
  }

  public String getText() {
    return _text;
  }

  /** Returns the attachment, or null if there is none or it was not loaded. */
  public Serializable getAttachment() {
    return _attachment;
  }
}
