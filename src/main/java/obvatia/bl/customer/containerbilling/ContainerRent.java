package obvatia.bl.customer.containerbilling;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Container;

import java.sql.Date;

/**
 * The rent of a container at a customer: from its delivery to its return, billed by the container
 * bill of the customer (fromPackingNote: started by a delivery, else by the start of rent for the
 * containers already on site).
 */
public class ContainerRent extends PersistentObject {

	private Container container;
	/**
	 * The bill that prices this rent; null until set.
	 */
	private ContainerBillPerCustomer containerBillPerCustomer;
	/**
	 * Kept by ID only, like on the bill and the charge.
	 */
	private long distributionPointID;
	private Date deliveryDate;
	private Date returnDate;
	/**
	 * False until set, so a rent counts as started by the start of rent rather than by a delivery.
	 */
	private boolean fromPackingNote;

	public ContainerRent() {
	}

	public ContainerRent(long id) {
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

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public Date getReturnDate() {
		return returnDate;
	}

	public void setReturnDate(Date returnDate) {
		this.returnDate = returnDate;
	}

	public boolean isFromPackingNote() {
		return fromPackingNote;
	}

	public void setFromPackingNote(boolean fromPackingNote) {
		this.fromPackingNote = fromPackingNote;
	}
}
