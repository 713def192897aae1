package obvatia.exceptions;

/**
 * The server's checked exception. The message is the text for the user; the original message is
 * the detail behind it (the driver's or cause's text), and messageLoggedToDb tells whether the
 * error has already been written to the database log, so it is not written twice.
 */
public class ServerArchipelException extends Exception {

  private static final long serialVersionUID = 1L;

  private final String originalMessage;
  private final boolean messageLoggedToDb;

  public ServerArchipelException(String message) {
    // Without a cause, the user text doubles as the original message.
    this(message, message, false, null);
  }

  public ServerArchipelException(String message, String originalMessage) {
    this(message, originalMessage, false, null);
  }

  public ServerArchipelException(String message, Throwable cause) {
    // A null cause makes the original message equal to message.
    this(message, causeMessage(message, cause), false, cause);
  }

  public ServerArchipelException(String message, String originalMessage, Throwable cause) {
    this(message, originalMessage, false, cause);
  }

  /**
   * Every constructor ends here; only this one can set messageLoggedToDb to true.
   */
  public ServerArchipelException(String message, String originalMessage, boolean messageLoggedToDb, Throwable cause) {
    super(message, cause);
    this.originalMessage = originalMessage;
    this.messageLoggedToDb = messageLoggedToDb;
  }

  private static String causeMessage(String message, Throwable cause) {
    if (cause == null) {
      return message;
    }
    // A cause without message gives its toString, e.g. just the class name.
    return cause.getMessage() != null ? cause.getMessage() : cause.toString();
  }

  public String getOriginalMessage() {
    return originalMessage;
  }

  public boolean isMessageLoggedToDb() {
    return messageLoggedToDb;
  }
}
