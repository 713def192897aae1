/*
 * Typed form of a no-data error that can be built with or without a cause.
 */
package obvatia.exceptions;

/**
 * No row was found where one was expected (ORA-01403).
 */
public class NoDataFoundException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * Leaves messageLoggedToDb false and the cause null.
   */
  public NoDataFoundException(String message, String originalMessage) {
    super(message, originalMessage);
  }

  /**
   * Keeps the cause but still marks the error as not yet logged to the database.
   */
  public NoDataFoundException(String message, String originalMessage, Throwable cause) {
    super(message, originalMessage, cause);
  }

  public NoDataFoundException(String message, String originalMessage, boolean messageLoggedToDb, Throwable cause) {
    super(message, originalMessage, messageLoggedToDb, cause);
  }
}
