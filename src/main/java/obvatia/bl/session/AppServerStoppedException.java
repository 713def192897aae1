package obvatia.bl.session;

/**
 * The application server is shutting down, so no new work is started.
 */
public class AppServerStoppedException extends RuntimeException {

	/**
	 * Unchecked, so it passes through methods that declare only ServerArchipelException.
	 */
	public AppServerStoppedException() {
		super("The application server is stopping.");
	}
}
