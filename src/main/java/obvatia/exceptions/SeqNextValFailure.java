/*
 * Typed form of an exhausted sequence error, built from the message, the detail, the database-log
 * flag and the cause.
 */
package obvatia.exceptions;

/**
 * A sequence reached its maximum value (ORA-08004).
 */
public class SeqNextValFailure extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  public SeqNextValFailure(String message, String originalMessage, boolean messageLoggedToDb, Throwable cause) {
    super(message, originalMessage, messageLoggedToDb, cause);
  }
}
