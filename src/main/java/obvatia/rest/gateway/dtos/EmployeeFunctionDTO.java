/*
 * Employee function with a code, a description and a primitive active flag. The flag reads false
 * when never set, unlike the wrapper flags in the other DTOs here.
 */
package obvatia.rest.gateway.dtos;

public class EmployeeFunctionDTO {

	private String code;
	private String description;
	private boolean active;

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

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
