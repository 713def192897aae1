package obvatia.util;

import obvatia.exceptions.ServerArchipelException;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The server's error log: lines are queued by the callers and appended to path/fileName by this
 * daemon thread, so writers never wait for the disk.
 */
public class MessageQueueThread extends Thread {

    private static final Logger logger = LogManager.getLogger();
    private static final String NEWLINE = System.lineSeparator();

    private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
    private final File file;

    /**
     * Opens (creates) the log file and starts the writer thread.
     */
    public MessageQueueThread(String path, String fileName) throws ServerArchipelException {
        // The file name in the thread name tells several log threads apart in a thread dump.
        super("MessageQueueThread-" + fileName);
        File folder = new File(path);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new ServerArchipelException("The log folder " + folder.getAbsolutePath() + " cannot be created.");
        }
        file = new File(folder, fileName);
        // Opening the file once makes a missing or unwritable file fail here, in the constructor,
        // and not later on the writer thread.
        try (Writer writer = new FileEncodingWriter(file, true)) {
            writer.flush();
        } catch (IOException e) {
            throw new ServerArchipelException("The log file " + file.getAbsolutePath() + " cannot be opened.", e);
        }
        // A daemon never keeps the JVM alive, so lines still queued at exit are not written.
        setDaemon(true);
        start();
    }

    /**
     * Queues the line as it is.
     */
    public void add(String message) {
        // LinkedBlockingQueue rejects null elements, so a null line is queued as the text "null".
        queue.add(message == null ? "null" : message);
    }

    /**
     * Queues an exception entry: time, thread, user, message, details and stack trace.
     */
    public void add(String userName, String message, String details, Throwable thr) {
        queue.add(formatException(true, true, true, userName, message, details, thr));
    }

    /**
     * The entry on several lines.
     */
    public static String formatException(boolean withTimestamp, boolean withThreadName, boolean withStackTrace,
            String userName, String message, String details, Throwable thr) {
        return formatException(withTimestamp, withThreadName, withStackTrace, userName, message, details, thr, true);
    }

    /**
     * The entry: optional time and thread name, then "user: message", the details and the
     * optional stack trace, on separate lines when multiLine is set, else separated by spaces.
     */
    public static String formatException(boolean withTimestamp, boolean withThreadName, boolean withStackTrace,
            String userName, String message, String details, Throwable thr, boolean multiLine) {
        String separator = multiLine ? NEWLINE : " ";
        StringBuilder sb = new StringBuilder();
        if (withTimestamp) {
            // A new SimpleDateFormat per call, because that class is not thread-safe and this runs
            // on the callers' threads.
            sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date())).append(' ');
        }
        if (withThreadName) {
            sb.append('[').append(Thread.currentThread().getName()).append("] ");
        }
        if (!ABSStringUtils.isEmpty(userName)) {
            sb.append(userName.trim()).append(": ");
        }
        sb.append(message == null ? "" : message.trim());
        if (!ABSStringUtils.isEmpty(details)) {
            sb.append(separator).append(details.trim());
        }
        if (withStackTrace && thr != null) {
            sb.append(separator).append(ABSStringUtils.getPrintStackTrace(thr).trim());
        }
        return sb.toString();
    }

    @Override
    public void run() {
        List<String> lines = new ArrayList<>();
        while (!isInterrupted()) {
            try {
                lines.add(queue.take());
            } catch (InterruptedException e) {
                // Interruption ends the thread, and lines still queued are not written.
                return;
            }
            // take waits for one line, then drainTo adds all lines queued meanwhile, so a burst is
            // written with one opening of the file.
            queue.drainTo(lines);
            // The file is opened per batch; if it is moved or deleted between batches, it is
            // created again.
            try (Writer writer = new FileEncodingWriter(file, true)) {
                for (String line : lines) {
                    writer.write(line);
                    writer.write(NEWLINE);
                }
            } catch (IOException e) {
                // A failed batch is not retried; its lines go to the logger instead.
                logger.error("Cannot write into the log file " + file.getAbsolutePath() + ": " + String.join(NEWLINE, lines), e);
            }
            // Cleared after a failure too, so the next batch does not repeat these lines.
            lines.clear();
        }
    }
}
