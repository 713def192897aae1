package obvatia.exceptions;

/**
 * Thrown out of a committing transaction boundary so that its work is rolled back; the message may
 * carry the result code the caller reads back.
 */
public class TransactionShouldNotBeCommittedException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  public TransactionShouldNotBeCommittedException() {
    // Use this form when no result code has to reach the caller.
    super("");
  }

  public TransactionShouldNotBeCommittedException(String message) {
    super(message);
  }
}
