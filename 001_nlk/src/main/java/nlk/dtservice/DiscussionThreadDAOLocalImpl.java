/*
 * Stores each discussion thread as a local mailbox file whose path comes from the PrivServer
 * folder path plus the resource name and the extension mapped from the DT MIME type. A thread's
 * mailbox holds posted messages and an info message, marked by the DT-INFO-MSG header, whose text
 * is the thread info on its first line and one user record on each later line. makeInfoMessage
 * writes that layout, save replaces it, and loadInfo and loadUserList parse it back. Posts carry
 * an Arrive-Time header that loadMessageHeaderList uses to expire old messages, and an optional
 * serialized Java object as a second body part that loadMessage and loadAttachments read back.
 * create makes the file and registers it with ProjectManager, delete removes both, and failures
 * surface as DTXcp codes.
 */
package nlk.dtservice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Date;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.dt.DiscussionThreadInfo;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.message.MessageHeaderList;
import nlk.dtservice.data.message.ObjectDataSource;
import nlk.dtservice.data.user.DTUser;
import nlk.dtservice.data.user.DTUserInfo;
import nlk.dtservice.data.user.DTUserList;
import nlk.dtservice.mailbox.GenericMailboxFactory;
import nlk.dtservice.mailbox.Mailbox;
import nlk.dtservice.utils.Utils;
import nlk.exception.dt.DTXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.PrivServer;
import nlk.resio.ProjectManager;
import nlk.util.MIMETypeFileInfoMapper;

/**
 * Database Access Object for <code>DiscussionThread</code>.
 * Interacts with ResourceIO and local mailbox files to persist
 * discussion threads and messages.
 */

public class DiscussionThreadDAOLocalImpl implements DiscussionThreadDAO {
  /**
   * User id and full name given to a message whose From header yields no address.
   */
  private static final String ANONYMOUS = "anonymous";
  /**
   * Header holding the post time in milliseconds, written by saveMessage and read by getHeader for
   * expiry.
   */
  private static final String ARRIVE_TIME = "Arrive-Time";
  /**
   * Delimiter used to join repeated From header values into one string before parsing.
   */
  private static final String COMMA = ",";
  /**
   * Suffix appended to the resource name to form every mailbox file name.
   */
  private static final String FILE_EXTENSION =
    MIMETypeFileInfoMapper.getFileExtension(Utils.DT_MIMETYPE);
  private static final String FROM = "From";
  /**
   * Header whose first value must be "true" for a message to count as the info message.
   */
  private static final String INFO_MSG_FLAG = "DT-INFO-MSG";
  private static final String REPLY_ID = "In-Reply-To";

  private GenericMailboxFactory _factory;
  private PrivServer _privServer;
  /**
   * Session handed to each MimeMessage built here; nothing in this class assigns it.
   */
  private Session _session;

  /**
   * Constructs a new <code>DiscussionThreadDAOLocalImpl</code> for the
   * specified server.
   * @param privServer
   *  The server used to resolve folder paths
   */
  public DiscussionThreadDAOLocalImpl(PrivServer privServer) {
    // The factory is created per instance, and every mailbox is opened or created through it by
    // path.
    _privServer = privServer;
    _factory = new GenericMailboxFactory();
  }

