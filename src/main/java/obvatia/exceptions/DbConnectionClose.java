package obvatia.exceptions;

/**
 * The database connection was closed (driver code 17008). The error code is the database's.
 */
public class DbConnectionClose extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * The database's own error code, kept apart from the message text.
   */
  private final int errorCode;

  /**
   * message is the text to show, and originalMessage is the driver's text. messageLoggedToDb tells
   * whether it has already been written to the database log.
   */
  public DbConnectionClose(int errorCode, String message, String originalMessage, boolean messageLoggedToDb, Throwable cause) {
    super(message, originalMessage, messageLoggedToDb, cause);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
