/*
 * Holds one customer's master data as a flat bean: names, dates, addresses, linked records such as
 * country, currency, debtor and business units, and many int, double and boolean settings, each
 * behind a plain getter and setter. The customer number has no field here; it lives in
 * CustomerLink and is reached through getNumber and setNumber. The only logic is the billing-day
 * check: isBilledLinenOnDate and isBilledGarmOnDate pass the linen or garment delivery-day list to
 * the static isDeliveryDayOn. That method matches the ISO weekday of the date against each day's
 * number.
 */
package obvatia.bl.customer;

import obvatia.bl.billing.InvoiceFrequency;
import obvatia.bl.delivery.DeliveryTerm;
import obvatia.bl.garment.LabelLayout;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.dto.customer.DTOAddress;
import obvatia.dto.customer.DTOMasterAccount;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends CustomerLink rather than PersistentObject directly, and getCustomerNumber and
 * setCustomerNumber used below come from that superclass.
 */
public class Customer extends CustomerLink {

	/**
	 * Every primitive field starts at false, 0 or 0.0 and every reference at null until a setter
	 * runs; none of the setters in this class checks or normalises its argument.
	 */
	private boolean active;
	private String searchName;
	private String legalName;
	private String extraname1;
	private String extraname2;
	private String phoneNo;
	private String cocNumber;
	private String sicCode;
	private String legacyCustomerNumber;
	/**
	 * Stored and returned like the other strings; nothing in this class reads it.
	 */
	private String dummyString;
	/**
	 * These are java.sql.Date objects held by reference, and java.sql.Date is mutable, so a caller
	 * that changes a Date after passing it in changes this customer's value too.
	 */
	private Date dateActive;
	private Date dateInactive;
	private Date insuranceStartDate;
	private Date lostDate;
	/**
	 * visitAddress and dtoVisitAddress are separate fields: setting the Address does not refresh
	 * the DTOAddress, or the other way round, so code that updates one must update the other
	 * itself.
	 */
	private Address visitAddress;
	private Address invoiceAddress;
	private DTOAddress dtoVisitAddress;
	private Country country;
	private Language language;
	private Language secondLanguage;
	private Currency currency;
	private Chain chain;
	private Debtor debtor;
	/**
	 * masterAccount and dtoMasterAccount are likewise independent; the DTO one is reached through
	 * getDTOMasterAccount and setDTOMasterAccount near the end of the class, not through a
	 * getDtoMasterAccount pair.
	 */
	private MasterAccount masterAccount;
	private DTOMasterAccount dtoMasterAccount;
	private NationalAccount nationalAccount;
	/**
	 * Both refer to Customer objects of the same type; nothing here stops either from pointing at
	 * this very instance, so code that follows them in a chain can come back to where it started.
	 */
	private Customer commonCustomer;
	private Customer sortCustomer;
	private CustomerBillingInfo customerBillingInfo;
	private CustomerExtraInfo customerExtraInfo;
	private CustomerGeneral customerGeneral;
	private CustomerBudgetProtection customerBudgetProtection;
	private CustomerRanking customerRanking;
	private CustomerResidentialSettings customerResidentialSettings;
	/**
	 * The List fields are held by reference: each setter keeps the caller's list and each getter
	 * hands back that same list, so edits made through either side show up in the other.
	 */
	private List<CustomerContainerType> customerContainerTypes;
	private BusinessUnit defaultBU;
	private BusinessUnit defaultInvoiceBU;
	private PlantDepartment plantDepartment;
	private DeliveryTerm deliveryTerm;
	private InvoiceFrequency invoiceFrequency;
	private MarketSegment marketSegment;
	private QualityGrade qualityGrade;
	private LabelLayout codeLabelLayout;
	private LabelLayout nameLabelLayout;
	private StockRoom orderingStockRoom;
	/**
	 * Typed as ArrayList rather than List, so its getter and setter work only with an ArrayList,
	 * unlike the other list fields.
	 */
	private ArrayList<DeliveryScheme> allDeliverySchemes;
	/**
	 * isBilledGarmOnDate reads the garment list and isBilledLinenOnDate reads the linen list; each
	 * check looks at its own list only.
	 */
	private List<DeliveryDay> garmentDeliveryDays;
	private List<DeliveryDay> linenDeliveryDays;
	private String deliverySchemeAndRoute;
	private String routeStopCode;
	private String transferId;
	private String loadingProgram;
	/**
	 * The int fields from here on hold coded settings whose meaning is not interpreted in this
	 * class; nothing checks their range, and an unset one reads 0.
	 */
	private int associationType;
	/**
	 * sicCodeId and the sicCode string are kept apart; setting one leaves the other unchanged.
	 */
	private long sicCodeId;
	private int allocationMethod;
	private int consignmentNoteLevel;
	private int contractUsage;
	private int customerRelated;
	private int customerType;
	private int mainCustomerType;
	private int daysNoPrepCharge;
	private int ediMethod;
	private int emblemSpecification;
	private int garmentInsurance;
	private int ownedContainer;
	private int paymentType;
	private int paymentMethod;
	private int phasedDeliverySalesNotes;
	private int phasedDeliveryWO;
	private int splitInvoices;
	private int useMasterAccount;
	private int masterAccountRelation;
	private int allowRecalcPlannedData;
	private int returnGarments;
	private int returnLinen;
	private int bonusInterval;
	/**
	 * A byte, so its setter needs a byte argument; an int must be cast, and a value outside -128
	 * to 127 wraps around in that cast.
	 */
	private byte printLoadOptimizerDocument;
	/**
	 * The doubles are stored exactly as given, with no rounding or range check in this class.
	 */
	private double bonus;
	private double contractCoefficient;
	private double salesOrderDisc;
	/**
	 * The plain boolean flags start false; from here each has an is-getter and a setter, except
	 * hasRagReasons, whose getter is named differently.
	 */
	private boolean allowAutomaticSales;
	private boolean allowPartialInvoicing;
	private boolean autoLoadPacking;
	private boolean bonusPayable;
	private boolean bulkDelivery;
	private boolean chargeLossCharge;
	private boolean chargeResidualValue;
	private boolean codeGarmentsUniquely;
	private boolean correctOverDeliveries;
	private boolean correctShortages;
	private boolean depreciationLossCharge;
	private boolean depositStockAllowed;
	private boolean directInvAllServices;
	private boolean exportDelNoteInfo;
	private boolean hasRagReasons;
	private boolean informPriceUpdate;
	private boolean lockerManagement;
	private boolean restrictOnMAProducts;
	private boolean signatureRequired;
	private boolean soilCount;
	private boolean splitInvoicesPerActivity;
	private boolean suppressPrintDelNote;
	private boolean suppressPrintDelNoteBatch;
	private boolean usesBundles;
	private boolean wearerGarmentsBudget;

