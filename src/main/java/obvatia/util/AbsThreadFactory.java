/*
 * Creates threads for an executor, naming each one after the factory name plus a running number
 * that starts at 1, and setting its daemon flag as given.
 */
package obvatia.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes threads named "name-1", "name-2", ..., daemons or not.
 */
public class AbsThreadFactory implements ThreadFactory {

    private final String name;
    private final boolean daemon;
    /**
     * All newThread calls share this counter, so the numbers stay unique across threads.
     */
    private final AtomicInteger count = new AtomicInteger();

    public AbsThreadFactory(String name, boolean daemon) {
        this.name = name;
        this.daemon = daemon;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
        thread.setDaemon(daemon);
        return thread;
    }
}
