/*
 * Holds one user group's settings as plain fields, each with a getter and a setter, and no other
 * logic: nothing is computed, checked or kept consistent between fields. A new instance starts
 * with every flag false, every byte 0 and the three strings null until their setters run. The id
 * comes from PersistentObject through the constructor that takes a long.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A group of system users with the rights and settings they share, table USERGROUP.
 */
public class UserGroup extends PersistentObject {

	/**
	 * Stored as given; the class neither trims the name nor rejects null or a name that another
	 * group already uses.
	 */
	private String groupName;
	private String description;
	/**
	 * A new group starts inactive because boolean fields default to false, so a caller creating a
	 * group must set this explicitly.
	 */
	private boolean active;
	private String remark;
	private boolean singleTask;
	private boolean contactManagerActive;
	private boolean enableLeaseBuyBack;
	private boolean allowChngCustPaymentTerm;
	/**
	 * The four dashboard fields are byte codes, each defaulting to 0; the setters accept any value
	 * from -128 to 127 without checking it against a known set.
	 */
	private byte dashboard;
	private byte dashboardWearer;
	private byte dashboardClient;
	private byte dashboardDepartment;
	private boolean authRightsContract;
	private boolean authRightsPricelist;
	/**
	 * The password fields are independent: setting passwordRequired to false leaves
	 * passwordComplexity and minPasswordLength as they were, and setting a length does not turn
	 * passwordRequired on.
	 */
	private boolean passwordRequired;
	private boolean multipleLoginAllowed;
	private boolean passwordChangeAllowed;
	/**
	 * Password complexity and minimum length are bytes too, so the largest length that fits is
	 * 127. A caller converting from an int must check the range first, because a cast such as
	 * (byte) 200 wraps to -56.
	 */
	private byte passwordComplexity;
	private byte minPasswordLength;
	private boolean invoicedTillDate;
	/**
	 * Both flags start false and each is set on its own, so disabling export leaves the print flag
	 * as it was.
	 */
	private boolean disableExportTable;
	private boolean disablePrintTable;
	private boolean settlementAdjustments;
	private boolean fullAccessSterilizationRuns;

	/**
	 * Takes no id; whatever PersistentObject's no-argument constructor sets applies.
	 */
	public UserGroup() {
		super();
	}

	/**
	 * Passes the given id to PersistentObject; every other field keeps its default until set.
	 */
	public UserGroup(long id) {
		super(id);
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public boolean isSingleTask() {
		return singleTask;
	}

	public void setSingleTask(boolean singleTask) {
		this.singleTask = singleTask;
	}

	public boolean isContactManagerActive() {
		return contactManagerActive;
	}

	public void setContactManagerActive(boolean contactManagerActive) {
		this.contactManagerActive = contactManagerActive;
	}

	public boolean isEnableLeaseBuyBack() {
		return enableLeaseBuyBack;
	}

	public void setEnableLeaseBuyBack(boolean enableLeaseBuyBack) {
		this.enableLeaseBuyBack = enableLeaseBuyBack;
	}

	public boolean isAllowChngCustPaymentTerm() {
		return allowChngCustPaymentTerm;
	}

	public void setAllowChngCustPaymentTerm(boolean allowChngCustPaymentTerm) {
		this.allowChngCustPaymentTerm = allowChngCustPaymentTerm;
	}

	public byte getDashboard() {
		return dashboard;
	}

	public void setDashboard(byte dashboard) {
		this.dashboard = dashboard;
	}

	public byte getDashboardWearer() {
		return dashboardWearer;
	}

	public void setDashboardWearer(byte dashboardWearer) {
		this.dashboardWearer = dashboardWearer;
	}

	public byte getDashboardClient() {
		return dashboardClient;
	}

	public void setDashboardClient(byte dashboardClient) {
		this.dashboardClient = dashboardClient;
	}

	public byte getDashboardDepartment() {
		return dashboardDepartment;
	}

	public void setDashboardDepartment(byte dashboardDepartment) {
		this.dashboardDepartment = dashboardDepartment;
	}

	public boolean isAuthRightsContract() {
		return authRightsContract;
	}

	public void setAuthRightsContract(boolean authRightsContract) {
		this.authRightsContract = authRightsContract;
	}

	public boolean isAuthRightsPricelist() {
		return authRightsPricelist;
	}

	public void setAuthRightsPricelist(boolean authRightsPricelist) {
		this.authRightsPricelist = authRightsPricelist;
	}

	public boolean isPasswordRequired() {
		return passwordRequired;
	}

	public void setPasswordRequired(boolean passwordRequired) {
		this.passwordRequired = passwordRequired;
	}

	public boolean isMultipleLoginAllowed() {
		return multipleLoginAllowed;
	}

	public void setMultipleLoginAllowed(boolean multipleLoginAllowed) {
		this.multipleLoginAllowed = multipleLoginAllowed;
	}

	public boolean isPasswordChangeAllowed() {
		return passwordChangeAllowed;
	}

	public void setPasswordChangeAllowed(boolean passwordChangeAllowed) {
		this.passwordChangeAllowed = passwordChangeAllowed;
	}

	public byte getPasswordComplexity() {
		return passwordComplexity;
	}

	public void setPasswordComplexity(byte passwordComplexity) {
		this.passwordComplexity = passwordComplexity;
	}

	public byte getMinPasswordLength() {
		return minPasswordLength;
	}

	/**
	 * Stores the byte unchanged, so 0 or a negative value is accepted.
	 */
	public void setMinPasswordLength(byte minPasswordLength) {
		this.minPasswordLength = minPasswordLength;
	}

	public boolean isInvoicedTillDate() {
		return invoicedTillDate;
	}

	public void setInvoicedTillDate(boolean invoicedTillDate) {
		this.invoicedTillDate = invoicedTillDate;
	}

	public boolean isDisableExportTable() {
		return disableExportTable;
	}

	public void setDisableExportTable(boolean disableExportTable) {
		this.disableExportTable = disableExportTable;
	}

	public boolean isDisablePrintTable() {
		return disablePrintTable;
	}

	public void setDisablePrintTable(boolean disablePrintTable) {
		this.disablePrintTable = disablePrintTable;
	}

	public boolean isSettlementAdjustments() {
		return settlementAdjustments;
	}

	public void setSettlementAdjustments(boolean settlementAdjustments) {
		this.settlementAdjustments = settlementAdjustments;
	}

	public boolean isFullAccessSterilizationRuns() {
		return fullAccessSterilizationRuns;
	}

	public void setFullAccessSterilizationRuns(boolean fullAccessSterilizationRuns) {
		this.fullAccessSterilizationRuns = fullAccessSterilizationRuns;
	}
}
