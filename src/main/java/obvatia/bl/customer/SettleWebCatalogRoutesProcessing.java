package obvatia.bl.customer;

import obvatia.callback.server.CallbackThreadServer;

/**
 * The settlement of web catalog routes run on the server.
 */
public class SettleWebCatalogRoutesProcessing {

	/**
	 * A progress listener for runs nobody watches: the messages are already logged by the process.
	 */
	public static class MyDummyProgressListener implements CallbackThreadServer.ProgressListener {
		/**
		 * Ignores the message and keeps no state, so one instance can serve any number of runs.
		 */
		@Override
		public void setMessage(String message) {
		}
	}
}
