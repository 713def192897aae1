package obvatia.rest.gateway.dtos;

/**
 * A finishing method to add to a product.
 */
public class AddProductFinMethodDTO extends ProductFinMethodTypeDTO {

	/**
	 * Code of the product that the inherited finishing method fields are added to.
	 */
	private String productCode;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
}
