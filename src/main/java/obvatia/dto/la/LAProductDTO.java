/*
 * Holds a product's ID, code and description as three plain fields with getters and setters; the
 * ID is 0 and the strings are null until set.
 */
package obvatia.dto.la;

/**
 * A product on the customer's product list, for the linen assistant.
 */
public class LAProductDTO {

	private long productID;
	private String productCode;
	private String productDescription;

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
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
}
