/*
 * Links a customer to a container type and stores a maximum theoretical weight for that pairing.
 * The class only stores these values.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.ContainerType;

public class CustomerContainerType extends PersistentObject {

	private Customer customer;
	private ContainerType containerType;
	/**
	 * A double with no unit or bound enforced here; it is 0.0 when unset.
	 */
	private double maxTheoreticalWeight;

	public CustomerContainerType() {
		super();
	}

	public CustomerContainerType(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public void setContainerType(ContainerType containerType) {
		this.containerType = containerType;
	}

	public double getMaxTheoreticalWeight() {
		return maxTheoreticalWeight;
	}

	public void setMaxTheoreticalWeight(double maxTheoreticalWeight) {
		this.maxTheoreticalWeight = maxTheoreticalWeight;
	}
}
