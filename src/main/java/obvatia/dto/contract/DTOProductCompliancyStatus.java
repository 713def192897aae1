/*
 * Reports the compliancy of one contract line, identified by its plpcID and by product, size and
 * finishing method codes, along with the two checks behind it. The three flags are set
 * independently by the caller. compliant is not computed from weeklyUsageSet and
 * standardDeliveryActive here, so setting one flag leaves the others unchanged.
 */
package obvatia.dto.contract;

/**
 * Whether a billing method 6 contract line of a customer is compliant: it has a weekly usage and
 * an active standard delivery.
 */
public class DTOProductCompliancyStatus {

	private long plpcID;
	private String productCode;
	private String sizeCode;
	private String finishingMethodCode;
	private boolean weeklyUsageSet;
	private boolean standardDeliveryActive;
	/**
	 * All three booleans default to false, so a line whose checks were never set reads as not
	 * compliant.
	 */
	private boolean compliant;

	public long getPlpcID() {
		return plpcID;
	}

	public void setPlpcID(long plpcID) {
		this.plpcID = plpcID;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public boolean isWeeklyUsageSet() {
		return weeklyUsageSet;
	}

	public void setWeeklyUsageSet(boolean weeklyUsageSet) {
		this.weeklyUsageSet = weeklyUsageSet;
	}

	public boolean isStandardDeliveryActive() {
		return standardDeliveryActive;
	}

	public void setStandardDeliveryActive(boolean standardDeliveryActive) {
		this.standardDeliveryActive = standardDeliveryActive;
	}

	public boolean isCompliant() {
		return compliant;
	}

	public void setCompliant(boolean compliant) {
		this.compliant = compliant;
	}
}
