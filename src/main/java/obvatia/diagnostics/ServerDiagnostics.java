package obvatia.diagnostics;

import org.springframework.stereotype.Service;

/**
 * The server's diagnostics session. It is started from the server console, which a headless
 * server does not have, so here it is never running.
 */
@Service
public class ServerDiagnostics {

    /**
     * Never assigned here, so isStarted always returns false.
     */
    private volatile boolean started;

    public boolean isStarted() {
        return started;
    }
}
