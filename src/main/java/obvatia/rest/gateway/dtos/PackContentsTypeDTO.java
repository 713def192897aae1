package obvatia.rest.gateway.dtos;

/**
 * A content line of the pack product.
 */
public class PackContentsTypeDTO extends PackContentsDTO {

	/**
	 * Besides the inherited contents product code, this code names the pack product the line
	 * belongs to.
	 */
	private String productCode;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
}
