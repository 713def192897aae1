package obvatia.dto.la;

/**
 * The unique items of a product at the customer: how many, their ID codes (comma separated) and,
 * for the stock rotation, the oldest last scan (yyyyMMdd, 0 when not asked or never scanned).
 */
public class LAUniqueItemDTO {

	private String productCode;
	private String productDescription;
	/**
	 * Set separately from the code string. Nothing here ties it to the number of comma-separated
	 * codes in uniqueItems.
	 */
	private int quantity;
	private String uniqueItems;
	/**
	 * Stored as yyyyMMdd digits, so the smallest nonzero value is the oldest. Skip 0 when
	 * comparing, as it means no date.
	 */
	private long oldestLastScanDate;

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

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getUniqueItems() {
		return uniqueItems;
	}

	public void setUniqueItems(String uniqueItems) {
		this.uniqueItems = uniqueItems;
	}

	public long getOldestLastScanDate() {
		return oldestLastScanDate;
	}

	public void setOldestLastScanDate(long oldestLastScanDate) {
		this.oldestLastScanDate = oldestLastScanDate;
	}
}
