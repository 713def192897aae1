/*
 * Provides stateless translation helpers for the REST and web layer. They map the internal API
 * status enum to Spring's HttpStatus, turn exceptions into error-code strings for web and REST
 * clients, and name the application a request URI belongs to.
 */
package obvatia.util;

import obvatia.bl.webservices.rest.RestApiStatusCode;
import obvatia.exceptions.ChangePasswordException;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.exceptions.LicenseException;
import obvatia.exceptions.SysUserAlreadyLoggedInException;
import obvatia.exceptions.SysUserLockedOutException;
import obvatia.proxy.AppServerNotFoundException;

import java.rmi.RemoteException;

import org.springframework.http.HttpStatus;

public final class ABSRestUtils {

    private ABSRestUtils() {
    }

    /**
     * Method that transforms ABS Api Status Code to Http Status Code
     * This is a hard mapping
     * @param code ABS apis status code
     * @return Http equivalent status code
     */
    public static HttpStatus fromAbsEnumToHttpStatusCode(RestApiStatusCode code) {
        // Any enum constant without a case here reaches default and throws, so each new
        // RestApiStatusCode constant needs a matching line.
        switch (code) {
            case BAD_REQUEST:
                return HttpStatus.BAD_REQUEST;
            case CREATED:
                return HttpStatus.CREATED;
            case FORBIDDEN:
                return HttpStatus.FORBIDDEN;
            case OK:
                return HttpStatus.OK;
            case CONFLICT:
                return HttpStatus.CONFLICT;
            case NO_CONTENT:
                return HttpStatus.NO_CONTENT;
            case NOT_FOUND:
                return HttpStatus.NOT_FOUND;
            case NOT_MODIFIED:
                return HttpStatus.NOT_MODIFIED;
            case UNAUTHORIZED:
                return HttpStatus.UNAUTHORIZED;
            case INTERNAL_SERVER_ERROR:
                return HttpStatus.INTERNAL_SERVER_ERROR;
            case SERVICE_UNAVAILABLE:
                return HttpStatus.SERVICE_UNAVAILABLE;
            case NOT_IMPLEMENTED:
                return HttpStatus.NOT_IMPLEMENTED;
            default:
                throw new IllegalArgumentException("Invalid response code found! " + code);
        }
    }

    public static String parseExceptionForWeb(Exception ex){
        // Only a locked-out user gets a specific code; every other exception reports the generic
        // one.
        String errorCode = "GENERIC_ERROR";

        if(ex instanceof SysUserLockedOutException)
            errorCode = "ERR_LOGIN_002";

        return errorCode;
    }

    public static String parseExceptionForRest(Throwable throwable){
        // "-999" is returned when none of the listed types matches.
        String errorCode = "-999";

        // The checks run in order and the first match wins, so if one listed type extends another,
        // the one listed earlier decides the code.
        if(throwable instanceof AppServerNotFoundException)
            errorCode = "1000";
        else if(throwable instanceof InvalidWorkstationException)
            errorCode = "1001";
        else if(throwable instanceof InactiveSysUserException)
            errorCode = "1003";
        else if(throwable instanceof InvalidSysUserException)
            errorCode = "ERR_LOGIN_003";
        else if(throwable instanceof SysUserAlreadyLoggedInException)
            errorCode = "ERR_LOGIN_004";
        else if(throwable instanceof SysUserLockedOutException)
            errorCode = "ERR_LOGIN_005";
        else if(throwable instanceof ChangePasswordException)
            errorCode = "ERR_LOGIN_006";
        else if(throwable instanceof RemoteException)
            errorCode = "ERR_LOGIN_007";
        else if(throwable instanceof LicenseException)
            errorCode = "ERR_LICENSE_001";

        return errorCode;
    }

    public static String getApplicationFromURI(String uri){
        // Substrings are tried in array order with a case-sensitive contains; a URI holding both
        // "gateway" and "mua" yields "API Gateway".
        String[] cases = new String[]{"gateway","mua","wof","pal","msl","rere"};
        for (int i =0; i < cases.length; i++) {
            if(uri.contains(cases[i])) {
                // Each case number is the index into cases, so reordering or inserting entries in
                // the array requires the same change here.
                switch (i) {
                    case 0:
                        return "API Gateway";
                    case 1:
                        return "MUA";
                    case 2:
                        return "WOF";
                    case 3:
                        return "PAL";
                    case 4:
                        return "MSL";
                    case 5:
                        return "RERE";
                }
            }

        }

        // Returned when no known substring appears in the URI.
        return "SERVER";
    }

}
