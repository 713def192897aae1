package obvatia.exceptions;

/**
 * The user's password must or should be changed. The reason is 7 (change forced at next login),
 * 8 (password expired) or 1 (expiry is near; the number of days left is set).
 */
public class ChangePasswordException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  private final int reason;
  /**
   * Only set for reason 1; for the other reasons it stays 0.
   */
  private int numberOfExpirationDays;

  public ChangePasswordException(int reason) {
    // The message is the reason as text. For example, reason 8 gives the message "8".
    super(String.valueOf(reason));
    this.reason = reason;
  }

  public int getReason() {
    return reason;
  }

  public int getNumberOfExpirationDays() {
    return numberOfExpirationDays;
  }

  public void setNumberOfExpirationDays(int numberOfExpirationDays) {
    this.numberOfExpirationDays = numberOfExpirationDays;
  }
}
