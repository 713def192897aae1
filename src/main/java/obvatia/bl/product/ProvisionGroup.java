/*
 * Carries only a code on the plain persistent base; ProductSize refers to it.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class ProvisionGroup extends PersistentObject {

	private String code;

	public ProvisionGroup(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
