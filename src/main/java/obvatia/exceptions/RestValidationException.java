/*
 * Carries the REST status code to answer together with the validation message.
 */
package obvatia.exceptions;

import obvatia.bl.webservices.rest.RestApiStatusCode;

/**
 * A REST request failed validation; the REST layer answers 422 with the message.
 */
public class RestValidationException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  private final RestApiStatusCode statusCode;

  /**
   * Without a cause, the original message is the message itself.
   */
  public RestValidationException(RestApiStatusCode statusCode, String message) {
    super(message);
    this.statusCode = statusCode;
  }

  /**
   * With a cause, the original message becomes the cause's message, or the cause's toString when
   * that message is null.
   */
  public RestValidationException(RestApiStatusCode statusCode, String message, Throwable cause) {
    super(message, cause);
    this.statusCode = statusCode;
  }

  public RestApiStatusCode getStatusCode() {
    return statusCode;
  }
}
