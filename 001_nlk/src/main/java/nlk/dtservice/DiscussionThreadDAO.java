package nlk.dtservice;

import java.io.Serializable;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.dt.DiscussionThreadInfo;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.message.MessageHeaderList;
import nlk.dtservice.data.user.DTUser;
import nlk.dtservice.data.user.DTUserList;
import nlk.exception.dt.DTXcp;

/**
 * Stores discussion threads: their info, user list and messages.
 */
public interface DiscussionThreadDAO {

  /** Creates the thread described by info in the folder. */
  boolean create(ObjectId folderId, ResourceInfo info, DTProperties properties) throws DTXcp;

  /** Returns the attachment of the message with the id, or null. */
  Serializable loadAttachments(DiscussionThread discussionThread, String msgID) throws DTXcp;

  /** Returns the thread's info, or null if it has none. */
  DiscussionThreadInfo loadInfo(DiscussionThread discussionThread) throws DTXcp;

  /** Returns the message of the header, with its attachment if asked. */
  DTMessage loadMessage(DiscussionThread discussionThread, MessageHeader msgHeader,
    boolean includeAttachment) throws DTXcp;

  /** Returns the headers of the messages, deleting those older than expireDays if it is above 0. */
  MessageHeaderList loadMessageHeaderList(DiscussionThread discussionThread, int expireDays)
    throws DTXcp;

  /** Returns the thread's user list, or null if it has none. */
  DTUserList loadUserList(DiscussionThread discussionThread) throws DTXcp;

  /** Replaces the thread's info and user list. */
  void save(DiscussionThread discussionThread, DiscussionThreadInfo info, DTUserList userList)
    throws DTXcp;

  /** Posts a message, a reply if replyID is not null, with an optional attachment. */
  MessageHeader saveMessage(DiscussionThread discussionThread, String subject, String body,
    Serializable attachment, DTUser authenticatedUser, String replyID) throws DTXcp;

  /** Releases the store. */
  void closeStore();

  /** Deletes the thread. */
  boolean delete(ObjectId folderId, ResourceInfo info) throws DTXcp;
}
