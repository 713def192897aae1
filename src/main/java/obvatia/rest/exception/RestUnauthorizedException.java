/*
 * A RestWebServicesException that carries an error code and always HTTP 401 Unauthorized.
 */
package obvatia.rest.exception;

import org.springframework.http.HttpStatus;

public class RestUnauthorizedException extends RestWebServicesException {

    public RestUnauthorizedException(String errorCode) {
        super(errorCode, HttpStatus.UNAUTHORIZED);
    }

}
