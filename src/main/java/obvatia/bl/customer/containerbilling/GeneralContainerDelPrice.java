/*
 * A container type's delivery price in a general price list;
 * ContainerPricesProcessing.getCurrentContainerPrices falls back to it, tagged as the delivery
 * charge, when a bill has no delivery price of its own.
 */
package obvatia.bl.customer.containerbilling;

import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.delivery.ContainerType;

import java.sql.Date;

public class GeneralContainerDelPrice extends GeneralContainerPrice {

	/**
	 * A non-null list here makes createCustomerContainerPrices skip this price, so a fallback
	 * general price is not written into the bill's own price rows.
	 */
	private GeneralPriceList generalPriceList;
	private ContainerType containerType;
	private double price;
	private Date startDate;
	private boolean lastActiveDefinedPrice;
	private int priority;
	private Date endDate;

	/**
	 * The only constructor, so an ID must always be given.
	 */
	public GeneralContainerDelPrice(long id) {
		super(id);
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public ContainerType getContainerType() {
		return containerType;
	}

	public void setContainerType(ContainerType containerType) {
		this.containerType = containerType;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public void setLastActiveDefinedPrice(boolean lastActiveDefinedPrice) {
		this.lastActiveDefinedPrice = lastActiveDefinedPrice;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}
}
