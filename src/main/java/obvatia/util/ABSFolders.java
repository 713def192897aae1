package obvatia.util;

import obvatia.bl.Main;
import obvatia.bl.ServerMgr;

import java.io.File;
import java.io.IOException;

/**
 * The server's folders, from the application properties: LogFolder (default ./data/log) and
 * PrintJobsFolder (default ./data/printjobs), which holds one folder per plant code.
 */
public final class ABSFolders {

    private static final String LOG_FOLDER = "LogFolder";
    private static final String PRINT_JOBS_FOLDER = "PrintJobsFolder";

    /**
     * volatile, so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile ABSFolders instance;

    private final String logFolder;
    private final String printJobsFolder;

    private ABSFolders(PropertiesChecked properties) {
        logFolder = properties.getProperty(LOG_FOLDER, "./data/log");
        printJobsFolder = properties.getProperty(PRINT_JOBS_FOLDER, "./data/printjobs");
    }

    /**
     * Properties are read once, so later changes to them are not seen.
     */
    public static ABSFolders getInstance() {
        if (instance == null) {
            synchronized (ABSFolders.class) {
                if (instance == null) {
                    instance = new ABSFolders(readProperties());
                }
            }
        }
        return instance;
    }

    private static PropertiesChecked readProperties() {
        ServerMgr serverMgr = Main.getBean(ServerMgr.class);
        try {
            return serverMgr != null ? serverMgr.getRefreshedPropertiesFile() : new PropertiesChecked(null);
        } catch (IOException e) {
            // If this throws, instance stays null and the next getInstance call tries again.
            throw new IllegalStateException("The application properties could not be read", e);
        }
    }

    /**
     * The log folder, with its processes folder (where the processes write their own logs), created
     * when missing.
     */
    public String getLogFolder() {
        // The mkdirs result is ignored, so a failure shows up only when writing. Because it runs
        // on every call, a deleted folder is recreated.
        new File(logFolder, "processes").mkdirs();
        return logFolder;
    }

    /**
     * The print jobs folder of the plant, created when missing.
     */
    public String getPrintJobsFolder(String plantCode) {
        File folder = new File(printJobsFolder, plantCode);
        // plantCode is used as a path part exactly as given.
        folder.mkdirs();
        return folder.getPath();
    }
}
