package obvatia.callback.server;

import obvatia.callback.CallbackObject;
import obvatia.callback.ICallbackManager;

import java.util.List;

/**
 * Serves the callback object of a process run on the server: registers it with the callback
 * manager (so its progress can be read there) and passes its messages to a progress listener of
 * the server until the process ends.
 */
public class CallbackThreadServer extends Thread {

	/**
	 * Receives the messages of the process.
	 */
	public interface ProgressListener {
		void setMessage(String message);
	}

	/**
	 * The messages reach the listener at most about 200 ms after they are pushed.
	 */
	private static final long POLL_MILLIS = 200;

	private final ProgressListener progressListener;
	private final CallbackObject callbackObject;
	private final ICallbackManager callbackManager;

	/**
	 * daemon: the thread does not keep the server running.
	 */
	public CallbackThreadServer(ProgressListener progressListener, CallbackObject callbackObject, boolean daemon,
			ICallbackManager callbackManager) {
		super("CallbackThreadServer-" + callbackObject.getName());
		this.progressListener = progressListener;
		this.callbackObject = callbackObject;
		this.callbackManager = callbackManager;
		setDaemon(daemon);
	}

	@Override
	public void run() {
		// Registered when the thread runs, not when it is constructed.
		callbackManager.addCallbackObject(callbackObject);
		// The number of messages already passed; the list only grows, so these indexes stay valid.
		int passed = 0;
		try {
			while (true) {
				// Read before the messages, so the messages pushed before endProcess are in the
				// copy and are passed before the return.
				boolean ended = callbackObject.isProcessEnded();
				List<String> messages = callbackObject.getMessages();
				for (; passed < messages.size(); passed++) {
					progressListener.setMessage(messages.get(passed));
				}
				if (ended) {
					return;
				}
				Thread.sleep(POLL_MILLIS);
			}
		} catch (InterruptedException e) {
			// Keeps the interrupt flag set; the thread ends and passes no further messages.
			Thread.currentThread().interrupt();
		}
	}
}
