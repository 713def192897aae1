/*
 * Holds one customer as a flat record of columns. It includes names, three address blocks (mail,
 * visit and invoice) plus a cover page address, contact numbers, and tax and finance-charge
 * settings. References to other records are kept as text codes or plain numbers, never as objects.
 * The class has no logic, and its setters store each value unchanged. Boxed fields (Long, Integer)
 * can be null to mark a missing column, while primitive fields read 0 or false when unset.
 * CustomerAndCoverPage keeps several of the same values as objects, for example the invoice layout
 * and the sales employees.
 */
package obvatia.bl.erp;

import obvatia.bl.PersistentObject;

import java.sql.Date;

public class Erp_I_Customer extends PersistentObject {

	/**
	 * A primitive, so it reads 0 until set, unlike the nullable customerNumber_old below.
	 */
	private long customerNumber;
	private boolean debtorExists;
	private boolean masterAccountExists;
	/**
	 * An int with no meaning assigned here, 0 until set; this and the other underscore names carry
	 * into the accessor names, such as getTransfer_status, so a rename must change both.
	 */
	private int transfer_status;
	/**
	 * A Long, so it is null when the column has no value; reading it into a long without a null
	 * check throws NullPointerException.
	 */
	private Long customerNumber_old;
	/**
	 * Text rather than a number, so it can hold leading zeros or letters that customerNumber
	 * cannot.
	 */
	private String legacyCustomerNumber;
	/**
	 * customerName, legalName, searchName and the two extra names are separate texts; none is
	 * filled from another.
	 */
	private String customerName;
	private String legalName;
	/**
	 * A primitive long, so a row without a bill-to customer reads 0 rather than null.
	 */
	private long billToCustomerNumber;
	/**
	 * The business unit as text, not the BusinessUnit object that WorkstationContainer holds.
	 */
	private String businessUnit;
	private String searchName;
	/**
	 * java.sql.Date values, so each keeps only the day; either may be null, and nothing checks
	 * that dateInactive follows dateActive.
	 */
	private Date dateActive;
	private Date dateInactive;
	private boolean active;
	/**
	 * The mail address lines, zip code, city and mailState together form one address;
	 * CustomerAndCoverPage holds the mail address as a single Address object instead.
	 */
	private String mailAddress;
	private String mailAddress2;
	private String mailZipCode;
	private String mailCity;
	/**
	 * A single country for the customer; only the cover page has a country of its own,
	 * coverPage_country.
	 */
	private String country;
	private String email;
	private String phoneNo;
	private String faxNo;
	/**
	 * These are codes, not objects: each names another record as plain text, and this class
	 * neither looks it up nor checks it.
	 */
	private String languageCode;
	private String marketSegmentCode;
	private String salesAreaCode;
	private String chainCode;
	/**
	 * A nullable Long, so null marks a row with no master account number, which is different from
	 * 0.
	 */
	private Long masterAccountNumber;
	private String remark;
	/**
	 * currencyCode and invoiceCurrencyCode are separate columns, and neither defaults to the other
	 * here.
	 */
	private String currencyCode;
	private String cocNumber;
	private String pnNumber;
	private String customerRanking;
	/**
	 * The visit address has the same four-line shape as the mail address, with visitState declared
	 * further down.
	 */
	private String visitAddress;
	private String visitAddress2;
	private String visitZipCode;
	private String visitCity;
	/**
	 * false until set, whereas CustomerAndCoverPage.fillDefaultValues starts its own taxable field
	 * at true.
	 */
	private boolean taxable;
	private String vatNumber;
	private long sendInvoiceTo;
	private String extraName1;
	private String extraName2;
	/**
	 * The invoice address lines, zip code and city; invoiceState is kept separately near the end.
	 */
	private String invoiceAddress;
	private String invoiceAddress2;
	private String invoiceZipCode;
	private String invoiceCity;
	private String paymentTermsCode;
	private Integer paymentType;
	private Long ilnNumber;
	/**
	 * The sales employees as nullable Long numbers, where CustomerAndCoverPage holds Employee
	 * objects.
	 */
	private Long salesEmployee1;
	private Long salesEmployee2;
	/**
	 * The coverPage_ fields form a separate address block with its own name, extra names, contact
	 * person and country, independent of the customer's own name and addresses.
	 */
	private String coverPage_name;
	private String coverPage_extraName1;
	private String coverPage_extraName2;
	private String coverPage_contactPerson;
	private String coverPage_country;
	private String coverPage_address;
	private String coverPage_address2;
	private String coverPage_zipCode;
	private String coverPage_city;
	/**
	 * sicCode and defaultInvBu are plain text like the other codes, and the class does not
	 * interpret them.
	 */
	private String sicCode;
	private String defaultInvBu;
	/**
	 * mailState, visitState and invoiceState belong to the three address blocks but are declared
	 * apart from them.
	 */
	private String mailState;
	private String nationalAccountCode;
	private String visitState;
	/**
	 * The state, county and city tax codes are text, while CustomerAndCoverPage holds the county
	 * and city tax authorities as CityCounty objects.
	 */
	private String stateTaxCode;
	private String countyTaxAuthorityCode;
	private String cityTaxAuthorityCode;
	private String taxExemptCode;
	/**
	 * A layout code, where CustomerAndCoverPage keeps the invoice layout as a FormLayout object.
	 */
	private String invoiceLayoutCode;
	private String invoiceState;
	private String invoiceCurrencyCode;
	/**
	 * Two int finance-charge settings, each 0 until set; no range or unit is checked here.
	 */
	private int financeChargePutOn;
	private int financeChargeDays;
	/**
	 * false until set.
	 */
	private boolean fullPaymentOnDelivery;
	private String statementLayoutcode;
	private Date statementHandlingStartDate;
	private String globalLocationNumber;

