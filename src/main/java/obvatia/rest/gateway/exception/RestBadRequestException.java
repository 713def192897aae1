package obvatia.rest.gateway.exception;

import obvatia.rest.exception.RestWebServicesException;

import org.springframework.http.HttpStatus;

/**
 * A request the gateway cannot take as sent: 400.
 */
public class RestBadRequestException extends RestWebServicesException {

	/**
	 * Passes the error code on with 400 and no message variables.
	 */
	public RestBadRequestException(String errorCode) {
		super(errorCode, HttpStatus.BAD_REQUEST);
	}
}
