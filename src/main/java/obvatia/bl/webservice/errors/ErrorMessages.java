package obvatia.bl.webservice.errors;

import java.util.ResourceBundle;

/**
 * The catalogue of the REST error codes and their texts (resource bundle ErrorMessages). A text may
 * hold %s places for the variables the error is raised with.
 */
public final class ErrorMessages {

	private static final String BUNDLE_NAME = "ErrorMessages";

	/**
	 * Built when the class loads, so a missing ErrorMessages bundle makes getBundle throw
	 * MissingResourceException during class initialisation.
	 */
	private static final ErrorMessages INSTANCE = new ErrorMessages();

	private final ResourceBundle messages;

	private ErrorMessages() {
		messages = ResourceBundle.getBundle(BUNDLE_NAME);
	}

	public static ErrorMessages getInstance() {
		return INSTANCE;
	}

	/**
	 * The text of the code; a code that is not in the catalogue is returned as it is.
	 */
	public String getMessage(String code) {
		// Null stays null and an unknown code is its own text, so getString never throws
		// MissingResourceException here.
		if (code == null || !messages.containsKey(code)) {
			return code;
		}
		return messages.getString(code);
	}
}
