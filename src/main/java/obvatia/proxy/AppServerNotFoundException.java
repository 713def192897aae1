package obvatia.proxy;

import obvatia.exceptions.ServerArchipelException;

/**
 * No application server could be found to serve the request.
 */
public class AppServerNotFoundException extends ServerArchipelException {

    private static final long serialVersionUID = 1L;

    public AppServerNotFoundException(String message) {
        // The text doubles as original message; the error is not marked as logged.
        super(message);
    }
}
