/*
 * Plain pair of a district code and a description with no superclass. Both Strings are stored and
 * returned unchanged.
 */
package obvatia.rest.gateway.dtos;

public class DistrictDTO {

	private String code;
	private String description;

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
}
