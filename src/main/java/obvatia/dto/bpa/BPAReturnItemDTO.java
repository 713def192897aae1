package obvatia.dto.bpa;

/**
 * A product (and size) in a stock location with the number of its mats there.
 */
public class BPAReturnItemDTO {

	/**
	 * Products are named by code here, not by ID as in the packing lines.
	 */
	private String productCode;
	private String sizeCode;
	/**
	 * This is the count of mats of this product and size in the location.
	 */
	private int quantity;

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

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
