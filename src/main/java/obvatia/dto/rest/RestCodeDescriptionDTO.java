/*
 * A generic ID, code and description triple, used for the repair types, business units and
 * workstations in the answers.
 */
package obvatia.dto.rest;

/**
 * ID, code and description of an object a web app selects.
 */
public class RestCodeDescriptionDTO {

	private long id;
	private String code;
	private String description;

	/**
	 * Leaves id at 0 and code and description at null, to be filled by the setters.
	 */
	public RestCodeDescriptionDTO() {
	}

	/**
	 * Sets all three fields at once, in the order id, code, description.
	 */
	public RestCodeDescriptionDTO(long id, String code, String description) {
		this.id = id;
		this.code = code;
		this.description = description;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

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
