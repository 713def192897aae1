/*
 * Flat holder for one lost-and-found entry, with a getter and setter per field and no checks;
 * strings default to null and numbers to 0.
 */
package obvatia.dto.rest;

/**
 * A unique item marked lost and found: the item, its product and size, its customer and the day the mark was set.
 */
public class LostAndFoundDTO {

	/**
	 * Both identifiers are strings, and either stays null until set.
	 */
	private String primaryID;
	private String secondaryID;
	private String productCode;
	private String sizeCode;
	private long customerNumber;
	/**
	 * Both dates are held as long values rather than a date type, and the class fixes no unit, so
	 * whoever fills them and whoever reads them must agree on one; an unset date reads as 0.
	 */
	private long flagStartDate;
	private long lastScanDate;
	private String remark;

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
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

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public long getFlagStartDate() {
		return flagStartDate;
	}

	public void setFlagStartDate(long flagStartDate) {
		this.flagStartDate = flagStartDate;
	}

	public long getLastScanDate() {
		return lastScanDate;
	}

	public void setLastScanDate(long lastScanDate) {
		this.lastScanDate = lastScanDate;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
