/*
 * Names one product and one finishing method by their codes, and the two codes together pick what
 * is meant. The class does not extend GatewayRequestDTO, and both codes may be null.
 */
package obvatia.rest.gateway.dtos;

/**
 * The finishing method to remove from a product.
 */
public class DeleteProductFinMethodDTO {

	private String productCode;
	private String finishingMethodCode;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}
}
