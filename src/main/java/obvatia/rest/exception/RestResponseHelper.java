/*
 * Converts any exception into a ResponseEntity whose body is a RestErrorResponse. An exception
 * that is not a RestWebServicesException is logged with the message for code GE001 and replaced by
 * a RestUnexpectedException with that code and status 500. RestWebServicesExceptions pass through
 * unchanged. The response status and error code come from the exception, and the path comes from
 * the request bound to the current thread.
 */
package obvatia.rest.exception;

import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.rest.dtos.ABSRestReponseEntity;
import obvatia.rest.gateway.dtos.RestErrorResponse;

import jakarta.servlet.http.HttpServletRequest;

import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Builds error responses for REST web service exceptions.
 */
@Component
public class RestResponseHelper {

    public ResponseEntity<ABSRestReponseEntity> getRestErrorResponse(Exception ex) {
        RestWebServicesException rex;
        if (!(ex instanceof RestWebServicesException)) {
            rex = new RestUnexpectedException("GE001");
            ExceptionHandlerServer.handleWithLogOnly(ex, ErrorMessages.getInstance().getMessage(rex.getErrorCode()));
        } else {
            rex = (RestWebServicesException) ex;
        }
        return getResponseEntity(rex);
    }


    private static ResponseEntity<ABSRestReponseEntity> getResponseEntity(Exception ex) {
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread, so this works only while a request is being served.
        HttpServletRequest servletRequest = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
        RestWebServicesException rex = (RestWebServicesException) ex;
        RestErrorResponse response = new RestErrorResponse(rex, servletRequest.getRequestURI(), rex.getHttpStatus());
        return new ResponseEntity<>(response, rex.getHttpStatus());
    }

}
