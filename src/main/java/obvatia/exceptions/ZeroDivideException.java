/*
 * Exception for an SQL division by zero, built like the package's other database error exceptions.
 */
package obvatia.exceptions;

/**
 * Division by zero in SQL (ORA-01476).
 */
public class ZeroDivideException extends ServerArchipelException {

  private static final long serialVersionUID = 1L;

  /**
   * Hands all four values unchanged to the base class.
   */
  public ZeroDivideException(String message, String originalMessage, boolean messageLoggedToDb, Throwable cause) {
    super(message, originalMessage, messageLoggedToDb, cause);
  }
}
