package obvatia.bl.session;

import obvatia.spring.IABSInjectable;

import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * The state of this application server: running until the application context closes.
 */
@Component
public class AppServer implements IABSInjectable {

	/**
	 * Volatile so that threads serving calls see the flag as soon as the closing context sets it.
	 */
	private volatile boolean stopped;

	/**
	 * Runs once when the Spring context closes. Nothing resets the flag, so every later check
	 * throws.
	 */
	@EventListener(ContextClosedEvent.class)
	public void stop() {
		stopped = true;
	}

	/**
	 * Throws AppServerStoppedException once the server is shutting down.
	 */
	public void checkAppServerStopped() throws AppServerStoppedException {
		if (stopped) {
			throw new AppServerStoppedException();
		}
	}
}
