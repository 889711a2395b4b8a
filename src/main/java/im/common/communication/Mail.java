/*
 * Fluent builder for an HTML mail: from starts it, to, subject and body set fields, and sendHtml
 * sends it.
 */
package im.common.communication;

import im.common.ThrowableEx;

import jakarta.mail.Message;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

// Mail through the SMTP server that the mail.smtp.* system properties name
public class Mail {

  public static Mail from(String from) {
    return new Mail(from);
  }

  /**
   * The fields set by the builder calls are plain fields, so one Mail instance is not meant to be
   * shared between threads.
   */
  private String _body;
  private final String _from;
  private String _subject;
  private String[] _to;

  private Mail(String from) {
    _from = from;
  }

  public Mail body(String body) {
    _body = body;
    return this;
  }

  public void sendHtml() {
    try {
      // The session reads its settings from the system properties.
      MimeMessage message = new MimeMessage(Session.getInstance(System.getProperties()));
      message.setFrom(new InternetAddress(_from));
      // Each address is added as a TO recipient; if to was never called, the loop throws and the
      // mail is not sent.
      for (String to : _to) {
        message.addRecipient(Message.RecipientType.TO, new InternetAddress(to));
      }
      message.setSubject(_subject);
      message.setContent(_body, "text/html");
      Transport.send(message);
    } catch (Exception ex) {
      System.err.println("Mail not sent: " + ThrowableEx.longMessage(ex));
    }
  }

  public Mail subject(String subject) {
    _subject = subject;
    return this;
  }

  /**
   * Replaces any earlier recipients rather than adding to them.
   */
  public Mail to(String... to) {
    _to = to;
    return this;
  }

}
