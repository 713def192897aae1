/*
 * Bundles a distribution point with the delivery point, department and customer it belongs to,
 * holding the business objects themselves rather than their IDs.
 */
package obvatia.dto.ors;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.DistributionPoint;

/**
 * A distribution point with open clean counts for a cleanroom batch and delivery date, with its
 * delivery point, department and customer.
 */
public class DTOCleanCountsForPackingNote {
	/**
	 * All four start null, and the class does not check that they belong together, so whoever
	 * fills it must keep them consistent.
	 */
	private DistributionPoint distributionPoint;
	private DeliveryPoint deliveryPoint;
	private Department department;
	private Customer customer;

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
	}

	public DeliveryPoint getDeliveryPoint() {
		return deliveryPoint;
	}

	public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
		this.deliveryPoint = deliveryPoint;
	}

	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
}
