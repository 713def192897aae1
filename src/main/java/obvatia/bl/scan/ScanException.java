package obvatia.bl.scan;

import obvatia.exceptions.ServerArchipelException;

/**
 * A scan cannot be processed; the message tells the user why.
 */
public class ScanException extends ServerArchipelException {

	/**
	 * A fixed serialization version. Change it when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	public ScanException(String message) {
		super(message);
	}
}
