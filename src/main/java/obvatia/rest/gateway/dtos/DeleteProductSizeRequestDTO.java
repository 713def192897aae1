/*
 * Names a product code and a size code, and the two together pick one size. Both are plain Strings
 * and can be null.
 */
package obvatia.rest.gateway.dtos;

/**
 * The size to remove from a product.
 */
public class DeleteProductSizeRequestDTO {

	private String productCode;
	private String sizeCode;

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
}
