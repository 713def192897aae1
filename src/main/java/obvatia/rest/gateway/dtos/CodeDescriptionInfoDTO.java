/*
 * Serializable pair of a code and a description. Both Strings are stored as given, either may be
 * null, and nothing checks that they belong together.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * A code with its description in the requested language.
 */
public class CodeDescriptionInfoDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
