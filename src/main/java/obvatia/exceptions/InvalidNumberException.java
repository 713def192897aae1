package obvatia.exceptions;

/**
 * A text could not be converted to a number in SQL (ORA-01722).
 */
public class InvalidNumberException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * originalMessage keeps the driver's text; message is the text the user sees.
   */
  public InvalidNumberException(String message, String originalMessage, boolean messageLoggedToDb, Throwable cause) {
    super(message, originalMessage, messageLoggedToDb, cause);
  }
}
