/*
 * Opens a file, given as a File or a path name, for text output by passing UTF-8 to the
 * charset-taking FileWriter constructors.
 */
package obvatia.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A FileWriter that always writes UTF-8, whatever the platform's default encoding.
 */
public class FileEncodingWriter extends FileWriter {

    /**
     * With no append flag, an existing file is truncated.
     */
    public FileEncodingWriter(File file) throws IOException {
        super(file, StandardCharsets.UTF_8);
    }

    /**
     * With append true, writes go after the existing content.
     */
    public FileEncodingWriter(File file, boolean append) throws IOException {
        super(file, StandardCharsets.UTF_8, append);
    }

    public FileEncodingWriter(String fileName, boolean append) throws IOException {
        super(new File(fileName), StandardCharsets.UTF_8, append);
    }
}
