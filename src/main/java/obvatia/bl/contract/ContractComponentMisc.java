/*
 * Collects miscellaneous contract component settings: a customer-related int code, soil count and
 * internet ordering flags, an automatic soil percentage and an access template. Each accessor
 * reads or writes its field directly with no validation, so a new instance holds 0, false, 0.0 and
 * null.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;
import obvatia.bl.mobile.MAATemplateHeader;

public class ContractComponentMisc extends PersistentObject {

	private int customerRelated;
	private boolean soilCount;
	private boolean internetOrdering;
	/**
	 * Any double is accepted, including negative values; the setter does no range check.
	 */
	private double autoSoilPercentage;
	/**
	 * Null until set; getAccessTemplate returns the stored reference itself.
	 */
	private MAATemplateHeader accessTemplate;

	public ContractComponentMisc(long id) {
		super(id);
	}

	public int getCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(int customerRelated) {
		this.customerRelated = customerRelated;
	}

	public boolean isSoilCount() {
		return soilCount;
	}

	public void setSoilCount(boolean soilCount) {
		this.soilCount = soilCount;
	}

	public boolean isInternetOrdering() {
		return internetOrdering;
	}

	public void setInternetOrdering(boolean internetOrdering) {
		this.internetOrdering = internetOrdering;
	}

	public double getAutoSoilPercentage() {
		return autoSoilPercentage;
	}

	public void setAutoSoilPercentage(double autoSoilPercentage) {
		this.autoSoilPercentage = autoSoilPercentage;
	}

	public MAATemplateHeader getAccessTemplate() {
		return accessTemplate;
	}

	public void setAccessTemplate(MAATemplateHeader accessTemplate) {
		this.accessTemplate = accessTemplate;
	}
}
