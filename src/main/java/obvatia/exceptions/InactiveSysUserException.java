package obvatia.exceptions;

/**
 * The system user is not active.
 */
public class InactiveSysUserException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * The text doubles as original message; the error is not marked as logged.
   */
  public InactiveSysUserException(String message) {
    super(message);
  }
}
