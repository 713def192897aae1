package obvatia.rest.gateway.exception;

import obvatia.rest.exception.RestWebServicesException;

import org.springframework.http.HttpStatus;

/**
 * A request whose data fails a check the server makes before doing the work: 412. The variables
 * fill in the text of the error code.
 */
public class RestPreconditionFailedException extends RestWebServicesException {

	/**
	 * The variables may be left out; the text of the code then has none filled in.
	 */
	public RestPreconditionFailedException(String errorCode, String... errorMessageVariables) {
		super(errorCode, HttpStatus.PRECONDITION_FAILED, errorMessageVariables);
	}

	/**
	 * The cause is set after super because the parent constructor used takes none; it is skipped
	 * when null, since initCause runs only once and null would block a later cause.
	 */
	public RestPreconditionFailedException(String errorCode, Throwable cause, String errorMessageVariable) {
		super(errorCode, HttpStatus.PRECONDITION_FAILED, errorMessageVariable);
		if (cause != null) {
			initCause(cause);
		}
	}
}
