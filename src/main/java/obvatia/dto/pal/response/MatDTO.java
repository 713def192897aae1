/*
 * Describes one mat as flat fields with direct getters and setters, combining the unique item's
 * IDs, its product and its customer, so a carry unit's mat list can be shown without further
 * lookups.
 */
package obvatia.dto.pal.response;

/**
 * A mat on a carry unit: the unique item with its product and customer (none for a stock mat).
 */
public class MatDTO {

	private long uniqueItemID;
	private String idCode;
	private String productCode;
	private String productDescription;
	/**
	 * Stays 0, and the name stays null, when no customer was filled in, so callers should test it
	 * before showing a customer.
	 */
	private long customerNumber;
	private String customerName;

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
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
}
