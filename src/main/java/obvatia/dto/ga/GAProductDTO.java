/*
 * Product entry with its ID, code and description, all set through setters. Unlike ECAProductDTO,
 * it carries no size or finishing method.
 */
package obvatia.dto.ga;

/**
 * A product on a customer's product list, for the garment assistant.
 */
public class GAProductDTO {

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
