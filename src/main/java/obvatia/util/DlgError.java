package obvatia.util;

import java.awt.Dialog;
import java.awt.Frame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Stands in for the server console's error dialog: the server runs headless, so the message and
 * its details are written to the log instead of being shown.
 */
public class DlgError {

    private static final Logger logger = LogManager.getLogger();

    public DlgError() {
    }

    /**
     * Logs at construction: there is no dialog to show later, so creating the object is its whole
     * effect.
     */
    public DlgError(Frame parentFrame, String message, String details) {
        showDialogError(null, parentFrame, message, details);
    }

    public void showDialogError(Dialog parentDialog, Frame parentFrame, String message, String details) {
        // Message and details form one error entry on two lines; a null part is written as "null".
        logger.error("{}{}{}", message, System.lineSeparator(), details);
    }
}
