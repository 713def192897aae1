package obvatia.exceptions;

/**
 * A single-row query returned more than one row (ORA-01422).
 */
public class TooManyRowsException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * originalMessage keeps the driver's text; message is the text the user sees.
   */
  public TooManyRowsException(String message, String originalMessage, boolean messageLoggedToDb, Throwable cause) {
    super(message, originalMessage, messageLoggedToDb, cause);
  }
}
