/*
 * Serializable core identity of a department, carried by DepartmentInfoResponseDTO as mainInfo:
 * customerNumber, departmentNumber, description, legacyCode and an active flag.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

public class DepartmentMainInfo implements Serializable {

    /**
     * Both numbers are primitive longs, so a number that was never set reads 0 instead of null.
     */
    private long customerNumber;
    private long departmentNumber;
    private String description;
    private String legacyCode;
    /**
     * active defaults to false, so an instance whose flag was never set reads as inactive.
     */
    private boolean active;

    public long getCustomerNumber() {
        return customerNumber;
    }

    public void setCustomerNumber(long customerNumber) {
        this.customerNumber = customerNumber;
    }

    public long getDepartmentNumber() {
        return departmentNumber;
    }

    public void setDepartmentNumber(long departmentNumber) {
        this.departmentNumber = departmentNumber;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLegacyCode() {
        return legacyCode;
    }

    public void setLegacyCode(String legacyCode) {
        this.legacyCode = legacyCode;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
