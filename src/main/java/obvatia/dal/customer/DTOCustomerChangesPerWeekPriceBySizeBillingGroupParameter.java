/*
 * Holds the inputs of a search for a customer's rent price by number of changes per week:
 * customer, product, size definition and finishing method IDs, a reference date, a rent type, a
 * number of changes and six boolean options. It is a plain mutable holder with one setter and one
 * getter per field and does no checking or logic of its own, so whatever reads it decides what
 * each value means.
 */
package obvatia.dal.customer;

import java.sql.Date;

/**
 * What a search for the customer rent price of a number of changes per week looks for.
 */
public class DTOCustomerChangesPerWeekPriceBySizeBillingGroupParameter {

	/**
	 * The four IDs start at 0 until set, and the setters accept any value, so a reader cannot tell
	 * an unset ID from an explicit 0.
	 */
	private long customerID;
	private long productID;
	private long sizeDefinitionID;
	private long finishingMethodID;
	/**
	 * Kept as the same java.sql.Date reference the caller passed, not a copy; null until setDate
	 * is called.
	 */
	private Date date;
	/**
	 * All six flags start false and change only through their setters.
	 */
	private boolean findBestFitPriceForGivenNoOfChanges;
	private boolean useSysSettingSetPricePerChange;
	private boolean searchPriorTo;
	private boolean orderStartDateDesc;
	private boolean exactMatchStartDate;
	private boolean searchAny;
	/**
	 * Both ints start at 0, and their setters take any value, negatives included.
	 */
	private int typeOfRent;
	private int noOfChanges;

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}

	public void setProductID(long productID) {
		this.productID = productID;
	}

	public void setSizeDefinitionID(long sizeDefinitionID) {
		this.sizeDefinitionID = sizeDefinitionID;
	}

	public void setFinishingMethodID(long finishingMethodID) {
		this.finishingMethodID = finishingMethodID;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setFindBestFitPriceForGivenNoOfChanges(boolean findBestFitPriceForGivenNoOfChanges) {
		this.findBestFitPriceForGivenNoOfChanges = findBestFitPriceForGivenNoOfChanges;
	}

	public void setUseSysSettingSetPricePerChange(boolean useSysSettingSetPricePerChange) {
		this.useSysSettingSetPricePerChange = useSysSettingSetPricePerChange;
	}

	public void setSearchPriorTo(boolean searchPriorTo) {
		this.searchPriorTo = searchPriorTo;
	}

	public void setOrderStartDateDesc(boolean orderStartDateDesc) {
		this.orderStartDateDesc = orderStartDateDesc;
	}

	public void setExactMatchStartDate(boolean exactMatchStartDate) {
		this.exactMatchStartDate = exactMatchStartDate;
	}

	public void setSearchAny(boolean searchAny) {
		this.searchAny = searchAny;
	}

	public long getCustomerID() {
		return customerID;
	}

	public long getProductID() {
		return productID;
	}

	public long getSizeDefinitionID() {
		return sizeDefinitionID;
	}

	public long getFinishingMethodID() {
		return finishingMethodID;
	}

	public Date getDate() {
		return date;
	}

	public boolean isFindBestFitPriceForGivenNoOfChanges() {
		return findBestFitPriceForGivenNoOfChanges;
	}

	public boolean isUseSysSettingSetPricePerChange() {
		return useSysSettingSetPricePerChange;
	}

	public boolean isSearchPriorTo() {
		return searchPriorTo;
	}

	public boolean isOrderStartDateDesc() {
		return orderStartDateDesc;
	}

	public boolean isExactMatchStartDate() {
		return exactMatchStartDate;
	}

	public boolean isSearchAny() {
		return searchAny;
	}

	public int getTypeOfRent() {
		return typeOfRent;
	}

	public void setTypeOfRent(int typeOfRent) {
		this.typeOfRent = typeOfRent;
	}

	public int getNoOfChanges() {
		return noOfChanges;
	}

	public void setNoOfChanges(int noOfChanges) {
		this.noOfChanges = noOfChanges;
	}
}
