package obvatia.util;

import java.io.File;

/**
 * File system helpers.
 */
public final class HelperTools {

    private HelperTools() {
    }

    /**
     * Creates the folder and any missing parents; true when it exists afterwards.
     */
    public static boolean makeFolder(String folder) {
        File dir = new File(folder);
        // mkdirs fails when the path exists as a file, so this returns false then.
        return dir.isDirectory() || dir.mkdirs();
    }
}
