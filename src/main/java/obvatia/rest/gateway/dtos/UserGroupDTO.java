/*
 * Extends the group name from UserGroupMinInfoDTO with the group's full settings: description,
 * active flag and remark, then flags and numbers for rights, password rules, three switchboards
 * and table printing and export. Every setting is a wrapper type, so a setting that was not given
 * reads null and stays distinct from false or 0. Getters hand back the stored wrapper as is and
 * setters store what they get, null included, with no check across settings.
 */
package obvatia.rest.gateway.dtos;

public class UserGroupDTO extends UserGroupMinInfoDTO {

	/**
	 * Description and remark are free text; active is a nullable Boolean like the other flags.
	 */
	private String description;
	private Boolean active;
	private String remark;
	/**
	 * Boolean rights flags; unboxing one that is null into a boolean throws NullPointerException,
	 * so readers test for null first.
	 */
	private Boolean singleTask;
	private Boolean contactManagerActive;
	private Boolean enableLeaseBuyBack;
	private Boolean allowChangeCustomerPaymentTerm;
	/**
	 * An Integer, not a Boolean, so the dashboard setting is a number whose values are not defined
	 * here.
	 */
	private Integer dashBoard;
	private Boolean authRightsContract;
	private Boolean authRightsPriceList;
	/**
	 * passWordRequired and passWordComplexity are Integers, not flags; with minPassWordLength they
	 * are stored as given, with no range check and no check against each other.
	 */
	private Integer passWordRequired;
	/**
	 * Named with a trailing Check, so its accessors are getMultipleLoginAllowedCheck and
	 * setMultipleLoginAllowedCheck.
	 */
	private Boolean multipleLoginAllowedCheck;
	private Boolean passWordChangeAllowedFromMenu;
	private Integer passWordComplexity;
	private Integer minPassWordLength;
	private Boolean noAccessInvoicedTillDate;
	/**
	 * Three switchboard settings, one each for wearers, clients and departments, held as Integers
	 * so each can be unset on its own.
	 */
	private Integer switchBoardWearers;
	private Integer switchBoardClients;
	private Integer switchBoardDepartments;
	/**
	 * The remaining settings are Boolean flags, null until set.
	 */
	private Boolean settlementAdjustments;
	private Boolean disablePrintTable;
	private Boolean disableExportTable;
	private Boolean fullAccessSterilizationRuns;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the wrapper as stored, so it may be null.
	 */
	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Boolean getSingleTask() {
		return singleTask;
	}

	public void setSingleTask(Boolean singleTask) {
		this.singleTask = singleTask;
	}

	public Boolean getContactManagerActive() {
		return contactManagerActive;
	}

	public void setContactManagerActive(Boolean contactManagerActive) {
		this.contactManagerActive = contactManagerActive;
	}

	public Boolean getEnableLeaseBuyBack() {
		return enableLeaseBuyBack;
	}

	public void setEnableLeaseBuyBack(Boolean enableLeaseBuyBack) {
		this.enableLeaseBuyBack = enableLeaseBuyBack;
	}

	public Boolean getAllowChangeCustomerPaymentTerm() {
		return allowChangeCustomerPaymentTerm;
	}

	public void setAllowChangeCustomerPaymentTerm(Boolean allowChangeCustomerPaymentTerm) {
		this.allowChangeCustomerPaymentTerm = allowChangeCustomerPaymentTerm;
	}

	public Integer getDashBoard() {
		return dashBoard;
	}

	public void setDashBoard(Integer dashBoard) {
		this.dashBoard = dashBoard;
	}

	public Boolean getAuthRightsContract() {
		return authRightsContract;
	}

	public void setAuthRightsContract(Boolean authRightsContract) {
		this.authRightsContract = authRightsContract;
	}

	public Boolean getAuthRightsPriceList() {
		return authRightsPriceList;
	}

	public void setAuthRightsPriceList(Boolean authRightsPriceList) {
		this.authRightsPriceList = authRightsPriceList;
	}

	public Integer getPassWordRequired() {
		return passWordRequired;
	}

	public void setPassWordRequired(Integer passWordRequired) {
		this.passWordRequired = passWordRequired;
	}

	public Boolean getMultipleLoginAllowedCheck() {
		return multipleLoginAllowedCheck;
	}

	public void setMultipleLoginAllowedCheck(Boolean multipleLoginAllowedCheck) {
		this.multipleLoginAllowedCheck = multipleLoginAllowedCheck;
	}

	public Boolean getPassWordChangeAllowedFromMenu() {
		return passWordChangeAllowedFromMenu;
	}

	public void setPassWordChangeAllowedFromMenu(Boolean passWordChangeAllowedFromMenu) {
		this.passWordChangeAllowedFromMenu = passWordChangeAllowedFromMenu;
	}

	public Integer getPassWordComplexity() {
		return passWordComplexity;
	}

	public void setPassWordComplexity(Integer passWordComplexity) {
		this.passWordComplexity = passWordComplexity;
	}

	public Integer getMinPassWordLength() {
		return minPassWordLength;
	}

	public void setMinPassWordLength(Integer minPassWordLength) {
		this.minPassWordLength = minPassWordLength;
	}

	public Boolean getNoAccessInvoicedTillDate() {
		return noAccessInvoicedTillDate;
	}

	public void setNoAccessInvoicedTillDate(Boolean noAccessInvoicedTillDate) {
		this.noAccessInvoicedTillDate = noAccessInvoicedTillDate;
	}

	public Integer getSwitchBoardWearers() {
		return switchBoardWearers;
	}

	public void setSwitchBoardWearers(Integer switchBoardWearers) {
		this.switchBoardWearers = switchBoardWearers;
	}

	public Integer getSwitchBoardClients() {
		return switchBoardClients;
	}

	public void setSwitchBoardClients(Integer switchBoardClients) {
		this.switchBoardClients = switchBoardClients;
	}

	public Integer getSwitchBoardDepartments() {
		return switchBoardDepartments;
	}

	public void setSwitchBoardDepartments(Integer switchBoardDepartments) {
		this.switchBoardDepartments = switchBoardDepartments;
	}

	public Boolean getSettlementAdjustments() {
		return settlementAdjustments;
	}

	public void setSettlementAdjustments(Boolean settlementAdjustments) {
		this.settlementAdjustments = settlementAdjustments;
	}

	public Boolean getDisablePrintTable() {
		return disablePrintTable;
	}

	public void setDisablePrintTable(Boolean disablePrintTable) {
		this.disablePrintTable = disablePrintTable;
	}

	public Boolean getDisableExportTable() {
		return disableExportTable;
	}

	public void setDisableExportTable(Boolean disableExportTable) {
		this.disableExportTable = disableExportTable;
	}

	public Boolean getFullAccessSterilizationRuns() {
		return fullAccessSterilizationRuns;
	}

	/**
	 * Like every setter here, stores the value without checks and accepts null.
	 */
	public void setFullAccessSterilizationRuns(Boolean fullAccessSterilizationRuns) {
		this.fullAccessSterilizationRuns = fullAccessSterilizationRuns;
	}
}
