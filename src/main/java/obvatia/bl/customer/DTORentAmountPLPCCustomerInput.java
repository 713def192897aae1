/*
 * Serializable input for the rent-amount calculation of a contract line: only IDs, a date, an int
 * and flags, set one by one through setters before the object is passed on.
 */
package obvatia.bl.customer;

import java.io.Serializable;
import java.sql.Date;

/**
 * What the rent amount of a contract line is asked for: customer, product, size, finishing
 * method, distribution point (-1 for all) and date, with the options of the calculation.
 */
public class DTORentAmountPLPCCustomerInput implements Serializable {

	/**
	 * Like the other IDs below except the distribution point, 0 until set.
	 */
	private long customerID;
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	/**
	 * Starts at -1 so that leaving it unset asks for all distribution points rather than for a
	 * point with ID 0.
	 */
	private long distributionPointID = -1;
	/**
	 * Null until set; the only field without a usable default.
	 */
	private Date date;
	/**
	 * An int whose values are not defined in this class; 0 when unset.
	 */
	private int origin;
	/**
	 * These three options are false unless set.
	 */
	private boolean noLoan;
	private boolean checkSampleItem;
	private boolean calculateMaterialMaintenance;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public long getProductID() {
		return productID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public long getDistributionPointID() {
		return distributionPointID;
	}

	public void setDistributionPointID(long distributionPointID) {
		this.distributionPointID = distributionPointID;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public boolean isNoLoan() {
		return noLoan;
	}

	public void setNoLoan(boolean noLoan) {
		this.noLoan = noLoan;
	}

	public boolean isCheckSampleItem() {
		return checkSampleItem;
	}

	public void setCheckSampleItem(boolean checkSampleItem) {
		this.checkSampleItem = checkSampleItem;
	}

	public boolean isCalculateMaterialMaintenance() {
		return calculateMaterialMaintenance;
	}

	public void setCalculateMaterialMaintenance(boolean calculateMaterialMaintenance) {
		this.calculateMaterialMaintenance = calculateMaterialMaintenance;
	}
}
