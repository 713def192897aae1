package obvatia.rest.gateway.dtos;

/**
 * A size to add to a product.
 */
public class AddProductSizeDTO extends ProductSizeTypeDTO {

	/**
	 * Code of the product that the inherited size fields are added to.
	 */
	private String productCode;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
}
