/*
 * Holds a department number and a close status string on top of the GatewayRequestDTO fields. The
 * Long department number stays null when unset.
 */
package obvatia.rest.gateway.dtos;

/**
 * The Non Business Day Type
 *
 */
public class NonBusinessDayTypeDTO extends GatewayRequestDTO {

    private Long departmentNumber;
    private String closeStatus;

    public Long getDepartmentNumber() {
	return departmentNumber;
    }

    public void setDepartmentNumber(Long departmentNumber) {
	this.departmentNumber = departmentNumber;
    }

    public String getCloseStatus() {
	return closeStatus;
    }

    public void setCloseStatus(String closeStatus) {
	this.closeStatus = closeStatus;
    }
}
