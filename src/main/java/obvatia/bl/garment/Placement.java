package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

/**
 * A place on a garment where an emblem is attached.
 */
public class Placement extends PersistentObjectDesc {

	/**
	 * The code of the placement, kept next to the description it inherits.
	 */
	private String code;

	public Placement() {
	}

	public Placement(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
