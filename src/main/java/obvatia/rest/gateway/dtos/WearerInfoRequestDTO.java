package obvatia.rest.gateway.dtos;

/**
 * The wearers to list: those of the customer, one wearer or the active ones only.
 */
public class WearerInfoRequestDTO extends GatewayRequestDTO {

	/**
	 * Boxed: null asks for no single wearer.
	 */
	private Long wearerNumber;
	/**
	 * Primitive, so false, meaning all wearers, unless set.
	 */
	private boolean activeOnly;

	public Long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(Long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public boolean isActiveOnly() {
		return activeOnly;
	}

	public void setActiveOnly(boolean activeOnly) {
		this.activeOnly = activeOnly;
	}
}
