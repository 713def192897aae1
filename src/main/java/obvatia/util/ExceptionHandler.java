package obvatia.util;

import obvatia.exceptions.ExceptionHandlerServer;

/**
 * Exception handling for code that must not throw: the exception is only logged, through
 * ExceptionHandlerServer.
 */
public final class ExceptionHandler {

    private ExceptionHandler() {
    }

    public static void handle(Throwable throwable) {
        // The exception's own message stands as the user message, and that message may be null.
        ExceptionHandlerServer.handleWithLogOnly(throwable, throwable.getMessage());
    }

    public static void handleWithLogOnly(Throwable throwable, String userMessage) {
        ExceptionHandlerServer.handleWithLogOnly(throwable, userMessage);
    }
}
