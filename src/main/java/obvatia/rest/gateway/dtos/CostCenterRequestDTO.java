/*
 * Request object extending GatewayRequestDTO that carries a cost center's code, description and
 * poNumber as Strings, stored unchanged.
 */
package obvatia.rest.gateway.dtos;

/**
 * Cost center to add or change for a customer.
 */
public class CostCenterRequestDTO extends GatewayRequestDTO {

	private String code;
	private String description;
	/**
	 * Held as a String, so leading zeros or letters are kept as sent.
	 */
	private String poNumber;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPoNumber() {
		return poNumber;
	}

	public void setPoNumber(String poNumber) {
		this.poNumber = poNumber;
	}
}
