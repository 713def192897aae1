package obvatia.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * JVM helpers.
 */
public final class ABSSystemUtils {

    private ABSSystemUtils() {
    }

    public static void runGC() {
        // This is only a request, which the JVM may ignore.
        System.gc();
    }

    /**
     * Shuts the executor down, waits up to the timeout (milliseconds) for running tasks, then
     * cancels what is left. Nothing happens for a null executor.
     */
    public static void shutdownAndAwaitTerminationExecutorService(ExecutorService executorService, int timeoutMillis) {
        if (executorService == null) {
            return;
        }
        executorService.shutdown();
        try {
            // awaitTermination returns false when the timeout passes with tasks still running.
            if (!executorService.awaitTermination(timeoutMillis, TimeUnit.MILLISECONDS)) {
                executorService.shutdownNow();
            }
        } catch (InterruptedException e) {
            executorService.shutdownNow();
            // Restores the interrupt flag so callers further up still see it.
            Thread.currentThread().interrupt();
        }
    }
}
