package us.quadenia.mail;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain-text mail through the SMTP server named by the system properties mail.smtp.host
 * and mail.smtp.port (default localhost:25); the map server sets them from its settings.
 */
public class Mailer {

  public static boolean sendMessage(String to, String from, String subject, String text) {
    try {
      Properties props = new Properties();
      props.put("mail.smtp.host", System.getProperty("mail.smtp.host", "localhost"));
      props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
      Session session = Session.getInstance(props);
      MimeMessage msg = new MimeMessage(session);
      msg.setFrom(new InternetAddress(from));
      msg.setRecipient(Message.RecipientType.TO, new InternetAddress(to));
      msg.setSubject(subject);
      msg.setText(text);
      Transport.send(msg);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }
}
