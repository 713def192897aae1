/*
 * Carries the figures of one customer's product line: the customer, product, size definition and
 * finishing method, the auto-soil percentage, and the old and new daily quantities with a new
 * circulating-inventory value. Only newCircInvValue can be read back through this class; every
 * other field has a setter only.
 */
package obvatia.bl.product;

public class DTOAutosoilPercentagePplc {

	/**
	 * Paired with oldDailyQuantity, so the value before and after the change travel together.
	 */
	private int newDailyQuantity;
	private long customerNumber;
	private String customerName;
	private String productCode;
	private String sizeDefinition;
	private String finishingMethod;
	/**
	 * A double, and no range is checked when it is set.
	 */
	private double autoSoilPercentage;
	private int oldDailyQuantity;
	private int newCircInvValue;

	public void setNewDailyQuantity(int newDailyQuantity) {
		this.newDailyQuantity = newDailyQuantity;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public void setSizeDefinition(String sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public void setFinishingMethod(String finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public void setAutoSoilPercentage(double autoSoilPercentage) {
		this.autoSoilPercentage = autoSoilPercentage;
	}

	public void setOldDailyQuantity(int oldDailyQuantity) {
		this.oldDailyQuantity = oldDailyQuantity;
	}

	public int getNewCircInvValue() {
		return newCircInvValue;
	}

	public void setNewCircInvValue(int newCircInvValue) {
		this.newCircInvValue = newCircInvValue;
	}
}
