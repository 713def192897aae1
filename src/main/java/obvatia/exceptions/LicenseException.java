package obvatia.exceptions;

/**
 * The licence does not allow the action, e.g. no free user for a login.
 */
public class LicenseException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * The text doubles as original message; the error is not marked as logged.
   */
  public LicenseException(String message) {
    super(message);
  }
}