  /**
   * Creates a new discussion thread.
   * @param info
   *  An object describing the discussion thread.
   */
  public boolean create(ObjectId folderId, ResourceInfo info, DTProperties properties)
     throws DTXcp  {
    DiscussionThreadInfo dtInfo;

    boolean retval = false;
    try {
      // The path comes from getFilePathForCreateDT, which includes every folder element, so
      // getMailbox(folderId, info) below resolves to the same file.
      String mailboxPath = getFilePathForCreateDT(folderId,info);
      File mailboxPathFile = new File(mailboxPath);
      // An existing file at the target path means the thread already exists, reported as code 3
      // before anything is written.
      if (mailboxPathFile.exists()) {
        throw new DTXcp(3);
      }
      // Create the mailbox.
      if(_factory.create(mailboxPath)) {
        try {
          // Create the initial info message.
          dtInfo = new DiscussionThreadInfo(properties);
          Mailbox mailbox = getMailbox(folderId, info);
          // The first info message starts with an empty user list, so loadUserList on a new thread
          // gets an empty list.
          mailbox.append(makeInfoMessage(dtInfo, new DTUserList() ));

          retval = true;
          // Registration runs only after the info message is appended; the resource entry is
          // removed and re-added so it points at folderId.
          ProjectManager.addResourceInfoToFolder(folderId, info);
          ProjectManager.deleteResourceEntry(info.getResourceId());
          ProjectManager.addResourceEntry(info.getResourceId(),info.getResourceName(),folderId);

        } catch (MessagingException e) {
          System.out.println( "IMAP-Helper:[ERROR ADDING DT-INFO] DELETING DT MAILBOX" );
          File file = new File(mailboxPath);
          if( file.exists() ) {
            file.delete();
          }
        } catch(ResioXcp e1) {
          String filePath = getFilePathForCreateDT(folderId, info);
          if( filePath != null ) {
            try {
              File file = new File(filePath);
              if( file.exists() && file.isFile() ) {
                file.delete();
              } else if( !file.isFile() ) {
                System.out.println("Mailbox cannot be deleted bacause of is not a File.");
              }
            }catch( SecurityException e2 ){
              System.out.println("Mailbox cannot be deleted bacause of a SecurityException.");
            }
          }
          switch (e1.getCode()) {
              case 6:
                throw new DTXcp(12);
              default:
                throw new DTXcp(6);
          }
        }
      }
    } catch (IOException e) {
      throw new DTXcp(6);
    }
    return retval;
  }

  /**
   * Passes the thread's own resource id as the folder id when resolving the path.
   */
  protected String getFilePathForDT(DiscussionThread dt) throws DTXcp {
    return getFilePathForDT(dt.getResourceInfo().getResourceId(),dt.getResourceInfo());
  }

  protected String getFilePathForDT(ObjectId folderId, ResourceInfo resourceInfo) throws DTXcp {
    String dtPath;
    try{
      // The vector is walked from its last element down, so the last element becomes the top of
      // the path.
      Vector path = _privServer.getFolderPathToResource(folderId,resourceInfo.getResourceId());
      int vlength = path.size();
      StringBuffer buff = new StringBuffer();
      // The loop stops before index 0, so element 0 is left out; getFilePathForCreateDT includes
      // it.
      for( int i = vlength - 1 ; i > 0 ; i-- ) {
        buff.append((String)path.elementAt(i));
        if (i>0) {
          buff.append(File.separator);
        }
      }
      buff.append(File.separator);
      buff.append(resourceInfo.getResourceName());
      buff.append(FILE_EXTENSION);
      dtPath = new File(buff.toString()).getAbsolutePath();
    } catch( ResioXcp e ) {
      throw new DTXcp(12);
    }
    if (dtPath == null) {
      log(resourceInfo,"NO PATH FOR FOLDER ID.");
      throw new DTXcp(12);
    } else {
      System.out.println( "\t DT: returning path = " +
                          dtPath );
    }
    return dtPath;
  }

  protected  String getFilePathForCreateDT(ObjectId folderId, ResourceInfo resourceInfo) throws DTXcp {
    String dtPath;
    try{
      // Same folder lookup as getFilePathForDT, but the loop below also appends element 0 and puts
      // no separator after it.
      Vector path = _privServer.getFolderPathToResource(folderId,resourceInfo.getResourceId());
      int vlength = path.size();
      StringBuffer buff = new StringBuffer();
      // Example: a vector of ["c","b","a"] and name "t" gives a/b/c/t plus FILE_EXTENSION, made
      // absolute against the working directory if relative.
      for( int i = vlength - 1 ; i >= 0 ; i-- ) {
        buff.append((String)path.elementAt(i));
        if (i>0) {
          buff.append(File.separator);
        }
      }
      buff.append(File.separator);
      buff.append(resourceInfo.getResourceName());
      buff.append(FILE_EXTENSION);
      dtPath = new File(buff.toString()).getAbsolutePath();
    } catch( ResioXcp e ) {
      // Any ResourceIO failure in the folder lookup is reported as DTXcp 12.
      throw new DTXcp(12);
    }
    if (dtPath == null) {
      log(resourceInfo,"NO PATH FOR FOLDER ID.");
      throw new DTXcp(12);
    } else {
      System.out.println( "\t DT: returning path = " +
                          dtPath );
    }
    return dtPath;
  }

