package obvatia.rest.gateway.dtos;

/**
 * The wearer employments to list: those of the customer, of one wearer or of one department.
 */
public class WearerEmploymentInfoRequestDTO extends GatewayRequestDTO {

	/**
	 * Boxed so null can leave this filter out; the department number works the same way.
	 */
	private Long wearerNumber;
	private Long departmentNumber;

	public Long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(Long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public Long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(Long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}
}
