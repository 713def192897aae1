/*
 * A persistent form layout with a code and a type held as a String; the only constructor takes an
 * id.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class FormLayout extends PersistentObject {

	private String code;
	private String type;

	public FormLayout(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
