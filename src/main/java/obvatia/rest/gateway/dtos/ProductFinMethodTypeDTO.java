/*
 * Plain bean with a finishing method code, description, expiration day count and active flag, and
 * no logic.
 */
package obvatia.rest.gateway.dtos;

/**
 * A finishing method of a product.
 */
public class ProductFinMethodTypeDTO {

	private String code;
	private String description;
	/**
	 * Boxed Integer, so the day count can be null as well as 0. These are two different states for
	 * readers to handle.
	 */
	private Integer expirationDays;
	private Boolean active;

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

	public Integer getExpirationDays() {
		return expirationDays;
	}

	public void setExpirationDays(Integer expirationDays) {
		this.expirationDays = expirationDays;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}
}
