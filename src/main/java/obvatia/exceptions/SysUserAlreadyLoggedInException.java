package obvatia.exceptions;

/**
 * The system user already has a session.
 */
public class SysUserAlreadyLoggedInException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * The text doubles as original message; the error is not marked as logged.
   */
  public SysUserAlreadyLoggedInException(String message) {
    super(message);
  }
}