  /**
   Constructs a <code>MessageHeader</code> from the specified
   <code>MimeMessage</code>. Returns null for expunged, deleted
   or info messages.
   @param message
    A <code>MimeMessage</code>
   @exception MessagingException
    If an error occurs accessing the passed in <code>MimeMessage</code>.
  */
  protected MessageHeader getHeader(MimeMessage message)
   throws MessagingException {
    // Stays null for expunged, deleted or info messages, so callers must filter those first or
    // handle null.
    MessageHeader header = null;

    if (!message.isExpunged() &&
      !message.isSet(Flags.Flag.DELETED) &&
        !isInfoMessage(message)) {
      // Get the arrival time.
      String[] arrTime = message.getHeader(ARRIVE_TIME);
      long arrivalTime;
      if (arrTime != null) {
        try {
          // Only the first Arrive-Time value is used.
          arrivalTime = Long.parseLong(arrTime[0]);
        } catch (NumberFormatException e) {
          // A missing or unparsable time becomes Long.MAX_VALUE, which is never below an
          // expiration cutoff, so such messages are never expired.
          arrivalTime = Long.MAX_VALUE;
        }
      } else {
        arrivalTime = Long.MAX_VALUE;
      }

      // Get the subject.
      String subject = message.getSubject();

      // Get the user of the message(first From).
      InternetAddress[] addresses =
        InternetAddress.parse(message.getHeader(FROM, COMMA), false);
      DTUser user = null;
      if (addresses != null && addresses.length > 0) {
        InternetAddress addr = addresses[0];
        user = new DTUser(addr.getAddress(), addr.getPersonal());
      } else {
        // Messages without a parsable sender are attributed to a user with id and name both
        // "anonymous".
        user = new DTUser(ANONYMOUS, ANONYMOUS);
      }

      // Get the message id.
      String msgID = message.getMessageID();

      // Get the replyID
      String temp[] = message.getHeader( REPLY_ID );
      String replyID = null;
      // Only the first In-Reply-To value is kept; null marks a message that is not a reply.
      if ((temp != null) && ( temp.length > 0))
        replyID = temp[0];

      // Get the date.
      Date date = message.getSentDate();

      // Build the header.
      header = new MessageHeader(user, msgID, subject, replyID, date,
        arrivalTime, hasAttachments(message));

      addresses = null;
      temp = null;
    }
    return header;
  }

  /**
   Returns the info message of the specified mailbox, or null if
   there is none.
   @param mailbox
    The mailbox of the discussion thread.
   */

  protected MimeMessage getInfoMessage(Mailbox mailbox)
    throws FileNotFoundException, MessagingException, IOException {
    MimeMessage infoMessage = null;
    // Index of the last message; an empty mailbox gives -1 and the loop never runs, returning
    // null.
    int nmsgs = mailbox.getMessageCount() - 1;

    // Get the latest info message.
    for (int i = nmsgs; infoMessage == null && i >= 0; i--) {
      MimeMessage temp = mailbox.getMessage(i);
      if (!temp.isExpunged() && !temp.isSet(Flags.Flag.DELETED) &&
        isInfoMessage(temp)) {
        infoMessage = temp;
      }
    }
    return infoMessage;
  }

  protected Mailbox getMailbox(DiscussionThread dt) throws FileNotFoundException,
    DTXcp, IOException {
    return _factory.getMailbox(getFilePathForDT(dt));
  }