	/**
	 * Leaves the ID to PersistentObject's no-argument constructor; the other two constructors take
	 * an explicit ID.
	 */
	public Customer() {
		super();
	}

	public Customer(long id) {
		super(id);
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getSearchName() {
		return searchName;
	}

	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}

	public String getLegalName() {
		return legalName;
	}

	public void setLegalName(String legalName) {
		this.legalName = legalName;
	}

	public String getExtraname1() {
		return extraname1;
	}

	public void setExtraname1(String extraname1) {
		this.extraname1 = extraname1;
	}

	public String getExtraname2() {
		return extraname2;
	}

	public void setExtraname2(String extraname2) {
		this.extraname2 = extraname2;
	}

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getCocNumber() {
		return cocNumber;
	}

	public void setCocNumber(String cocNumber) {
		this.cocNumber = cocNumber;
	}

	public String getSicCode() {
		return sicCode;
	}

	public void setSicCode(String sicCode) {
		this.sicCode = sicCode;
	}

	public String getLegacyCustomerNumber() {
		return legacyCustomerNumber;
	}

	public void setLegacyCustomerNumber(String legacyCustomerNumber) {
		this.legacyCustomerNumber = legacyCustomerNumber;
	}

	public String getDummyString() {
		return dummyString;
	}

	public void setDummyString(String dummyString) {
		this.dummyString = dummyString;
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

	public Date getInsuranceStartDate() {
		return insuranceStartDate;
	}

	public void setInsuranceStartDate(Date insuranceStartDate) {
		this.insuranceStartDate = insuranceStartDate;
	}

	public Date getLostDate() {
		return lostDate;
	}

	public void setLostDate(Date lostDate) {
		this.lostDate = lostDate;
	}

	public Address getVisitAddress() {
		return visitAddress;
	}

	public void setVisitAddress(Address visitAddress) {
		this.visitAddress = visitAddress;
	}

	public Address getInvoiceAddress() {
		return invoiceAddress;
	}

	public void setInvoiceAddress(Address invoiceAddress) {
		this.invoiceAddress = invoiceAddress;
	}

	public DTOAddress getDtoVisitAddress() {
		return dtoVisitAddress;
	}

	public void setDtoVisitAddress(DTOAddress dtoVisitAddress) {
		this.dtoVisitAddress = dtoVisitAddress;
	}

	public Country getCountry() {
		return country;
	}

	public void setCountry(Country country) {
		this.country = country;
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public Language getSecondLanguage() {
		return secondLanguage;
	}

	public void setSecondLanguage(Language secondLanguage) {
		this.secondLanguage = secondLanguage;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Chain getChain() {
		return chain;
	}

	public void setChain(Chain chain) {
		this.chain = chain;
	}

	public Debtor getDebtor() {
		return debtor;
	}

	public void setDebtor(Debtor debtor) {
		this.debtor = debtor;
	}

	public MasterAccount getMasterAccount() {
		return masterAccount;
	}

	public void setMasterAccount(MasterAccount masterAccount) {
		this.masterAccount = masterAccount;
	}

	public NationalAccount getNationalAccount() {
		return nationalAccount;
	}

	public void setNationalAccount(NationalAccount nationalAccount) {
		this.nationalAccount = nationalAccount;
	}

	public Customer getCommonCustomer() {
		return commonCustomer;
	}

	public void setCommonCustomer(Customer commonCustomer) {
		this.commonCustomer = commonCustomer;
	}

	public Customer getSortCustomer() {
		return sortCustomer;
	}

	public void setSortCustomer(Customer sortCustomer) {
		this.sortCustomer = sortCustomer;
	}

	public CustomerBillingInfo getCustomerBillingInfo() {
		return customerBillingInfo;
	}

	public void setCustomerBillingInfo(CustomerBillingInfo customerBillingInfo) {
		this.customerBillingInfo = customerBillingInfo;
	}

	public CustomerExtraInfo getCustomerExtraInfo() {
		return customerExtraInfo;
	}

	public void setCustomerExtraInfo(CustomerExtraInfo customerExtraInfo) {
		this.customerExtraInfo = customerExtraInfo;
	}

	public CustomerGeneral getCustomerGeneral() {
		return customerGeneral;
	}

	public void setCustomerGeneral(CustomerGeneral customerGeneral) {
		this.customerGeneral = customerGeneral;
	}

	public CustomerBudgetProtection getCustomerBudgetProtection() {
		return customerBudgetProtection;
	}

	public void setCustomerBudgetProtection(CustomerBudgetProtection customerBudgetProtection) {
		this.customerBudgetProtection = customerBudgetProtection;
	}

	public CustomerRanking getCustomerRanking() {
		return customerRanking;
	}

	public void setCustomerRanking(CustomerRanking customerRanking) {
		this.customerRanking = customerRanking;
	}

	public CustomerResidentialSettings getCustomerResidentialSettings() {
		return customerResidentialSettings;
	}

	public void setCustomerResidentialSettings(CustomerResidentialSettings customerResidentialSettings) {
		this.customerResidentialSettings = customerResidentialSettings;
	}

	/**
	 * Returns the stored list itself, or null if never set; callers that must not change this
	 * customer's data should copy it first.
	 */
	public List<CustomerContainerType> getCustomerContainerTypes() {
		return customerContainerTypes;
	}

	public void setCustomerContainerTypes(List<CustomerContainerType> customerContainerTypes) {
		this.customerContainerTypes = customerContainerTypes;
	}

	public BusinessUnit getDefaultBU() {
		return defaultBU;
	}

	public void setDefaultBU(BusinessUnit defaultBU) {
		this.defaultBU = defaultBU;
	}

	public BusinessUnit getDefaultInvoiceBU() {
		return defaultInvoiceBU;
	}

	public void setDefaultInvoiceBU(BusinessUnit defaultInvoiceBU) {
		this.defaultInvoiceBU = defaultInvoiceBU;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public DeliveryTerm getDeliveryTerm() {
		return deliveryTerm;
	}

	public void setDeliveryTerm(DeliveryTerm deliveryTerm) {
		this.deliveryTerm = deliveryTerm;
	}

	public InvoiceFrequency getInvoiceFrequency() {
		return invoiceFrequency;
	}

	public void setInvoiceFrequency(InvoiceFrequency invoiceFrequency) {
		this.invoiceFrequency = invoiceFrequency;
	}

	public MarketSegment getMarketSegment() {
		return marketSegment;
	}

	public void setMarketSegment(MarketSegment marketSegment) {
		this.marketSegment = marketSegment;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public LabelLayout getCodeLabelLayout() {
		return codeLabelLayout;
	}

	public void setCodeLabelLayout(LabelLayout codeLabelLayout) {
		this.codeLabelLayout = codeLabelLayout;
	}

	public LabelLayout getNameLabelLayout() {
		return nameLabelLayout;
	}

	public void setNameLabelLayout(LabelLayout nameLabelLayout) {
		this.nameLabelLayout = nameLabelLayout;
	}

	public StockRoom getOrderingStockRoom() {
		return orderingStockRoom;
	}

	public void setOrderingStockRoom(StockRoom orderingStockRoom) {
		this.orderingStockRoom = orderingStockRoom;
	}

	/**
	 * Hands back the ArrayList held in the field, so changes to it alter this customer's schemes
	 * directly.
	 */
	public ArrayList<DeliveryScheme> getAllDeliverySchemes() {
		return allDeliverySchemes;
	}

	public void setAllDeliverySchemes(ArrayList<DeliveryScheme> allDeliverySchemes) {
		this.allDeliverySchemes = allDeliverySchemes;
	}

	/**
	 * Returns the same list that isBilledGarmOnDate checks, so adding or removing days through it
	 * changes the outcome of that check.
	 */
	public List<DeliveryDay> getGarmentDeliveryDays() {
		return garmentDeliveryDays;
	}

	public void setGarmentDeliveryDays(List<DeliveryDay> garmentDeliveryDays) {
		this.garmentDeliveryDays = garmentDeliveryDays;
	}

	/**
	 * Returns the same list that isBilledLinenOnDate checks; editing it changes linen billing days
	 * immediately.
	 */
	public List<DeliveryDay> getLinenDeliveryDays() {
		return linenDeliveryDays;
	}

	public void setLinenDeliveryDays(List<DeliveryDay> linenDeliveryDays) {
		this.linenDeliveryDays = linenDeliveryDays;
	}

	public String getDeliverySchemeAndRoute() {
		return deliverySchemeAndRoute;
	}

	public void setDeliverySchemeAndRoute(String deliverySchemeAndRoute) {
		this.deliverySchemeAndRoute = deliverySchemeAndRoute;
	}

	public String getRouteStopCode() {
		return routeStopCode;
	}

	public void setRouteStopCode(String routeStopCode) {
		this.routeStopCode = routeStopCode;
	}

	public String getTransferId() {
		return transferId;
	}

	public void setTransferId(String transferId) {
		this.transferId = transferId;
	}

	public String getLoadingProgram() {
		return loadingProgram;
	}

	public void setLoadingProgram(String loadingProgram) {
		this.loadingProgram = loadingProgram;
	}

	public int getAssociationType() {
		return associationType;
	}

	public void setAssociationType(int associationType) {
		this.associationType = associationType;
	}

	public long getSicCodeId() {
		return sicCodeId;
	}

	public void setSicCodeId(long sicCodeId) {
		this.sicCodeId = sicCodeId;
	}

	public int getAllocationMethod() {
		return allocationMethod;
	}

	public void setAllocationMethod(int allocationMethod) {
		this.allocationMethod = allocationMethod;
	}

	public int getConsignmentNoteLevel() {
		return consignmentNoteLevel;
	}

	public void setConsignmentNoteLevel(int consignmentNoteLevel) {
		this.consignmentNoteLevel = consignmentNoteLevel;
	}

	public int getContractUsage() {
		return contractUsage;
	}

	public void setContractUsage(int contractUsage) {
		this.contractUsage = contractUsage;
	}

	public int getCustomerRelated() {
		return customerRelated;
	}

	public void setCustomerRelated(int customerRelated) {
		this.customerRelated = customerRelated;
	}

	public int getCustomerType() {
		return customerType;
	}

	public void setCustomerType(int customerType) {
		this.customerType = customerType;
	}

	public int getMainCustomerType() {
		return mainCustomerType;
	}

	public void setMainCustomerType(int mainCustomerType) {
		this.mainCustomerType = mainCustomerType;
	}

	public int getDaysNoPrepCharge() {
		return daysNoPrepCharge;
	}

	public void setDaysNoPrepCharge(int daysNoPrepCharge) {
		this.daysNoPrepCharge = daysNoPrepCharge;
	}

	public int getEdiMethod() {
		return ediMethod;
	}

	public void setEdiMethod(int ediMethod) {
		this.ediMethod = ediMethod;
	}

	public int getEmblemSpecification() {
		return emblemSpecification;
	}

	public void setEmblemSpecification(int emblemSpecification) {
		this.emblemSpecification = emblemSpecification;
	}

	public int getGarmentInsurance() {
		return garmentInsurance;
	}

	public void setGarmentInsurance(int garmentInsurance) {
		this.garmentInsurance = garmentInsurance;
	}

	public int getOwnedContainer() {
		return ownedContainer;
	}

	public void setOwnedContainer(int ownedContainer) {
		this.ownedContainer = ownedContainer;
	}

	public int getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(int paymentType) {
		this.paymentType = paymentType;
	}

	public int getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(int paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public int getPhasedDeliverySalesNotes() {
		return phasedDeliverySalesNotes;
	}

	public void setPhasedDeliverySalesNotes(int phasedDeliverySalesNotes) {
		this.phasedDeliverySalesNotes = phasedDeliverySalesNotes;
	}

	public int getPhasedDeliveryWO() {
		return phasedDeliveryWO;
	}

	public void setPhasedDeliveryWO(int phasedDeliveryWO) {
		this.phasedDeliveryWO = phasedDeliveryWO;
	}

	public int getSplitInvoices() {
		return splitInvoices;
	}

	public void setSplitInvoices(int splitInvoices) {
		this.splitInvoices = splitInvoices;
	}

	public int getUseMasterAccount() {
		return useMasterAccount;
	}

	public void setUseMasterAccount(int useMasterAccount) {
		this.useMasterAccount = useMasterAccount;
	}

	public int getMasterAccountRelation() {
		return masterAccountRelation;
	}

	public void setMasterAccountRelation(int masterAccountRelation) {
		this.masterAccountRelation = masterAccountRelation;
	}

	public int getAllowRecalcPlannedData() {
		return allowRecalcPlannedData;
	}

	public void setAllowRecalcPlannedData(int allowRecalcPlannedData) {
		this.allowRecalcPlannedData = allowRecalcPlannedData;
	}

	public int getReturnGarments() {
		return returnGarments;
	}

	public void setReturnGarments(int returnGarments) {
		this.returnGarments = returnGarments;
	}

	public int getReturnLinen() {
		return returnLinen;
	}

	public void setReturnLinen(int returnLinen) {
		this.returnLinen = returnLinen;
	}

	public int getBonusInterval() {
		return bonusInterval;
	}

	public void setBonusInterval(int bonusInterval) {
		this.bonusInterval = bonusInterval;
	}

	public byte getPrintLoadOptimizerDocument() {
		return printLoadOptimizerDocument;
	}

	public void setPrintLoadOptimizerDocument(byte printLoadOptimizerDocument) {
		this.printLoadOptimizerDocument = printLoadOptimizerDocument;
	}

	public double getBonus() {
		return bonus;
	}

	public void setBonus(double bonus) {
		this.bonus = bonus;
	}

	public double getContractCoefficient() {
		return contractCoefficient;
	}

	public void setContractCoefficient(double contractCoefficient) {
		this.contractCoefficient = contractCoefficient;
	}

	public double getSalesOrderDisc() {
		return salesOrderDisc;
	}

	public void setSalesOrderDisc(double salesOrderDisc) {
		this.salesOrderDisc = salesOrderDisc;
	}

	public boolean isAllowAutomaticSales() {
		return allowAutomaticSales;
	}

	public void setAllowAutomaticSales(boolean allowAutomaticSales) {
		this.allowAutomaticSales = allowAutomaticSales;
	}

	public boolean isAllowPartialInvoicing() {
		return allowPartialInvoicing;
	}

	public void setAllowPartialInvoicing(boolean allowPartialInvoicing) {
		this.allowPartialInvoicing = allowPartialInvoicing;
	}

	public boolean isAutoLoadPacking() {
		return autoLoadPacking;
	}

	public void setAutoLoadPacking(boolean autoLoadPacking) {
		this.autoLoadPacking = autoLoadPacking;
	}

	public boolean isBonusPayable() {
		return bonusPayable;
	}

	public void setBonusPayable(boolean bonusPayable) {
		this.bonusPayable = bonusPayable;
	}

	public boolean isBulkDelivery() {
		return bulkDelivery;
	}

	public void setBulkDelivery(boolean bulkDelivery) {
		this.bulkDelivery = bulkDelivery;
	}

	public boolean isChargeLossCharge() {
		return chargeLossCharge;
	}

	public void setChargeLossCharge(boolean chargeLossCharge) {
		this.chargeLossCharge = chargeLossCharge;
	}

	public boolean isChargeResidualValue() {
		return chargeResidualValue;
	}

	public void setChargeResidualValue(boolean chargeResidualValue) {
		this.chargeResidualValue = chargeResidualValue;
	}

	public boolean isCodeGarmentsUniquely() {
		return codeGarmentsUniquely;
	}

	public void setCodeGarmentsUniquely(boolean codeGarmentsUniquely) {
		this.codeGarmentsUniquely = codeGarmentsUniquely;
	}

	public boolean isCorrectOverDeliveries() {
		return correctOverDeliveries;
	}

	public void setCorrectOverDeliveries(boolean correctOverDeliveries) {
		this.correctOverDeliveries = correctOverDeliveries;
	}

	public boolean isCorrectShortages() {
		return correctShortages;
	}

	public void setCorrectShortages(boolean correctShortages) {
		this.correctShortages = correctShortages;
	}

	public boolean isDepreciationLossCharge() {
		return depreciationLossCharge;
	}

	public void setDepreciationLossCharge(boolean depreciationLossCharge) {
		this.depreciationLossCharge = depreciationLossCharge;
	}

	public boolean isDepositStockAllowed() {
		return depositStockAllowed;
	}

	public void setDepositStockAllowed(boolean depositStockAllowed) {
		this.depositStockAllowed = depositStockAllowed;
	}

	public boolean isDirectInvAllServices() {
		return directInvAllServices;
	}

	public void setDirectInvAllServices(boolean directInvAllServices) {
		this.directInvAllServices = directInvAllServices;
	}

	public boolean isExportDelNoteInfo() {
		return exportDelNoteInfo;
	}

	public void setExportDelNoteInfo(boolean exportDelNoteInfo) {
		this.exportDelNoteInfo = exportDelNoteInfo;
	}

	/**
	 * Only a setter under this name; the matching read method is hasRagReasons further down, not
	 * an isHasRagReasons getter.
	 */
	public void setHasRagReasons(boolean hasRagReasons) {
		this.hasRagReasons = hasRagReasons;
	}

	public boolean isInformPriceUpdate() {
		return informPriceUpdate;
	}

	public void setInformPriceUpdate(boolean informPriceUpdate) {
		this.informPriceUpdate = informPriceUpdate;
	}

	public boolean isLockerManagement() {
		return lockerManagement;
	}

	public void setLockerManagement(boolean lockerManagement) {
		this.lockerManagement = lockerManagement;
	}

	public boolean isRestrictOnMAProducts() {
		return restrictOnMAProducts;
	}

	public void setRestrictOnMAProducts(boolean restrictOnMAProducts) {
		this.restrictOnMAProducts = restrictOnMAProducts;
	}

	public boolean isSignatureRequired() {
		return signatureRequired;
	}

	public void setSignatureRequired(boolean signatureRequired) {
		this.signatureRequired = signatureRequired;
	}

	public boolean isSoilCount() {
		return soilCount;
	}

	public void setSoilCount(boolean soilCount) {
		this.soilCount = soilCount;
	}

	public boolean isSplitInvoicesPerActivity() {
		return splitInvoicesPerActivity;
	}

	public void setSplitInvoicesPerActivity(boolean splitInvoicesPerActivity) {
		this.splitInvoicesPerActivity = splitInvoicesPerActivity;
	}

	public boolean isSuppressPrintDelNote() {
		return suppressPrintDelNote;
	}

	public void setSuppressPrintDelNote(boolean suppressPrintDelNote) {
		this.suppressPrintDelNote = suppressPrintDelNote;
	}

	public boolean isSuppressPrintDelNoteBatch() {
		return suppressPrintDelNoteBatch;
	}

	public void setSuppressPrintDelNoteBatch(boolean suppressPrintDelNoteBatch) {
		this.suppressPrintDelNoteBatch = suppressPrintDelNoteBatch;
	}

	public boolean isUsesBundles() {
		return usesBundles;
	}

	public void setUsesBundles(boolean usesBundles) {
		this.usesBundles = usesBundles;
	}

	public boolean isWearerGarmentsBudget() {
		return wearerGarmentsBudget;
	}

	public void setWearerGarmentsBudget(boolean wearerGarmentsBudget) {
		this.wearerGarmentsBudget = wearerGarmentsBudget;
	}

	/**
	 * After super(id) has run, the number goes through setNumber, which forwards to
	 * setCustomerNumber in CustomerLink; no Customer field holds it.
	 */
	public Customer(long id, long number) {
		super(id);
		setNumber(number);
	}

	/**
	 * Reads the DTO master account, which is kept separately from the MasterAccount returned by
	 * getMasterAccount.
	 */
	public DTOMasterAccount getDTOMasterAccount() {
		return dtoMasterAccount;
	}

	public void setDTOMasterAccount(DTOMasterAccount dtoMasterAccount) {
		this.dtoMasterAccount = dtoMasterAccount;
	}

	/**
	 * Reads the flag written by setHasRagReasons; it follows neither the is- nor the get- form of
	 * the other accessors, so callers must use this exact name.
	 */
	public boolean hasRagReasons() {
		return hasRagReasons;
	}

	/**
	 * getNumber and setNumber are aliases for the customer number inherited from CustomerLink, so
	 * both names read and write the same value.
	 */
	public long getNumber() {
		return getCustomerNumber();
	}

	public void setNumber(long number) {
		setCustomerNumber(number);
	}

	/**
	 * The customer's linen is billed on a date when one of its linen delivery days falls on that
	 * day of the week; without delivery days every date is a billing date.
	 */
	public boolean isBilledLinenOnDate(Date date) {
		// Delegates to isDeliveryDayOn with the linen list only; the garment list has no effect on
		// this answer.
		return isDeliveryDayOn(linenDeliveryDays, date);
	}

	/**
	 * Garment counterpart of isBilledLinenOnDate: passes garmentDeliveryDays, so a null or empty
	 * garment list makes every date billable for garments. Example: with garment days numbered 1
	 * and 5, a date on a Friday (ISO 5) returns true and one on a Tuesday (ISO 2) returns false.
	 */
	public boolean isBilledGarmOnDate(Date date) {
		return isDeliveryDayOn(garmentDeliveryDays, date);
	}

	/**
	 * Static and package-private, so it reads no Customer state and can be used in this package
	 * with any list. It finds the ISO weekday of the date and returns true at the first
	 * DeliveryDay whose getDayNumber equals it. Example: a date on a Wednesday gives 3; a list
	 * with day numbers 1 and 3 returns true at its second entry, and a list holding only 5 returns
	 * false.
	 */
	static boolean isDeliveryDayOn(List<DeliveryDay> days, Date date) {
		// A null or empty list and a null date all count as a match; the null-date case is checked
		// here, so toLocalDate below is never called on null.
		if (days == null || days.isEmpty() || date == null)
			return true;
		// DayOfWeek.getValue numbers Monday as 1 through Sunday as 7, so stored day numbers must
		// use that scheme to match; a day stored as 0, for instance, never matches.
		int dayOfWeek = date.toLocalDate().getDayOfWeek().getValue();
		for (DeliveryDay day : days) {
			// Null entries in the list are skipped instead of failing, and the loop stops at the
			// first match.
			if (day != null && day.getDayNumber() == dayOfWeek)
				return true;
		}
		// Reached only when the list has entries and none matches, so a non-empty list holding
		// only null entries returns false.
		return false;
	}
}
