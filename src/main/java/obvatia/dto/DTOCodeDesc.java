/*
 * Holds an object's code beside the ID and descriptions it inherits; the constructors differ in
 * which of ID, code and description they fill.
 */
package obvatia.dto;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

/**
 * ID, code and description of an object, carried without the object itself.
 */
public class DTOCodeDesc extends PersistentObjectDesc {

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public DTOCodeDesc(long id) {
		super(id);
	}

	public DTOCodeDesc(String code) {
		// Only the code is given, so the ID is set to -1.
		super(-1);
		this.code = code;
	}

	public DTOCodeDesc(long id, String code, DescriptionObject description) {
		super(id);
		this.code = code;
		// A null description adds nothing.
		if (description != null) {
			addDescription(description);
		}
	}
}
