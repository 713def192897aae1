/*
 * Product response adding size, finishing method and product identifiers, plus nested size
 * definition and product objects, to GatewayResponseDTO.
 */
package obvatia.rest.gateway.dtos;

public class ProductResponseDTO extends GatewayResponseDTO{
	/**
	 * Primitive long ids default to 0 when never set, so 0 cannot be told apart from an unset id.
	 */
	private  long sizeDefinitionID;
	/**
	 * This object and sizeDefinitionID are set separately; nothing here keeps them matching.
	 */
	private  SizeDefinitionDTO sizeDefinition;
	
	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}
	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}
	public SizeDefinitionDTO getSizeDefinition() {
		return sizeDefinition;
	}
	public void setSizeDefinition(SizeDefinitionDTO sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
	private long finishingMethodId;
	public long getFinishingMethodId() {
		return finishingMethodId;
	}
	public void setFinishingMethodId(long finishingMethodId) {
		this.finishingMethodId = finishingMethodId;
	}
	private long productId;
	public long getProductId() {
		return productId;
	}
	public void setProductId(long productId) {
		this.productId = productId;
	}
	
	private ProductTypeDTO product;
	public ProductTypeDTO getProduct() {
		return product;
	}
	public void setProduct(ProductTypeDTO product) {
		this.product = product;
	}
	
}