	/**
	 * The only constructor; the ID goes to PersistentObject.
	 */
	public Erp_I_Customer(long id) {
		super(id);
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public void setDebtorExists(boolean debtorExists) {
		this.debtorExists = debtorExists;
	}

	public void setMasterAccountExists(boolean masterAccountExists) {
		this.masterAccountExists = masterAccountExists;
	}

	public int getTransfer_status() {
		return transfer_status;
	}

	public void setTransfer_status(int transfer_status) {
		this.transfer_status = transfer_status;
	}

	public Long getCustomerNumber_old() {
		return customerNumber_old;
	}

	public void setCustomerNumber_old(Long customerNumber_old) {
		this.customerNumber_old = customerNumber_old;
	}

	public String getLegacyCustomerNumber() {
		return legacyCustomerNumber;
	}

	public void setLegacyCustomerNumber(String legacyCustomerNumber) {
		this.legacyCustomerNumber = legacyCustomerNumber;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getLegalName() {
		return legalName;
	}

	public void setLegalName(String legalName) {
		this.legalName = legalName;
	}

	public long getBillToCustomerNumber() {
		return billToCustomerNumber;
	}

	public void setBillToCustomerNumber(long billToCustomerNumber) {
		this.billToCustomerNumber = billToCustomerNumber;
	}

	public String getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(String businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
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

	public boolean isActive() {
		return active;
	}

	/**
	 * Sets the flag alone and leaves the active and inactive dates unchanged.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	public String getMailAddress() {
		return mailAddress;
	}

	public void setMailAddress(String mailAddress) {
		this.mailAddress = mailAddress;
	}

	public String getMailAddress2() {
		return mailAddress2;
	}

	public void setMailAddress2(String mailAddress2) {
		this.mailAddress2 = mailAddress2;
	}

	public String getMailZipCode() {
		return mailZipCode;
	}

	public void setMailZipCode(String mailZipCode) {
		this.mailZipCode = mailZipCode;
	}

	public String getMailCity() {
		return mailCity;
	}

	public void setMailCity(String mailCity) {
		this.mailCity = mailCity;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getFaxNo() {
		return faxNo;
	}

	public void setFaxNo(String faxNo) {
		this.faxNo = faxNo;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public String getMarketSegmentCode() {
		return marketSegmentCode;
	}

	public void setMarketSegmentCode(String marketSegmentCode) {
		this.marketSegmentCode = marketSegmentCode;
	}

	public String getSalesAreaCode() {
		return salesAreaCode;
	}

	public void setSalesAreaCode(String salesAreaCode) {
		this.salesAreaCode = salesAreaCode;
	}

	public String getChainCode() {
		return chainCode;
	}

	public void setChainCode(String chainCode) {
		this.chainCode = chainCode;
	}

	public Long getMasterAccountNumber() {
		return masterAccountNumber;
	}

	public void setMasterAccountNumber(Long masterAccountNumber) {
		this.masterAccountNumber = masterAccountNumber;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCocNumber() {
		return cocNumber;
	}

	public void setCocNumber(String cocNumber) {
		this.cocNumber = cocNumber;
	}

	public String getPnNumber() {
		return pnNumber;
	}

	public void setPnNumber(String pnNumber) {
		this.pnNumber = pnNumber;
	}

	public String getCustomerRanking() {
		return customerRanking;
	}

	public void setCustomerRanking(String customerRanking) {
		this.customerRanking = customerRanking;
	}

	public String getVisitAddress() {
		return visitAddress;
	}

	public void setVisitAddress(String visitAddress) {
		this.visitAddress = visitAddress;
	}

	public String getVisitAddress2() {
		return visitAddress2;
	}

	public void setVisitAddress2(String visitAddress2) {
		this.visitAddress2 = visitAddress2;
	}

	public String getVisitZipCode() {
		return visitZipCode;
	}

	public void setVisitZipCode(String visitZipCode) {
		this.visitZipCode = visitZipCode;
	}

	public String getVisitCity() {
		return visitCity;
	}

	public void setVisitCity(String visitCity) {
		this.visitCity = visitCity;
	}

	public boolean isTaxable() {
		return taxable;
	}

	public void setTaxable(boolean taxable) {
		this.taxable = taxable;
	}

	public String getVatNumber() {
		return vatNumber;
	}

	public void setVatNumber(String vatNumber) {
		this.vatNumber = vatNumber;
	}

	public long getSendInvoiceTo() {
		return sendInvoiceTo;
	}

	/**
	 * A long here but an int in CustomerAndCoverPage, so copying it across drops values outside
	 * the int range unless they are checked first.
	 */
	public void setSendInvoiceTo(long sendInvoiceTo) {
		this.sendInvoiceTo = sendInvoiceTo;
	}

	public String getExtraName1() {
		return extraName1;
	}

	public void setExtraName1(String extraName1) {
		this.extraName1 = extraName1;
	}

	public String getExtraName2() {
		return extraName2;
	}

	public void setExtraName2(String extraName2) {
		this.extraName2 = extraName2;
	}

	public String getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(String invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public String getInvoiceAddress2() {
		return invoiceAddress2;
	}

	public void setInvoiceAddress2(String invoiceAddress2) {
		this.invoiceAddress2 = invoiceAddress2;
	}

	public String getInvoiceZipCode() {
		return invoiceZipCode;
	}

	public void setInvoiceZipCode(String invoiceZipCode) {
		this.invoiceZipCode = invoiceZipCode;
	}

	public String getInvoiceCity() {
		return invoiceCity;
	}

	public void setInvoiceCity(String invoiceCity) {
		this.invoiceCity = invoiceCity;
	}

	public String getPaymentTermsCode() {
		return paymentTermsCode;
	}

	public void setPaymentTermsCode(String paymentTermsCode) {
		this.paymentTermsCode = paymentTermsCode;
	}

	public Integer getPaymentType() {
		return paymentType;
	}

	/**
	 * Accepts null for a missing payment type; unboxing that null into an int throws
	 * NullPointerException.
	 */
	public void setPaymentType(Integer paymentType) {
		this.paymentType = paymentType;
	}

	public Long getIlnNumber() {
		return ilnNumber;
	}

	/**
	 * Accepts null, unlike the primitive long setIlnNumber of CustomerAndCoverPage, so a null must
	 * become some value before it is passed there.
	 */
	public void setIlnNumber(Long ilnNumber) {
		this.ilnNumber = ilnNumber;
	}

	public Long getSalesEmployee1() {
		return salesEmployee1;
	}

	public void setSalesEmployee1(Long salesEmployee1) {
		this.salesEmployee1 = salesEmployee1;
	}

	public Long getSalesEmployee2() {
		return salesEmployee2;
	}

	public void setSalesEmployee2(Long salesEmployee2) {
		this.salesEmployee2 = salesEmployee2;
	}

	public String getCoverPage_name() {
		return coverPage_name;
	}

	public void setCoverPage_name(String coverPage_name) {
		this.coverPage_name = coverPage_name;
	}

	public String getCoverPage_extraName1() {
		return coverPage_extraName1;
	}

	public void setCoverPage_extraName1(String coverPage_extraName1) {
		this.coverPage_extraName1 = coverPage_extraName1;
	}

	public String getCoverPage_extraName2() {
		return coverPage_extraName2;
	}

	public void setCoverPage_extraName2(String coverPage_extraName2) {
		this.coverPage_extraName2 = coverPage_extraName2;
	}

	public String getCoverPage_contactPerson() {
		return coverPage_contactPerson;
	}

	public void setCoverPage_contactPerson(String coverPage_contactPerson) {
		this.coverPage_contactPerson = coverPage_contactPerson;
	}

	public String getCoverPage_country() {
		return coverPage_country;
	}

	public void setCoverPage_country(String coverPage_country) {
		this.coverPage_country = coverPage_country;
	}

	public String getCoverPage_address() {
		return coverPage_address;
	}

	public void setCoverPage_address(String coverPage_address) {
		this.coverPage_address = coverPage_address;
	}

	public String getCoverPage_address2() {
		return coverPage_address2;
	}

	public void setCoverPage_address2(String coverPage_address2) {
		this.coverPage_address2 = coverPage_address2;
	}

	public String getCoverPage_zipCode() {
		return coverPage_zipCode;
	}

	public void setCoverPage_zipCode(String coverPage_zipCode) {
		this.coverPage_zipCode = coverPage_zipCode;
	}

	public String getCoverPage_city() {
		return coverPage_city;
	}

	public void setCoverPage_city(String coverPage_city) {
		this.coverPage_city = coverPage_city;
	}

	public String getSicCode() {
		return sicCode;
	}

	public void setSicCode(String sicCode) {
		this.sicCode = sicCode;
	}

	public String getDefaultInvBu() {
		return defaultInvBu;
	}

	public void setDefaultInvBu(String defaultInvBu) {
		this.defaultInvBu = defaultInvBu;
	}

	public String getMailState() {
		return mailState;
	}

	public void setMailState(String mailState) {
		this.mailState = mailState;
	}

	public String getNationalAccountCode() {
		return nationalAccountCode;
	}

	public void setNationalAccountCode(String nationalAccountCode) {
		this.nationalAccountCode = nationalAccountCode;
	}

	public String getVisitState() {
		return visitState;
	}

	public void setVisitState(String visitState) {
		this.visitState = visitState;
	}

	public String getStateTaxCode() {
		return stateTaxCode;
	}

	public void setStateTaxCode(String stateTaxCode) {
		this.stateTaxCode = stateTaxCode;
	}

	public String getCountyTaxAuthorityCode() {
		return countyTaxAuthorityCode;
	}

	public void setCountyTaxAuthorityCode(String countyTaxAuthorityCode) {
		this.countyTaxAuthorityCode = countyTaxAuthorityCode;
	}

	public String getCityTaxAuthorityCode() {
		return cityTaxAuthorityCode;
	}

	public void setCityTaxAuthorityCode(String cityTaxAuthorityCode) {
		this.cityTaxAuthorityCode = cityTaxAuthorityCode;
	}

	public String getTaxExemptCode() {
		return taxExemptCode;
	}

	public void setTaxExemptCode(String taxExemptCode) {
		this.taxExemptCode = taxExemptCode;
	}

	public String getInvoiceLayoutCode() {
		return invoiceLayoutCode;
	}

	public void setInvoiceLayoutCode(String invoiceLayoutCode) {
		this.invoiceLayoutCode = invoiceLayoutCode;
	}

	public String getInvoiceState() {
		return invoiceState;
	}

	public void setInvoiceState(String invoiceState) {
		this.invoiceState = invoiceState;
	}

	public String getInvoiceCurrencyCode() {
		return invoiceCurrencyCode;
	}

	public void setInvoiceCurrencyCode(String invoiceCurrencyCode) {
		this.invoiceCurrencyCode = invoiceCurrencyCode;
	}

	public int getFinanceChargePutOn() {
		return financeChargePutOn;
	}

	public void setFinanceChargePutOn(int financeChargePutOn) {
		this.financeChargePutOn = financeChargePutOn;
	}

	public int getFinanceChargeDays() {
		return financeChargeDays;
	}

	public void setFinanceChargeDays(int financeChargeDays) {
		this.financeChargeDays = financeChargeDays;
	}

	public boolean isFullPaymentOnDelivery() {
		return fullPaymentOnDelivery;
	}

	public void setFullPaymentOnDelivery(boolean fullPaymentOnDelivery) {
		this.fullPaymentOnDelivery = fullPaymentOnDelivery;
	}

	public String getStatementLayoutcode() {
		return statementLayoutcode;
	}

	/**
	 * The lower-case c in statementLayoutcode, unlike invoiceLayoutCode, is part of the accessor
	 * names, so a rename must change the field and both accessors.
	 */
	public void setStatementLayoutcode(String statementLayoutcode) {
		this.statementLayoutcode = statementLayoutcode;
	}

	public Date getStatementHandlingStartDate() {
		return statementHandlingStartDate;
	}

	/**
	 * A java.sql.Date, so it keeps only the day, and it is null until set.
	 */
	public void setStatementHandlingStartDate(Date statementHandlingStartDate) {
		this.statementHandlingStartDate = statementHandlingStartDate;
	}

	public String getGlobalLocationNumber() {
		return globalLocationNumber;
	}

	/**
	 * Text, so any leading zeros are kept; it is a field separate from the numeric ilnNumber.
	 */
	public void setGlobalLocationNumber(String globalLocationNumber) {
		this.globalLocationNumber = globalLocationNumber;
	}
}
