package obvatia.exceptions;

/**
 * A lookup found no row to read (the driver's "exhausted result set", code 17011).
 */
public class ExhaustedResultSetException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * For a lookup that finds nothing without a driver exception behind it; there is no cause or
   * original message.
   */
  public ExhaustedResultSetException(String message) {
    super(message);
  }

  /**
   * Wraps the driver's exception together with its original message.
   */
  public ExhaustedResultSetException(String message, String originalMessage, boolean messageLoggedToDb, Throwable cause) {
    super(message, originalMessage, messageLoggedToDb, cause);
  }
}
