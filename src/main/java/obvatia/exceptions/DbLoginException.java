package obvatia.exceptions;

/**
 * The database refused the login: no privileges, wrong user or password, or SYS without SYSDBA. The error code is the database's.
 */
public class DbLoginException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * The database's own error code, so callers can tell the causes of the refusal apart.
   */
  private final int errorCode;

  public DbLoginException(int errorCode, String message, String originalMessage, boolean messageLoggedToDb, Throwable cause) {
    super(message, originalMessage, messageLoggedToDb, cause);
    this.errorCode = errorCode;
  }

  public int getErrorCode() {
    return errorCode;
  }
}
