package obvatia.exceptions;

/**
 * The system user is unknown.
 */
public class InvalidSysUserException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * The text doubles as original message; the error is not marked as logged.
   */
  public InvalidSysUserException(String message) {
    super(message);
  }
}
