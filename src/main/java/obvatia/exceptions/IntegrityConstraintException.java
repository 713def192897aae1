package obvatia.exceptions;

/**
 * A parent key is missing or child rows exist (ORA-02291 / ORA-02292).
 */
public class IntegrityConstraintException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * Pass messageLoggedToDb true only when the error is already in the database log.
   */
  public IntegrityConstraintException(String message, String originalMessage, boolean messageLoggedToDb, Throwable cause) {
    super(message, originalMessage, messageLoggedToDb, cause);
  }
}
