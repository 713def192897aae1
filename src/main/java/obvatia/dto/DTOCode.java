package obvatia.dto;

import java.io.Serializable;

/**
 * ID, code and description of an object, carried without the object itself.
 */
public class DTOCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String code;
	private String description;

	/**
	 * There are no setters, so ID, code and description are fixed once constructed.
	 */
	public DTOCode(long id, String code, String description) {
		this.id = id;
		this.code = code;
		this.description = description;
	}

	public long getID() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
