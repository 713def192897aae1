/*
 * A checked exception that carries an application error code and the HTTP status to answer with.
 * getErrorMessage resolves the code to text through ErrorMessages and fills in placeholders from
 * errorMessageVariables when any were given.
 */
package obvatia.rest.exception;

import obvatia.bl.webservice.errors.ErrorMessages;

import org.springframework.http.HttpStatus;

public class RestWebServicesException extends Exception {

    private final String errorCode;
    private final HttpStatus httpStatus;
    private String[] errorMessageVariables;

    protected RestWebServicesException(String errorCode, HttpStatus httpStatus) {
        this.errorCode = errorCode;
        this.httpStatus = httpStatus;
    }

    /**
     * From outside the package, a two-argument call binds to this constructor with an empty array,
     * which getErrorMessage treats the same as no variables.
     */
    public RestWebServicesException(String errorCode, HttpStatus httpStatus, String... errorMessageVariables) {
        this(errorCode, httpStatus);

        this.errorMessageVariables = errorMessageVariables;
    }

    public RestWebServicesException(String message, String errorCode, HttpStatus httpStatus) {
        // Unlike the other constructors, this one sets the exception message;
        // errorMessageVariables stays null.
        super(message);

        this.errorCode = errorCode;
        this.httpStatus = httpStatus;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    public String getErrorMessage() {
        if (this.errorMessageVariables != null && this.errorMessageVariables.length > 0) {
            // The looked-up text is used as a String.format pattern: with variables "A" and "B",
            // the pattern "%s then %s" gives "A then B".
            return String.format(ErrorMessages.getInstance().getMessage(this.errorCode), (Object[]) this.errorMessageVariables);
        }
        return ErrorMessages.getInstance().getMessage(this.errorCode);
    }
}
