package obvatia.exceptions;

/**
 * An error of a mobile web service call, carrying the error code returned to the app (e.g.
 * "ERR_LOGIN_002"); the code is also the message.
 */
public class WebServicesException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  private final String errorCode;

  public WebServicesException(String errorCode) {
    // The code is also the message, so getMessage returns the same code.
    super(errorCode);
    this.errorCode = errorCode;
  }

  public WebServicesException(String errorCode, Throwable cause) {
    // The original message comes from the cause, not from the code.
    super(errorCode, cause);
    this.errorCode = errorCode;
  }

  public String getErrorCode() {
    return errorCode;
  }
}
