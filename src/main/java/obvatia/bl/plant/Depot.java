/*
 * A persistent depot that holds only a code beside its inherited id.
 */
package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

public class Depot extends PersistentObject {
	private String code;

	public Depot() {
	}

	public Depot(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
