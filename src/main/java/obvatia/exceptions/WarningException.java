package obvatia.exceptions;

/**
 * A process ends with a warning instead of running; the process runner records no status for it.
 */
public class WarningException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * The text doubles as original message; the error is not marked as logged.
   */
  public WarningException(String message) {
    super(message);
  }
}
