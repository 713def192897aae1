package obvatia.util;

import obvatia.exceptions.ExceptionHandlerServer;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Helpers for server processes.
 */
public final class ABSServerUtils {

    private static final String NEWLINE = "\r\n";

    private ABSServerUtils() {
    }

    /**
     * Shows the message on the progress listener and writes it as a line to the log file when one
     * is given; a failed write is logged with loggingError.
     */
    public static void showMessage(String message, ProxyCallbackProgressListener proxyPL, FileWriter log, String loggingError) {
        // proxyPL must not be null. A null log only skips the file write.
        proxyPL.setMessage(message);
        if (log != null) {
            try {
                // Uses a CRLF line end on every platform. The writer is not flushed here.
                log.write(message + NEWLINE);
            } catch (IOException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, loggingError);
            }
        }
    }

    /**
     * Year and ISO week of the date as year * 100 + week, e.g. "202407".
     */
    public static String getYYWK(Date date) {
        // Uses the week-based year, so year and week always match. For example, 1 January 2021
        // gives "202053".
        return String.valueOf(ABSDateUtils.getYearNumberOfWeek(date) * 100 + ABSDateUtils.getWeekNumber(date));
    }
}