  protected Mailbox getMailbox( ObjectId folderId, ResourceInfo resInfo ) throws 
    FileNotFoundException, DTXcp, IOException {
    return _factory.getMailbox(getFilePathForCreateDT(folderId, resInfo));
  }

  protected boolean hasAttachments(MimeMessage message)
    throws MessagingException {
    // Any multipart counts as having an attachment, since saveMessage builds multipart content
    // only when an attachment is given.
    return message.isMimeType("multipart/*");
  }

  /**
   * Tests if a message(<code>MimeMessage</code> is the info message
   * for a discussion thread.
   */
  protected boolean isInfoMessage(MimeMessage message)
    throws MessagingException {
    boolean retval = false;

    String temp[] = message.getHeader(INFO_MSG_FLAG);
    // Only the first header value is compared, and only the exact string "true" matches.
    if (temp != null && temp[0].equals(Boolean.TRUE.toString())) {
      retval = true;
    }
    return retval;
  }

  /**
   * Loads the attachments of a message in a discussion thread.
   * @param discussionThread
   *  The discussion thread, which contains the message.
   * @param msgID
   *  The message id of the message.
   */
  public Serializable loadAttachments(DiscussionThread discussionThread,
    String msgID) throws DTXcp  {
    Serializable attachment = null;

    try {
      Mailbox mailbox = getMailbox(discussionThread);
      MimeMessage message = mailbox.getMessage(msgID);

      if (message == null) {
        // An unknown message id is code 11, unlike a deleted or info message, which just returns
        // null.
        throw new DTXcp(11);
      }
      if (!message.isExpunged() && !message.isSet(Flags.Flag.DELETED) &&
        !isInfoMessage(message)) {
        Object content = message.getContent();

        if (content instanceof Multipart) {
          Multipart multipart = (Multipart)content;
          int nbrOfBodyparts = multipart.getCount();
          // Stops at the first body part whose content is a stream, the part saveMessage adds for
          // the serialized object.
          for (int j = 0; attachment == null && j < nbrOfBodyparts; j++) {
            Object bodyPart = multipart.getBodyPart(j).getContent();
            if (bodyPart instanceof InputStream) {
              // The stream is deserialized with Java serialization; a class missing on this side
              // ends as DTXcp 6.
              attachment = (Serializable)(new ObjectInputStream((InputStream)bodyPart)).readObject();
            }
          }
        }
      }
    } catch (ClassNotFoundException e) {
      throw new DTXcp(6, e.getMessage());
    } catch (IOException e) {
      throw new DTXcp(6, e.getMessage());
    } catch (MessagingException e) {
      throw new DTXcp(6, e.getMessage());
    }
    return attachment;
  }

  /**
   * Loads the info for the specified discussion thread.
   * @param discussionThread
   *  The discussion thread.
   */
  public DiscussionThreadInfo loadInfo(DiscussionThread discussionThread)
    throws DTXcp  {
    DiscussionThreadInfo info = null;

    try {
      Mailbox mailbox = getMailbox(discussionThread);
      MimeMessage message = getInfoMessage(mailbox);
      if (message != null) {
        Object content = message.getContent();
        if (content instanceof String) {
          String temp = (String)content;
          // The thread info is the text before the first newline; the user list follows it.
          int offset = temp.indexOf('\n');
          // An empty first line or text without a newline leaves info null.
          if (offset > 0) {
            info = new DiscussionThreadInfo(temp.substring(0, offset));
          }
        }
      }
    } catch (IOException e) {
      throw new DTXcp(6, e.getMessage());
    } catch (MessagingException e) {
      throw new DTXcp(6, e.getMessage());
    }
    return info;
  }

