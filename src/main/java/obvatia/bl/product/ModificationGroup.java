package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

/**
 * A group of modifications (hemming, ...) that can be made to garments.
 */
public class ModificationGroup extends PersistentObjectDesc {

	/**
	 * code starts null with either constructor.
	 */
	private String code;

	public ModificationGroup() {
	}

	public ModificationGroup(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
