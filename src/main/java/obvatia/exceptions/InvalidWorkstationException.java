/*
 * Signals an unknown workstation; its original message equals the message, and it has no cause.
 */
package obvatia.exceptions;

/**
 * The workstation is unknown.
 */
public class InvalidWorkstationException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  public InvalidWorkstationException(String message) {
    super(message);
  }
}
