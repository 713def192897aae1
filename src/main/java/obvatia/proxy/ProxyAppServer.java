package obvatia.proxy;

import java.net.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;

/**
 * Connection helpers for callers of the application server.
 */
public final class ProxyAppServer {

    private ProxyAppServer() {
    }

    /**
     * True for an unchecked exception caused by a lost or refused connection, which the caller may
     * retry after reconnecting.
     */
    public static boolean reconnectable(Exception e) {
        // Checked exceptions never count, even with a connection failure as cause.
        if (!(e instanceof RuntimeException)) {
            return false;
        }
        // Walks the whole cause chain, e.g. a runtime wrapper around a java.rmi.ConnectException.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ConnectException || t instanceof java.rmi.ConnectException
                    || t instanceof ConnectIOException || t instanceof NoSuchObjectException) {
                return true;
            }
        }
        return false;
    }
}
