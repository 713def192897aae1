/*
 * Writes a dump of every live JVM thread to a timestamped text file and returns that file.
 * createThreadDump asks the platform ThreadMXBean for one ThreadInfo per thread and writes each
 * through format. format renders a header line, the stack frames with any monitor locked at each
 * frame, and the locked synchronizers. A write failure is logged rather than thrown, so the
 * returned file may be partial or absent.
 */
package obvatia.util;

import obvatia.exceptions.ExceptionHandlerServer;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Thread dumps of the server, written to the "threaddumps" folder under the log folder.
 */
public final class ThreadDumpUtils {

    /**
     * Each line ends with the server platform's own separator.
     */
    private static final String NEWLINE = System.lineSeparator();

    private ThreadDumpUtils() {
    }

    /**
     * Writes a dump of all threads, with the monitors and ownable synchronizers they hold when
     * asked, to ThreadDump_yyyyMMdd_HHmmss.txt and returns the file.
     */
    public static File createThreadDump(boolean lockedMonitors, boolean lockedSynchronizers) {
        File folder = new File(ABSFolders.getInstance().getLogFolder(), "threaddumps");
        // A failed mkdirs is not checked here.
        folder.mkdirs();
        // The name has second resolution, so two dumps in the same second get the same file name.
        File file = new File(folder, "ThreadDump_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".txt");
        try (Writer writer = new FileEncodingWriter(file)) {
            // With a flag false, the matching ThreadInfo arrays come back empty, so format prints
            // no lines for that lock kind.
            for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(lockedMonitors, lockedSynchronizers)) {
                writer.write(format(info));
            }
        } catch (IOException e) {
            ExceptionHandlerServer.handleWithLogOnly(e, "The thread dump could not be written to " + file.getAbsolutePath());
        }
        // The file is returned even when the catch above ran.
        return file;
    }

    private static String format(ThreadInfo info) {
        StringBuilder sb = new StringBuilder();
        // Gives a header such as "main" id=1 RUNNABLE, with " daemon" before the state only for
        // daemon threads.
        sb.append('"').append(info.getThreadName()).append("\" id=").append(info.getThreadId())
                .append(info.isDaemon() ? " daemon" : "").append(' ').append(info.getThreadState());
        if (info.getLockName() != null) {
            sb.append(" on ").append(info.getLockName());
        }
        if (info.getLockOwnerName() != null) {
            sb.append(" owned by \"").append(info.getLockOwnerName()).append("\" id=").append(info.getLockOwnerId());
        }
        sb.append(NEWLINE);
        StackTraceElement[] stack = info.getStackTrace();
        for (int i = 0; i < stack.length; i++) {
            sb.append("\tat ").append(stack[i]).append(NEWLINE);
            // A monitor is printed under the frame whose index equals its locked stack depth, and
            // a monitor with a negative depth matches no frame.
            for (MonitorInfo monitor : info.getLockedMonitors()) {
                if (monitor.getLockedStackDepth() == i) {
                    sb.append("\t- locked ").append(monitor).append(NEWLINE);
                }
            }
        }
        LockInfo[] synchronizers = info.getLockedSynchronizers();
        if (synchronizers.length > 0) {
            sb.append("\tLocked synchronizers:").append(NEWLINE);
            for (LockInfo lock : synchronizers) {
                sb.append("\t- ").append(lock).append(NEWLINE);
            }
        }
        // The trailing blank line separates one thread's block from the next.
        return sb.append(NEWLINE).toString();
    }
}
