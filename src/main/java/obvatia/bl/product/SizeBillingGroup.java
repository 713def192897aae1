/*
 * Holds a code, a description and a standard flag for billing sizes; ProductSize and
 * SizeDefinition each point to one.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class SizeBillingGroup extends PersistentObject {

	private String code;
	private String description;
	/**
	 * False by default, so a new group is not standard until set.
	 */
	private boolean standard;

	public SizeBillingGroup(long id) {
		super(id);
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

	public boolean isStandard() {
		return standard;
	}

	public void setStandard(boolean standard) {
		this.standard = standard;
	}
}
