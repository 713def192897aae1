package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * A modification that can be made to a garment.
 */
public class Modification extends PersistentObjectDesc {

	/**
	 * code starts null with either constructor.
	 */
	private String code;

	public Modification() {
	}

	public Modification(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
