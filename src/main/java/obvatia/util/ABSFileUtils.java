package obvatia.util;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.Logger;

/**
 * File and log helpers.
 */
public final class ABSFileUtils {

    private ABSFileUtils() {
    }

    /**
     * Logs the line at the level of the log priority: 1 info, 2 warning, 3 error, 4 error with an
     * exception, 5 debug.
     */
    public static void logMessage(Logger logger, int priority, String line) {
        // Priority 4 logs the line only; no exception is passed on.
        logger.log(toLevel(priority), line);
    }

    private static Level toLevel(int priority) {
        switch (priority) {
            case 2:
                return Level.WARN;
            case 3:
            case 4:
                return Level.ERROR;
            case 5:
                return Level.DEBUG;
            // Priority 1 and any unknown priority log at info.
            default:
                return Level.INFO;
        }
    }

    /**
     * The temporary name of a report file made on a workstation, e.g. "BundleSticker_WS01.~~~";
     * it gets its final extension when the file is complete.
     */
    public static String getReportFileNameTemp(String fileName, String workstationCode) {
        // The ".~~~" extension marks a file still being written.
        return fileName + "_" + workstationCode + ".~~~";
    }

    public static void checkFolderExists(String folderName) throws FileNotFoundException {
        // Also throws when the path exists but is a plain file.
        if (!new File(folderName).isDirectory()) {
            throw new FileNotFoundException(folderName);
        }
    }
}
