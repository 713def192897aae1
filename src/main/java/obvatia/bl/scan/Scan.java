/*
 * Holds one scan record of a unique item as plain state: the item by link and by its primary and
 * secondary ID strings, the scan time and station, the customer, wearer employment, distribution
 * point, product and size at that moment, two stays, status, transaction type and grading data.
 * ScanProcedures.processGarmentDispenserEvent shows the usual path. There UniqueItem.makeScan
 * builds the Scan, the caller overrides its timestamp and station, and the scan persistence
 * delegate then creates the row.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * A scan of a unique item: where it was, what happened (transaction type) and for whom, at the
 * moment of the scan.
 */
public class Scan extends PersistentObject {
	private BusinessUnit businessUnit;
	/**
	 * The ID strings are kept beside uniqueItemLink and are not read from it, so a caller that
	 * changes the link leaves them as they were.
	 */
	private String primaryID;
	private String secondaryID;
	private UniqueItemLink uniqueItemLink;
	/**
	 * In processGarmentDispenserEvent this is replaced after makeScan with the event time, or with
	 * the current time when the event carries none.
	 */
	private Timestamp scanTimestamp;
	private CustomerLink customerLink;
	private WearerEmploymentLink wearerEmploymentLink;
	private DistributionPointLink distributionPointLink;
	private ProductLink productLink;
	private SizeDefinitionLink sizeDefinitionLink;
	/**
	 * Two stays are held side by side, stay and prevStay, each set through its own setter; neither
	 * is copied into the other.
	 */
	private Stay stay;
	private Stay prevStay;
	/**
	 * processGarmentDispenserEvent overwrites this with the workstation code only when a
	 * workstation is set; otherwise it keeps whatever makeScan put there.
	 */
	private String scanStation;
	private Status status;
	private Date issueDate;
	/**
	 * For garment dispenser events, the transaction type ID passed to makeScan is what tells an
	 * issue from a return.
	 */
	private TransactionType transactionType;
	private boolean customerOwned;
	/**
	 * year, week and dayNo are stored as separate ints and are not computed from scanTimestamp
	 * here, so changing the timestamp leaves them unchanged.
	 */
	private int year;
	private int week;
	private int dayNo;
	/**
	 * A plain count with no range check; 0 is also the value of a scan whose days late were never
	 * set.
	 */
	private int daysLate;
	private String batchnumber;
	private ReasonCode reasonCode;
	private QualityGrade qualityGrade;
	private int treatmentType;

	/**
	 * Starts with null references, zero counters and customerOwned false.
	 */
	public Scan() {
	}

	public Scan(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

	public Timestamp getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(Timestamp scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}

	public CustomerLink getCustomerLink() {
		return customerLink;
	}

	public void setCustomerLink(CustomerLink customerLink) {
		this.customerLink = customerLink;
	}

	public WearerEmploymentLink getWearerEmploymentLink() {
		return wearerEmploymentLink;
	}

	public void setWearerEmploymentLink(WearerEmploymentLink wearerEmploymentLink) {
		this.wearerEmploymentLink = wearerEmploymentLink;
	}

	public DistributionPointLink getDistributionPointLink() {
		return distributionPointLink;
	}

	public void setDistributionPointLink(DistributionPointLink distributionPointLink) {
		this.distributionPointLink = distributionPointLink;
	}

	public ProductLink getProductLink() {
		return productLink;
	}

	public void setProductLink(ProductLink productLink) {
		this.productLink = productLink;
	}

	public SizeDefinitionLink getSizeDefinitionLink() {
		return sizeDefinitionLink;
	}

	public void setSizeDefinitionLink(SizeDefinitionLink sizeDefinitionLink) {
		this.sizeDefinitionLink = sizeDefinitionLink;
	}

	public Stay getStay() {
		return stay;
	}

	public void setStay(Stay stay) {
		this.stay = stay;
	}

	public Stay getPrevStay() {
		return prevStay;
	}

	public void setPrevStay(Stay prevStay) {
		this.prevStay = prevStay;
	}

	public String getScanStation() {
		return scanStation;
	}

	public void setScanStation(String scanStation) {
		this.scanStation = scanStation;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}

	public TransactionType getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(TransactionType transactionType) {
		this.transactionType = transactionType;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public int getDayNo() {
		return dayNo;
	}

	public void setDayNo(int dayNo) {
		this.dayNo = dayNo;
	}

	public int getDaysLate() {
		return daysLate;
	}

	public void setDaysLate(int daysLate) {
		this.daysLate = daysLate;
	}

	public String getBatchnumber() {
		return batchnumber;
	}

	public void setBatchnumber(String batchnumber) {
		this.batchnumber = batchnumber;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public QualityGrade getQualityGrade() {
		return qualityGrade;
	}

	public void setQualityGrade(QualityGrade qualityGrade) {
		this.qualityGrade = qualityGrade;
	}

	public int getTreatmentType() {
		return treatmentType;
	}

	public void setTreatmentType(int treatmentType) {
		this.treatmentType = treatmentType;
	}
}
