/*
 * Typed form of a missing sequence error, carrying the message, the detail, the database-log flag
 * and the cause.
 */
package obvatia.exceptions;

/**
 * The sequence does not exist (ORA-02289).
 */
public class SequenceNotFound extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  public SequenceNotFound(String message, String originalMessage, boolean messageLoggedToDb, Throwable cause) {
    super(message, originalMessage, messageLoggedToDb, cause);
  }
}
