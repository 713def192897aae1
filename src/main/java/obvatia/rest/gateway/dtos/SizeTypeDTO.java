/*
 * Describes a size type by code and description plus a usage type number.
 */
package obvatia.rest.gateway.dtos;

public class SizeTypeDTO {

	private String code;
	private String description;
	/**
	 * An Integer, so an unset usage type reads null rather than 0.
	 */
	private Integer usageType;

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

	public Integer getUsageType() {
		return usageType;
	}

	public void setUsageType(Integer usageType) {
		this.usageType = usageType;
	}
}
