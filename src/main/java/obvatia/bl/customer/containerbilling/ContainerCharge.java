/*
 * A persistent charge record tying one container to the ContainerBillPerCustomer it is billed
 * under, with the distribution point as a bare ID, an int charge type and the day the charge was
 * created; it only stores and returns values, with no checks.
 */
package obvatia.bl.customer.containerbilling;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Container;

import java.sql.Date;

/**
 * A charge for a container at a customer: TYPE 1 delivery, 2 return; billed by the container bill of
 * the customer.
 */
public class ContainerCharge extends PersistentObject {

	private Container container;
	private ContainerBillPerCustomer containerBillPerCustomer;
	/**
	 * Only an ID, not a DistributionPoint, matching the distributionPointID kept on the bill and
	 * on ContainerRent; 0 until set.
	 */
	private long distributionPointID;
	private int type;
	private Date chargeCreatedDate;

	public ContainerCharge() {
	}

	public ContainerCharge(long id) {
		super(id);
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public ContainerBillPerCustomer getContainerBillPerCustomer() {
		return containerBillPerCustomer;
	}

	public void setContainerBillPerCustomer(ContainerBillPerCustomer containerBillPerCustomer) {
		this.containerBillPerCustomer = containerBillPerCustomer;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Date getChargeCreatedDate() {
		return chargeCreatedDate;
	}

	public void setChargeCreatedDate(Date chargeCreatedDate) {
		this.chargeCreatedDate = chargeCreatedDate;
	}
}
