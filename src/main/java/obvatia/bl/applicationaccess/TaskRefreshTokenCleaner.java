/*
 * Runs inside a server session and asks the session to clean up refresh tokens, passing a cutoff
 * five minutes before the current time. Failures are logged and not rethrown.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.exceptions.ServerArchipelException;

import java.time.Instant;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TaskRefreshTokenCleaner implements Runnable {

    private static final Logger logger = LogManager.getLogger();

    private static final long REFRESH_TOKEN_EXPIRATION_THRESHOLD = 300_000L; // 5 Minutes = 300 000 Milliseconds

    @Override
    public void run() {
        logger.info("Executing the Refresh Token Cleaner task...");

        ServerSessionMgr serverSessionmgr = Main.getBean(ServerSessionMgr.class);

        try {
            serverSessionmgr.runInServerSession(session ->
                    session
                            .cleanUpExpiredRefreshTokens(Instant.now().toEpochMilli() - REFRESH_TOKEN_EXPIRATION_THRESHOLD)
            );
        } catch (ServerArchipelException sae) {
            logger.error("An exception occurred while executing Refresh Token Cleaner task!", sae);
        }
    }

}
