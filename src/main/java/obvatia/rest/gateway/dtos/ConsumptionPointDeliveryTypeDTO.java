/*
 * Department and distribution point pair that names a consumption point;
 * CPLStandardDeliveryTypeDTO nests it.
 */
package obvatia.rest.gateway.dtos;

public class ConsumptionPointDeliveryTypeDTO extends GatewayRequestDTO {
    
    /**
     * Primitive longs read as 0 when unset, never null, so an absent value can't be told apart
     * from an explicit zero.
     */
    private long departmentNumber;
    private long distributionPointNumber;

    public long getDepartmentNumber() {
        return departmentNumber;
    }

    public void setDepartmentNumber(long departmentNumber) {
        this.departmentNumber = departmentNumber;
    }

    public long getDistributionPointNumber() {
        return distributionPointNumber;
    }

    public void setDistributionPointNumber(long distributionPointNumber) {
        this.distributionPointNumber = distributionPointNumber;
    }
            
}
