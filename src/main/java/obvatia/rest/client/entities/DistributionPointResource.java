/*
 * Describes a distribution point by number and description, with nested delivery point and
 * department resources, typed for the business DistributionPoint. The nested objects stay null
 * until set.
 */
package obvatia.rest.client.entities;

import obvatia.bl.customer.DistributionPoint;

public class DistributionPointResource extends PersistentResource<DistributionPoint> {

    /**
     * A long number kept apart from the description; nothing checks that it is unique.
     */
    private long distributionPointNumber;

    private String distributionPointDesc;

    /**
     * Both nested resources are stored and returned by reference, so callers share the same
     * objects.
     */
    private DeliveryPointResource deliveryPoint;

    private DepartmentResource department;

    public long getDistributionPointNumber() {
        return this.distributionPointNumber;
    }

    public void setDistributionPointNumber(long distributionPointNumber) {
        this.distributionPointNumber = distributionPointNumber;
    }

    public String getDistributionPointDesc() {
        return this.distributionPointDesc;
    }

    public void setDistributionPointDesc(String distributionPointDesc) {
        this.distributionPointDesc = distributionPointDesc;
    }

    public DeliveryPointResource getDeliveryPoint() {
        return this.deliveryPoint;
    }

    public void setDeliveryPoint(DeliveryPointResource deliveryPoint) {
        this.deliveryPoint = deliveryPoint;
    }

    public DepartmentResource getDepartment() {
        return this.department;
    }

    public void setDepartment(DepartmentResource department) {
        this.department = department;
    }

}
