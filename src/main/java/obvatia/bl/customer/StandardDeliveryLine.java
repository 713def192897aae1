/*
 * Holds one line of a standard delivery: links to its standard delivery, to a product list entry
 * per distribution point or per customer, to a delivery scheme and a season, an active period,
 * detail values, renewal data and the per-day amounts. The getter comments give detailsSet and a
 * null amounts list a meaning for storage; the class itself only stores and returns the values
 * without acting on them.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import java.sql.Date;
import java.util.List;

public class StandardDeliveryLine extends PersistentObject {

	private StandardDelivery standardDelivery;
	/**
	 * The class sets no rule between this reference and the per-customer one below; either, both
	 * or neither may be null.
	 */
	private ProductListPerDistributionPoint productListPerDistrPoint;
	private ProductListPerCustomer productListPerCustomer;
	private DeliveryScheme deliveryScheme;
	private Season season;
	/**
	 * No check that dateActive comes before dateInactive; either date may stay null.
	 */
	private Date dateActive;
	private Date dateInactive;
	private boolean detailsSet;
	private String location;
	private String remarkForPackingInstructions;
	/**
	 * The quantities here are plain ints, accepted as given, including zero and negative values.
	 */
	private int fixedRentQuantity;
	private int qtyFreeOfCharge;
	private int freeQtyFrequency;
	private boolean averageBasedStandard;
	/**
	 * The renewal flag and the two renewal dates are independent fields; setting the flag does not
	 * fill or clear the dates.
	 */
	private boolean renewal;
	private Date renewalStartDate;
	private Date renewalEndDate;
	private List<StandardDeliveryAmount> amounts;

	/**
	 * Leaves all fields at defaults: references, dates and amounts null, numbers 0, flags false.
	 */
	public StandardDeliveryLine() {
		super();
	}

	public StandardDeliveryLine(long id) {
		super(id);
	}

	public StandardDelivery getStandardDelivery() {
		return standardDelivery;
	}

	public void setStandardDelivery(StandardDelivery standardDelivery) {
		this.standardDelivery = standardDelivery;
	}

	public ProductListPerDistributionPoint getProductListPerDistrPoint() {
		return productListPerDistrPoint;
	}

	public void setProductListPerDistrPoint(ProductListPerDistributionPoint productListPerDistrPoint) {
		this.productListPerDistrPoint = productListPerDistrPoint;
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public DeliveryScheme getDeliveryScheme() {
		return deliveryScheme;
	}

	public void setDeliveryScheme(DeliveryScheme deliveryScheme) {
		this.deliveryScheme = deliveryScheme;
	}

	public Season getSeason() {
		return season;
	}

	public void setSeason(Season season) {
		this.season = season;
	}

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInactive() {
		return dateInactive;
	}

	public void setDateInactive(Date dateInactive) {
		this.dateInactive = dateInactive;
	}

	/**
	 * Whether the line carries its values besides the keys and dates (location, remark, free
	 * quantities, renewal) to be stored with it.
	 */
	public boolean isDetailsSet() {
		return detailsSet;
	}

	/**
	 * Records only the flag; it does not fill or clear location, remark, free quantities or
	 * renewal, so callers set those separately.
	 */
	public void setDetailsSet(boolean detailsSet) {
		this.detailsSet = detailsSet;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getRemarkForPackingInstructions() {
		return remarkForPackingInstructions;
	}

	public void setRemarkForPackingInstructions(String remarkForPackingInstructions) {
		this.remarkForPackingInstructions = remarkForPackingInstructions;
	}

	public int getFixedRentQuantity() {
		return fixedRentQuantity;
	}

	public void setFixedRentQuantity(int fixedRentQuantity) {
		this.fixedRentQuantity = fixedRentQuantity;
	}

	public int getQtyFreeOfCharge() {
		return qtyFreeOfCharge;
	}

	public void setQtyFreeOfCharge(int qtyFreeOfCharge) {
		this.qtyFreeOfCharge = qtyFreeOfCharge;
	}

	public int getFreeQtyFrequency() {
		return freeQtyFrequency;
	}

	public void setFreeQtyFrequency(int freeQtyFrequency) {
		this.freeQtyFrequency = freeQtyFrequency;
	}

	public boolean isAverageBasedStandard() {
		return averageBasedStandard;
	}

	public void setAverageBasedStandard(boolean averageBasedStandard) {
		this.averageBasedStandard = averageBasedStandard;
	}

	public boolean isRenewal() {
		return renewal;
	}

	public void setRenewal(boolean renewal) {
		this.renewal = renewal;
	}

	public Date getRenewalStartDate() {
		return renewalStartDate;
	}

	public void setRenewalStartDate(Date renewalStartDate) {
		this.renewalStartDate = renewalStartDate;
	}

	public Date getRenewalEndDate() {
		return renewalEndDate;
	}

	public void setRenewalEndDate(Date renewalEndDate) {
		this.renewalEndDate = renewalEndDate;
	}

	/**
	 * The standard amounts per day to store with the line; null keeps the stored ones.
	 */
	public List<StandardDeliveryAmount> getAmounts() {
		return amounts;
	}

	/**
	 * Keeps the list reference as given; null and an empty list are different states, since only
	 * null is described as keeping the stored amounts.
	 */
	public void setAmounts(List<StandardDeliveryAmount> amounts) {
		this.amounts = amounts;
	}
}
