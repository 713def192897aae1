package obvatia.proxy;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The server console's message window. The server runs headless, so the messages are written to
 * the log.
 */
public class ProxyServerUI {

    private static final Logger logger = LogManager.getLogger();

    public void addMessage(String message) {
        // Logged at info level; nothing is shown on a screen.
        logger.info(message);
    }
}
