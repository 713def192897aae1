package obvatia.bl.customer.containerbilling;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.delivery.ContainerType;

import java.sql.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The billing of the containers of one type at a distribution point of a customer, from its
 * start to its end date. Its current prices are kept by charge type (1 delivery, 2 return, 3 rent
 * per day).
 */
public class ContainerBillPerCustomer extends PersistentObject {

	private Customer customer;
	private long distributionPointID;
	private ContainerType containerType;
	private Date startDate;
	private Date endDate;
	/**
	 * Keyed by charge type, at most one price per type. The map itself is never replaced, only
	 * filled.
	 */
	private final Map<Integer, GenericPrice> currentPrices = new HashMap<>();

	public ContainerBillPerCustomer() {
	}

	public ContainerBillPerCustomer(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public void setContainerType(ContainerType containerType) {
		this.containerType = containerType;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * Returns the bill's own map, so changes made through it change the bill's prices.
	 */
	public Map<Integer, GenericPrice> getCurrentPrices() {
		return currentPrices;
	}

	/**
	 * A second price for the same charge type replaces the first. A null price is kept as an
	 * entry; createCustomerContainerPrices skips it.
	 */
	public void setCurrentPrice(Integer chargeType, GenericPrice price) {
		currentPrices.put(chargeType, price);
	}
}
