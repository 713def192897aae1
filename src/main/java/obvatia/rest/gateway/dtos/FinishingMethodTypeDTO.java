/*
 * Finishing method with a code, a description, an active flag and a price factor, all nullable.
 */
package obvatia.rest.gateway.dtos;

public class FinishingMethodTypeDTO {

	private String code;
	private String description;
	private Boolean active;
	/**
	 * A Float, so the factor has single precision, about seven significant digits, and may be
	 * null.
	 */
	private Float priceFactor;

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

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Float getPriceFactor() {
		return priceFactor;
	}

	public void setPriceFactor(Float priceFactor) {
		this.priceFactor = priceFactor;
	}
}
