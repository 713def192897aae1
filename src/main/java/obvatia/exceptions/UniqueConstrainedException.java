package obvatia.exceptions;

/**
 * A unique or primary key was violated (ORA-00001).
 */
public class UniqueConstrainedException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * originalMessage keeps the driver's text; message is the text the user sees.
   */
  public UniqueConstrainedException(String message, String originalMessage, boolean messageLoggedToDb, Throwable cause) {
    super(message, originalMessage, messageLoggedToDb, cause);
  }
}
