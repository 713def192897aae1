/*
 * A RestWebServicesException that carries an error code and always HTTP 500 Internal Server Error.
 */
package obvatia.rest.exception;

import org.springframework.http.HttpStatus;

public class RestUnexpectedException extends RestWebServicesException {

    public RestUnexpectedException(String errorCode) {
        super(errorCode, HttpStatus.INTERNAL_SERVER_ERROR);
    }

}