  /**
   * Loads a single message for the specified discussion thread.
   * @param discussionThread
   *  The discussion thread.
   * @param msgHeader
   *  The header of the message.
   * @param includeAttachment
   *  Indicates if the message attachments should be loaded.
   */
  public DTMessage loadMessage(DiscussionThread discussionThread,
    MessageHeader msgHeader, boolean includeAttachment) throws DTXcp {
    DTMessage msg = null;

    try {
      Mailbox mailbox = getMailbox(discussionThread);
      // The message is looked up by its Message-ID, not by position.
      MimeMessage mimeMessage = mailbox.getMessage(msgHeader.getMsgId());

      if (mimeMessage == null) {
        throw new DTXcp(11);
      }
      if (!mimeMessage.isExpunged() &&
        !mimeMessage.isSet(Flags.Flag.DELETED) &&
        !isInfoMessage(mimeMessage)) {
        Object content = mimeMessage.getContent();

        // Plain text content means the message was saved without an attachment.
        if (content instanceof String) {
          msg = new DTMessage(msgHeader, (String)content);
        } else if (content instanceof Multipart) {
          Multipart multipart = (Multipart)content;
          int nbrOfBodyparts = multipart.getCount();
          String text = null;
          Serializable attachment = null;
          
          for (int j = 0; j < nbrOfBodyparts; j++) {
            Object bodyPart = multipart.getBodyPart(j).getContent();
            // The first text part is taken as the body; later text parts are ignored.
            if (text == null && bodyPart instanceof String) {
              text = (String)bodyPart;
            } else if (includeAttachment && attachment == null &&
              bodyPart instanceof InputStream) {
              attachment = (Serializable)(new ObjectInputStream((InputStream)bodyPart)).readObject();
            }
          }
          // The two-argument constructor is used when no attachment was read, including when one
          // exists but was not requested.
          if (attachment == null) {
            msg = new DTMessage(msgHeader, text);
          } else {
            msg = new DTMessage(msgHeader, text, attachment);
          }
        }
      }
    } catch (ClassNotFoundException e) {
      throw new DTXcp(6, e.getMessage());
    } catch (IOException e) {
      throw new DTXcp(6, e.getMessage());
    } catch (MessagingException e) {
      throw new DTXcp(6, e.getMessage());
    }
    return msg;
  }

  /**
   * Loads the message headers for the specified discussion thread.
   * @param discussionThread
   *  The discussion thread.
   */
  public MessageHeaderList loadMessageHeaderList(DiscussionThread
    discussionThread, int expireDays) throws DTXcp   {
    MessageHeaderList headerList = null;

    try {
      Mailbox mailbox = getMailbox(discussionThread);
      int nbrOfMsgs = mailbox.getMessageCount();
      boolean sorted = false;
      if (nbrOfMsgs > 0) {
        // Capacity is twice the mailbox size; the second argument is passed through to
        // MessageHeaderList as is.
        headerList = new MessageHeaderList(nbrOfMsgs * 2, 0);
        long expirationTime = 0;
        // A non-positive expireDays keeps the cutoff at 0, which turns expiry off in the loop
        // below.
        if (expireDays > 0) {
          // Example: expireDays 7 gives a cutoff of now minus 604,800,000 ms; the long literals
          // keep the product from overflowing int.
          expirationTime = System.currentTimeMillis() -
            (expireDays * 24L * 3600L * 1000L);
        }
        for (int i = 0; i < nbrOfMsgs; i++) {
          MimeMessage mimeMessage = mailbox.getMessage(i);

          // This filter matches the one inside getHeader, so header is never null below.
          if (!mimeMessage.isExpunged() &&
            !mimeMessage.isSet(Flags.Flag.DELETED) &&
            !isInfoMessage(mimeMessage)) {
            MessageHeader header = getHeader(mimeMessage);

            if (expirationTime > 0 && header.getArriveTime() <
              expirationTime) {
              // Expired messages are only flagged here; the expunge after the loop removes them.
              mailbox.delete(mimeMessage.getMessageID());
            } else {
              if (headerList.addElement(header)) {
                // The list is sorted once at the end, and only if at least one add reported true.
                sorted = true;
              }
            }
          }
        }
        if (sorted) {
          headerList.sort();
        }
      }
      // Runs even for an empty mailbox, in which case the method returns null rather than an empty
      // list.
      mailbox.expunge();
    } catch (FileNotFoundException e) {
      // A missing mailbox file is reported as code 2, apart from other I/O errors.
      throw new DTXcp(2);
    } catch (IOException e) {
      throw new DTXcp(6, e.getMessage());
    } catch (MessagingException e) {
      throw new DTXcp(6, e.getMessage());
    }
    return headerList;
  }

