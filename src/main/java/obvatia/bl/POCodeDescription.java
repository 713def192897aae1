package obvatia.bl;

import java.io.Serializable;

/**
 * The code and description of a persistent object, read without loading the object itself.
 */
public class POCodeDescription implements Serializable {
	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	/**
	 * Set only here, with no setters, so the values stay as constructed.
	 */
	public POCodeDescription(String code, String description) {
		this.code = code;
		this.description = description;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
