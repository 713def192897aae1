/*
 * Builds and sends one multipart plain-text message per call through SMTP, using the host, port,
 * optional login and STARTTLS flag set on the instance. Every send makes a fresh Session from the
 * current settings, so setter changes apply to the next send. Address lists go through
 * toAddresses, and the body and attachments become parts of one MimeMultipart. Any mail or file
 * error comes out as a SendEmailException.
 */
package obvatia.mail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/**
 * Sends e-mail through an SMTP server: host, port, user and password (authentication is used when
 * a user name is set), optionally upgraded to TLS with STARTTLS.
 */
public class MailSender {

    /**
     * Thirty seconds for connecting, reading and writing, so a silent SMTP server fails the send
     * instead of blocking it; a string because it goes into Properties.
     */
    private static final String TIMEOUT_MILLIS = "30000";

    private String smtpServer;
    private int mailPort;
    private String userName;
    private String password;
    private boolean useSTARTTLS;
    private boolean debug;

    public void sendEmail(String[] to, String[] cc, String[] bcc, String from, String subject, String body)
            throws SendEmailException {
        sendEmail(to, cc, bcc, from, subject, body, null);
    }

    /**
     * Sends a plain text mail (UTF-8) with the files at the given paths attached. Empty addresses
     * in the lists are skipped; cc, bcc and attachments may be null.
     */
    public void sendEmail(String[] to, String[] cc, String[] bcc, String from, String subject, String body,
            String[] attachments) throws SendEmailException {
        try {
            MimeMessage message = new MimeMessage(createSession());
            // A malformed from address throws an AddressException, which is a MessagingException
            // and so ends as SendEmailException.
            message.setFrom(new InternetAddress(from));
            message.setRecipients(Message.RecipientType.TO, toAddresses(to));
            message.setRecipients(Message.RecipientType.CC, toAddresses(cc));
            message.setRecipients(Message.RecipientType.BCC, toAddresses(bcc));
            message.setSubject(subject, "UTF-8");
            message.setSentDate(new Date());

            MimeMultipart content = new MimeMultipart();
            MimeBodyPart text = new MimeBodyPart();
            // The text part is always first, ahead of any attachments, even when the body is null.
            text.setText(body == null ? "" : body, "UTF-8");
            content.addBodyPart(text);
            if (attachments != null) {
                for (String attachment : attachments) {
                    MimeBodyPart file = new MimeBodyPart();
                    // Each path adds one part; a null entry in the array makes new File throw a
                    // NullPointerException, which the catch below does not take.
                    file.attachFile(new File(attachment));
                    content.addBodyPart(file);
                }
            }
            message.setContent(content);
            // Transport.send connects with the session's settings, sends and closes; send failures
            // arrive as MessagingException.
            Transport.send(message);
        } catch (MessagingException | IOException e) {
            // E.g. The e-mail "Report" could not be sent through smtp1:25: followed by the cause's
            // text.
            throw new SendEmailException("The e-mail \"" + subject + "\" could not be sent through " + smtpServer + ":"
                    + mailPort + ": " + e.getMessage(), e);
        }
    }

    private Session createSession() {
        Properties props = new Properties();
        props.put("mail.transport.protocol", "smtp");
        props.put("mail.smtp.host", smtpServer);
        props.put("mail.smtp.port", String.valueOf(mailPort));
        props.put("mail.smtp.connectiontimeout", TIMEOUT_MILLIS);
        props.put("mail.smtp.timeout", TIMEOUT_MILLIS);
        props.put("mail.smtp.writetimeout", TIMEOUT_MILLIS);
        // With STARTTLS required the send fails when the server does not offer it, rather than
        // going on in plain text.
        if (useSTARTTLS) {
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.starttls.required", "true");
        }
        Authenticator authenticator = null;
        // A null or blank user name leaves authentication off and passes a null authenticator.
        if (userName != null && !userName.trim().isEmpty()) {
            props.put("mail.smtp.auth", "true");
            authenticator = new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    // The fields are read when the session asks for credentials, not when the
                    // session is made.
                    return new PasswordAuthentication(userName, password);
                }
            };
        }
        // getInstance rather than the shared default session, so each send uses its own
        // properties.
        Session session = Session.getInstance(props, authenticator);
        session.setDebug(debug);
        return session;
    }

    /**
     * Turns a possibly null list into addresses, trimming each entry and dropping null or blank
     * ones; e.g. {" a@x ", "", null} gives the one address a@x. A malformed entry throws
     * AddressException.
     */
    private static InternetAddress[] toAddresses(String[] addresses) throws AddressException {
        List<InternetAddress> result = new ArrayList<>();
        if (addresses != null) {
            for (String address : addresses) {
                if (address != null && !address.trim().isEmpty()) {
                    result.add(new InternetAddress(address.trim()));
                }
            }
        }
        return result.toArray(new InternetAddress[0]);
    }

    public String getSmtpServer() {
        return smtpServer;
    }

    public void setSmtpServer(String smtpServer) {
        this.smtpServer = smtpServer;
    }

    public int getMailPort() {
        return mailPort;
    }

    public void setMailPort(int mailPort) {
        this.mailPort = mailPort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isUseSTARTTLS() {
        return useSTARTTLS;
    }

    public void setUseSTARTTLS(boolean useSTARTTLS) {
        this.useSTARTTLS = useSTARTTLS;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
