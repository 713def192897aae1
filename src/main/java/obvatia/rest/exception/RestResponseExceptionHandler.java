/*
 * Turns exceptions thrown from controllers into error responses whose body is a RestErrorResponse.
 * handleConflict logs each caught exception with the request description, its parameters and
 * whether an X-Abs-Session header arrived, then picks an HTTP status by exception type. Every
 * branch except the RestWebServicesException one goes through handleExceptionInternal. That method
 * is overridden, so the base class's handling of standard Spring MVC exceptions also ends in
 * createResponseEntity. createResponseEntity builds the RestErrorResponse, records the status and
 * message through the server session's access manager, and returns the entity.
 */
package obvatia.rest.exception;

import obvatia.bl.session.ServerSessionMgr;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RecordChangedException;
import obvatia.exceptions.RestValidationException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.RestErrorResponse;
import obvatia.util.ABSStringUtils;

import jakarta.annotation.Nullable;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.security.authentication.ProviderNotFoundException;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;
import org.springframework.web.servlet.mvc.method.annotation.ResponseEntityExceptionHandler;

/**
 * Provides global exception handling for all controllers.
 */
@ControllerAdvice
public class RestResponseExceptionHandler extends ResponseEntityExceptionHandler {

    private static final Logger handlerLogger = LogManager.getLogger();

    @Autowired
    private ServerSessionMgr serverSessionMgr;

    @Autowired
    private RestResponseHelper restResponseHelper;

    /**
     * General fall-back method
     */
    @ExceptionHandler(value = {
            ServerArchipelException.class,
            RuntimeException.class,
            RestValidationException.class,
            RestWebServicesException.class
    })
    protected ResponseEntity<?> handleConflict(Exception ex, WebRequest request) {
        // Logging happens before a branch is chosen, so every caught exception is recorded with
        // its stack trace, even one that later gets a client error status. Parameter values are
        // arrays and print as, for example, "id -> [7]".
        ExceptionHandlerServer.addToLog("An exception has ocurred: " + ex.getMessage()
                + " for request: " + request.getDescription(true)
                + " with parameters: " + request.getParameterMap().entrySet().stream().map(entry -> entry.getKey() + " -> " + Arrays.toString(entry.getValue())).collect(Collectors.joining(", "))
                + " and X-Abs-Session header present: " + (request.getHeaderValues("X-Abs-Session") != null)
                + "\n" + ABSStringUtils.getPrintStackTrace(ex));

        // RestUnauthorizedException is a RestWebServicesException, so it must be tested before the
        // RestWebServicesException branch; here it gets a 401 built by createResponseEntity
        // instead of the helper's response. ProviderNotFoundException reaches this method as a
        // RuntimeException.
        if (ex instanceof ProviderNotFoundException || ex instanceof RestUnauthorizedException) {
            return this.handleExceptionInternal(ex, ex.getMessage(), new HttpHeaders(),
                    HttpStatus.UNAUTHORIZED, request);
        } else if (ex instanceof RecordChangedException) {
            return this.handleExceptionInternal(ex, ((RecordChangedException) ex).getOriginalMessage(), new HttpHeaders(),
                    HttpStatus.CONFLICT, request);
        } else if (ex instanceof RestValidationException) {
            return this.handleExceptionInternal(ex, ex.getMessage(), new HttpHeaders(),
                    HttpStatus.UNPROCESSABLE_ENTITY, request);
        } else if (ex instanceof RestWebServicesException) {
            // Other RestWebServicesExceptions keep the status and error code they carry.
            return restResponseHelper.getRestErrorResponse(ex);
        } else {
            // Any other exception, including ServerArchipelException and plain runtime errors,
            // becomes 500.
            return this.handleExceptionInternal(ex, ex.getMessage(), new HttpHeaders(),
                    HttpStatus.INTERNAL_SERVER_ERROR, request);
        }
    }

    @Override
    protected ResponseEntity<Object> handleExceptionInternal(Exception ex, @Nullable Object body,
                                                             HttpHeaders headers, HttpStatusCode statusCode, WebRequest request) {
        // The headers argument is not passed on; the response carries only the built body and the
        // status.
        return createResponseEntity(ex, body, statusCode, request);
    }

    private ResponseEntity<Object> createResponseEntity(Exception ex, Object body, HttpStatusCode statusCode, WebRequest request) {
        RestWebServicesException exception = null;
        String exceptionMessage = ex.getMessage();
        // " \n" is removed first so that a space before a line break goes too: "Row changed
        // \nretry" becomes "Row changedretry". A null message becomes "".
        exceptionMessage = exceptionMessage != null ? exceptionMessage.replace(" \n", "").replace("\n", "") : "";
        // Only the direct cause is examined, and a cause with a null message counts as no cause.
        String exceptionCause = (ex.getCause() != null ? (ex.getCause().getMessage() != null ? ex.getCause().getMessage() : null) : null);

        if (exceptionCause != null) {
            // Mind the argument order: the first string becomes the exception message, and the
            // status as text (for example "409") becomes its error code. The HttpStatus given here
            // is always 500, while the response status comes from statusCode.
            exception = new RestWebServicesException(ABSStringUtils.extractORAErrorCode(exceptionCause), String.valueOf(statusCode.value()), HttpStatus.INTERNAL_SERVER_ERROR);
        } else {
            exception = new RestWebServicesException(exceptionMessage, String.valueOf(statusCode.value()), HttpStatus.INTERNAL_SERVER_ERROR);
        }

        // Both casts assume a servlet request and a statusCode that is an HttpStatus instance;
        // anything else throws ClassCastException.
        RestErrorResponse response = new RestErrorResponse(exception,
                ((ServletWebRequest) request).getRequest().getRequestURI(),
                (HttpStatus) statusCode);

        // The message set here is the cleaned exception message from above, which is at least an
        // empty string.
        response.setMessage(exceptionMessage != null ? exceptionMessage : String.valueOf(body));

        try {
            // runInServerSession supplies the access manager to the callback, which logs the
            // numeric status and the final message.
            serverSessionMgr.runInServerSession((accessMgr) -> {
                accessMgr.logRequest(statusCode.value(), response.getMessage(), null, "");
            });
        } catch (ServerArchipelException sae) {
            // A failure to record the request is only logged, so the client still gets the error
            // response.
            handlerLogger.error("", sae);
        }

        return new ResponseEntity<>(response, statusCode);
    }

}
