/*
 * Carries one transaction exchanged with a garment dispenser as plain state with getters and
 * setters and no logic of its own. The business unit, customer and dispenser code say where it
 * belongs, the garment fields (IDs, product, size, grade, washings, last issue date) and wearer
 * fields say what is sent, and exportTimestamp with responseCode and responseMessage hold what
 * follows the export. Reference fields stay null and primitive fields 0 or false until set.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * A transaction exchanged with the garment dispensers (GDTRANSACTION): the garment and wearer as
 * the dispenser knows them. Status GD 10 new, 20 exported, 30 answered OK, 40 answered with an error.
 */
public class GDTransaction extends PersistentObject {
	private BusinessUnit businessUnit;
	private Customer customer;
	/**
	 * A bare number; nothing in this class limits which values it may take.
	 */
	private int gdTransactionType;
	private Timestamp creationDate;
	/**
	 * Holds the GD status codes from the class comment as a Status object, not as an int.
	 */
	private Status status;
	private String garmentDispenserCode;
	/**
	 * A primitive long, so a transaction without a wearer reads 0 rather than null.
	 */
	private long wearerNumber;
	/**
	 * Both garment IDs are kept; the import process decides which one the dispensers use through
	 * the EXPORTSECONDARYIDCODE setting.
	 */
	private String primaryID;
	private String secondaryID;
	/**
	 * A java.sql.Date, so only the day of the last issue is kept, without a time of day.
	 */
	private Date lastIssueDate;
	private String productCode;
	private String sizeCode;
	private String gradeCode;
	/**
	 * A primitive int, so an unset count reads 0, the same as a garment that has never been
	 * washed.
	 */
	private int numberOfWashings;
	private boolean customerOwned;
	private boolean personalizedItem;
	private String adminNr;
	private String wearerName;
	/**
	 * A plain flag; nothing in this class ties it to the wearer or garment fields.
	 */
	private boolean dummyForPool;
	/**
	 * The moment of export, the step that status 20 stands for; it stays null until set.
	 */
	private Timestamp exportTimestamp;
	/**
	 * The dispenser's answer as a code and a text, which go with the answered statuses 30 and 40.
	 */
	private String responseCode;
	private String responseMessage;

	public GDTransaction() {
	}

	/**
	 * Passes the ID of an existing record to PersistentObject; every other field stays unset until
	 * its setter is called.
	 */
	public GDTransaction(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getGdTransactionType() {
		return gdTransactionType;
	}

	public void setGdTransactionType(int gdTransactionType) {
		this.gdTransactionType = gdTransactionType;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public String getGarmentDispenserCode() {
		return garmentDispenserCode;
	}

	public void setGarmentDispenserCode(String garmentDispenserCode) {
		this.garmentDispenserCode = garmentDispenserCode;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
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

	public Date getLastIssueDate() {
		return lastIssueDate;
	}

	public void setLastIssueDate(Date lastIssueDate) {
		this.lastIssueDate = lastIssueDate;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getGradeCode() {
		return gradeCode;
	}

	public void setGradeCode(String gradeCode) {
		this.gradeCode = gradeCode;
	}

	public int getNumberOfWashings() {
		return numberOfWashings;
	}

	public void setNumberOfWashings(int numberOfWashings) {
		this.numberOfWashings = numberOfWashings;
	}

	public boolean isCustomerOwned() {
		return customerOwned;
	}

	public void setCustomerOwned(boolean customerOwned) {
		this.customerOwned = customerOwned;
	}

	public boolean isPersonalizedItem() {
		return personalizedItem;
	}

	public void setPersonalizedItem(boolean personalizedItem) {
		this.personalizedItem = personalizedItem;
	}

	public String getAdminNr() {
		return adminNr;
	}

	public void setAdminNr(String adminNr) {
		this.adminNr = adminNr;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public boolean isDummyForPool() {
		return dummyForPool;
	}

	public void setDummyForPool(boolean dummyForPool) {
		this.dummyForPool = dummyForPool;
	}

	public Timestamp getExportTimestamp() {
		return exportTimestamp;
	}

	public void setExportTimestamp(Timestamp exportTimestamp) {
		this.exportTimestamp = exportTimestamp;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}
}
