package obvatia.rest.gateway.dtos;

/**
 * The wearer inventories to list: those of the customer, of one wearer or product, or the active ones only.
 */
public class WearerInventoryInfoRequestDTO extends GatewayRequestDTO {

	/**
	 * Null leaves the wearer filter out; a null product code does likewise.
	 */
	private Long wearerNumber;
	private String productCode;
	/**
	 * Primitive, so false unless set.
	 */
	private boolean activeOnly;

	public Long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(Long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public boolean isActiveOnly() {
		return activeOnly;
	}

	public void setActiveOnly(boolean activeOnly) {
		this.activeOnly = activeOnly;
	}
}
