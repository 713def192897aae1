/*
 * Typed form of a deadlock error, built from the message, the detail, the database-log flag and
 * the cause.
 */
package obvatia.exceptions;

/**
 * The database detected a deadlock (ORA-00060).
 */
public class DeadlockException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  public DeadlockException(String message, String originalMessage, boolean messageLoggedToDb, Throwable cause) {
    super(message, originalMessage, messageLoggedToDb, cause);
  }
}
