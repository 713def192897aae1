package obvatia.exceptions;

/**
 * The system user is locked out.
 */
public class SysUserLockedOutException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * The text doubles as original message; the error is not marked as logged.
   */
  public SysUserLockedOutException(String message) {
    super(message);
  }
}
