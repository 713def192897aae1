/*
 * Lists the categories of customer information and ties each constant to a lower camel case name
 * that getCategoryName returns; for example, MASTERACCINFO gives masterAccInfo.
 */
package obvatia.rest.gateway.dtos;

public enum CustomerInfoCategories {

	MAININFO("mainInfo"),
	GENERALINFO("generalInfo"),
	ORDERINGINFO("orderingInfo"),
	WEBPORTALINFO("webPortalInfo"),
	DELIVERYINFO("deliveryInfo"),
	BILLINGINFO("billingInfo"),
	GARMENTINFO("garmentInfo"),
	SPECIALINFO("specialInfo"),
	EDIINFO("ediInfo"),
	MASTERACCINFO("masterAccInfo"),
	LOCKERMANAGEMENTINFO("lockerManagementInfo"),
	DELIVERYDAYSINFO("deliveryDaysInfo"),
	CONTAINERINFO("containerInfo");

	/**
	 * Package-private and not final; the constructor sets it once per constant, and
	 * getCategoryName reads it.
	 */
	String categoryName;

	private CustomerInfoCategories(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryName() {
		return categoryName;
	}

}