  /**
   * Loads the user list for the specified discussion thread.
   * @param discussionThread
   *  The discussion thread.
   */
  public DTUserList loadUserList(DiscussionThread discussionThread) throws DTXcp {
    DTUserList userList = null;
 
    try {
      Mailbox mailbox = getMailbox(discussionThread);
      MimeMessage temp = getInfoMessage(mailbox);
      if (temp != null) {
        Object content = temp.getContent();
        if (content instanceof String) {
          String infoStr = (String)content;
          int lastPos = infoStr.indexOf('\n');
          if (lastPos > 0) {
            // User records start just past the first newline, the layout makeInfoMessage writes.
            int startPos = lastPos + 1;
            BufferedReader reader = null;
            try {
              reader = new BufferedReader(new StringReader(infoStr.substring(startPos)));
              userList = new DTUserList();

              // Each remaining line becomes one DTUserInfo; an empty tail yields an empty list.
              for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                userList.addDTUserInfo(new DTUserInfo(line));
              }
              reader.close();
            } catch (Exception e) {
              throw new DTXcp(6, e.getMessage());
           }
          }
        }
      }
    } catch (IOException e) {
      throw new DTXcp(6, e.getMessage());
    } catch (MessagingException e) {
      throw new DTXcp(6, e.getMessage());
    }
    return userList;
  }

  private void log( ResourceInfo info, String message ) {
    // Output appears only when Utils.DEBUG is set.
    if( Utils.DEBUG ) {
      if (info != null) {
        System.out.println("DT:\"" + info.getResourceName() + "\"-> " + message);
      } else {
        System.out.println("DT: " + message);
      }
    }
  }

  protected MimeMessage makeInfoMessage(DiscussionThreadInfo info, DTUserList userList)
    throws MessagingException {
    MimeMessage infoMessage = new MimeMessage(_session);
    infoMessage.addHeader(INFO_MSG_FLAG, Boolean.TRUE.toString());
    infoMessage.setSubject("DT-INFO: DO NOT MODIFY THIS MESSAGE!");
    // Writes info, a newline, then the user list, so loadInfo and loadUserList can split on the
    // first newline.
    StringBuffer buff = new StringBuffer();
    buff.append(info.toString());
    buff.append('\n');
    buff.append(userList.toString());
    infoMessage.setText(buff.toString());
    return infoMessage;
  }

  /**
   * Saves the info for the specified discussion thread.
   * @param discussionThread
   *  The discussion thread.
   */
  public void save(DiscussionThread discussionThread, DiscussionThreadInfo info,
    DTUserList userList) throws DTXcp {
    try {
      // Make the new info message.
      MimeMessage newInfoMsg = makeInfoMessage(info, userList);

      Mailbox mailbox = getMailbox(discussionThread);
      MimeMessage oldInfoMsg = getInfoMessage(mailbox);

      if (oldInfoMsg != null) {
        // The old info message is only flagged deleted, so it can be restored if the append fails.
        mailbox.delete(oldInfoMsg.getMessageID());
      }
      try {
        mailbox.append(newInfoMsg);
      } catch (Exception e) {
        if (oldInfoMsg != null) {
          // Restoring the old message keeps the thread with a live info message when the new one
          // cannot be stored.
          mailbox.undelete(oldInfoMsg.getMessageID());
        }
        throw new DTXcp(6, e.getMessage());
      }
      // Expunge runs only after a successful append, permanently removing the replaced info
      // message.
      mailbox.expunge();
    } catch (IOException e) {
      throw new DTXcp(6, e.getMessage());
    } catch (MessagingException e) {
      throw new DTXcp(6, e.getMessage());
    }
  }

  /**
   * Constructs and saves a new message to the specified discussion thread.
   * @param discussionThread
   *  The discussion thread.
   * @param subject
   *  The subject of the message.
   * @param body
   *  The message contents.
   * @param attachment
   *  An attachment for a message.
   * @param authenticatedUser
   *  The user posting the message.
   * @param replyID
   *  The message ID of the reply if the message is a reply, otherwise null.
   */
  public MessageHeader saveMessage(DiscussionThread discussionThread,
    String subject, String body, Serializable attachment,
    DTUser authenticatedUser, String replyID) throws DTXcp {
    MimeMessage newMessage = null;

    try {
      newMessage = new MimeMessage(_session);
      // Set the from address to the currently authenticated user
      // on the server.
      
      newMessage.setFrom(new InternetAddress(authenticatedUser.getUserId(),
        authenticatedUser.getFullName()));

      newMessage.setSubject(subject);
      // The arrival time is stored as milliseconds text and reused unchanged in the returned
      // header.
      long arrivalTime = System.currentTimeMillis();
      newMessage.addHeader(ARRIVE_TIME, Long.toString(arrivalTime));
      newMessage.setSentDate(new Date());
      if( replyID != null ) {
        newMessage.setHeader( REPLY_ID, replyID);
      }

      // Without an attachment the body is plain text; with one the message becomes multipart, text
      // part first and object part second.
      if (attachment == null) {
        // Set the body as the message contents.
        newMessage.setText(body);
      } else {
        // Create the multipart message.
        MimeMultipart multiPart = new MimeMultipart();

        // Attach the message body.
        MimeBodyPart bodyPart = new MimeBodyPart();
        bodyPart.setText(body);
        multiPart.addBodyPart(bodyPart);

        // Attach the attachment.
        if (attachment != null) {
          bodyPart = new MimeBodyPart();
          // The attachment is wrapped as a Java object data source; the read side deserializes
          // that body part from its input stream.
          ObjectDataSource mimeDataSource =
            new ObjectDataSource(attachment, "x-java/x-java.lang.Object");
          DataHandler dataHandler = new DataHandler(mimeDataSource);
          bodyPart.setDataHandler(dataHandler);
          multiPart.addBodyPart(bodyPart);
        }

        // Set the multipart as the contents of the new message.
        newMessage.setContent(multiPart);
      }

      // Add the message.
      newMessage.saveChanges();

      Mailbox mailbox = getMailbox(discussionThread);
      mailbox.append(newMessage);

      // Make the header.
      MessageHeader newHeader = new MessageHeader(authenticatedUser,
        newMessage.getMessageID(), subject, replyID, newMessage.getSentDate(),
        arrivalTime, attachment != null);
      return newHeader;
    } catch (Exception e) {
      throw new DTXcp(6, e.getMessage());
    }
  }
  /**
   * Does nothing; the local mailboxes need no closing.
   */

  public void closeStore() {}
  
  public boolean delete(ObjectId folderId, ResourceInfo info) throws DTXcp {
    try {
      // The path is resolved with the resource id as folder id, the same way
      // getMailbox(DiscussionThread) does it; the folderId parameter is not used.
      String dtPath = getFilePathForDT(info.getResourceId(),info);
      File dtFile = new File(dtPath);
      if (!dtFile.exists()) {
        // A missing mailbox file is reported as DTXcp 12 before any registration is removed.
        throw new DTXcp(12);
      } else {
        ProjectManager.deleteResourceEntry(info.getResourceId());
        // The folder entry is removed under the resource's cached project id; the result is
        // whether the file itself was deleted.
        ProjectManager.deleteResourceInfoFromFolder(info.getCachedProjectId(),info.getResourceId());
        return dtFile.delete();
      }
    } catch (ResioXcp e) {
      switch (e.getCode()) {
        // ResourceIO code 6 maps to DTXcp 12 and any other code to DTXcp 6, as in create.
        case 6:
          throw new DTXcp(12);
        default:
          throw new DTXcp(6);
      }
    }
  }
}
