package obvatia.dto.si;

/**
 * A customer's item read by its tag in the serial item tag app. Error codes: "OK", "998" app
 * version not compatible, "SI001" unknown item, "SI002" item of a customer the web user does not
 * work for, "-999".
 */
public class SIClientItemDTO {

	/**
	 * Null until set; the codes are listed in the class comment. Read the item fields only after
	 * "OK".
	 */
	private String errorCode;
	private String idCode;
	private String productCode;
	private String productDescription;
	private String sizeCode;
	private long customerNumber;
	private String customerName;
	/**
	 * Reads 0 when never set, the same as an item with no washes.
	 */
	private int washesTotal;
	/**
	 * A plain long, not a date type. Its unit and epoch come from whoever fills it, and an unset
	 * value reads 0.
	 */
	private long lastScanDate;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getIdCode() {
		return idCode;
	}

	public void setIdCode(String idCode) {
		this.idCode = idCode;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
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

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public int getWashesTotal() {
		return washesTotal;
	}

	public void setWashesTotal(int washesTotal) {
		this.washesTotal = washesTotal;
	}

	public long getLastScanDate() {
		return lastScanDate;
	}

	public void setLastScanDate(long lastScanDate) {
		this.lastScanDate = lastScanDate;
	}
}
