package obvatia.exceptions;

/**
 * An outside web service could not be reached or answered with a fault; the original message
 * holds the service's text (e.g. "fault code=...").
 */
public class WebAccessibilityException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * originalMessage keeps the service's own fault text apart from the user text.
   */
  public WebAccessibilityException(String message, String originalMessage) {
    super(message, originalMessage);
  }
}
