package nlk.dtservice.data.message;

import java.io.Serializable;
import java.util.Date;

import nlk.dtservice.data.user.DTUser;

/**
 * The header of a message of a discussion thread.
 */
public class MessageHeader implements Serializable {
  private static final long serialVersionUID = 1L;

  private DTUser _user;
  private String _msgId;
  private String _subject;
  private String _replyId;
  private Date _sent;
  private long _arriveTime;
  private boolean _hasAttachment;

  /**
   * @param replyId
   *  The message id of the message this one replies to, or null.
   * @param arriveTime
   *  When the server received the message, in milliseconds.
   */
  public MessageHeader(DTUser user, String msgId, String subject, String replyId,
    Date sent, long arriveTime, boolean hasAttachment) {
    _user = user;
    _msgId = msgId;
    _subject = subject;
    _replyId = replyId;
    _sent = sent;
    _arriveTime = arriveTime;
    _hasAttachment = hasAttachment;
  }

  public DTUser getUser() {
    return _user;
  }

  public String getMsgId() {
    return _msgId;
  }

  public String getSubject() {
    return _subject;
  }

  public String getReplyId() {
    return _replyId;
  }

  public long getArriveTime() {
    return _arriveTime;
  }

  public boolean hasAttachment() {
    return _hasAttachment;
  }
}
