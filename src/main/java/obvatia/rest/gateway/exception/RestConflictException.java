package obvatia.rest.gateway.exception;

import obvatia.rest.exception.RestWebServicesException;

import org.springframework.http.HttpStatus;

/**
 * A request that conflicts with the data as it stands: 409.
 */
public class RestConflictException extends RestWebServicesException {

	/**
	 * Passes the error code on with 409 and no message variables.
	 */
	public RestConflictException(String errorCode) {
		super(errorCode, HttpStatus.CONFLICT);
	}
}
