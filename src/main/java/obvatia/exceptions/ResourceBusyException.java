package obvatia.exceptions;

/**
 * The row is locked by another session and NOWAIT was asked (ORA-00054).
 */
public class ResourceBusyException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * originalMessage keeps the driver's text; message is the text the user sees.
   */
  public ResourceBusyException(String message, String originalMessage, boolean messageLoggedToDb, Throwable cause) {
    super(message, originalMessage, messageLoggedToDb, cause);
  }
}
