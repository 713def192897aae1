/*
 * Links a customer ID to a container type ID with a maximum theoretical weight, typed for the
 * business CustomerContainerType via PersistentResource. All three fields start at 0.
 */
package obvatia.rest.client.entities;

import obvatia.bl.customer.CustomerContainerType;

public class CustomerContainerTypeResource extends PersistentResource<CustomerContainerType> {

    private long customerID;

    private long containerTypeID;    

    /**
     * A double with no bound; negative or zero values are stored as given.
     */
    private double maxTheoreticalWeight;  

    public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getContainerTypeID() {
		return containerTypeID;
	}

	public void setContainerTypeID(long containerTypeID) {
		this.containerTypeID = containerTypeID;
	}

	public double getMaxTheoreticalWeight() {
		return maxTheoreticalWeight;
	}

	public void setMaxTheoreticalWeight(double maxTheoreticalWeight) {
		this.maxTheoreticalWeight = maxTheoreticalWeight;
	}
}
