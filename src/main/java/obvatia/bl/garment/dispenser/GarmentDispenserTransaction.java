/*
 * Serializable carrier of one dispenser transaction: its ID and type, the dispenser and customer
 * concerned, the wearer, the garment's codes and grade, and its usage figures. Every accessor
 * returns or replaces a field unchanged, and nothing here checks that the filled fields match the
 * transaction type.
 */
package obvatia.bl.garment.dispenser;

import java.io.Serializable;
import java.sql.Date;
import java.sql.Timestamp;

/**
 * A transaction between the server and the garment dispensers. To the dispensers (export): the
 * garment and wearer as the dispenser must know them (transaction types 20 garment information,
 * 22 ID code changed: the old code). From the dispensers: 1 garment issued to the wearer, 2 garment
 * returned by the wearer, with its ID code and moment (creationDate).
 */
public class GarmentDispenserTransaction implements Serializable {
	/**
	 * With an explicit serialVersionUID, Java serialization does not derive one from the class
	 * shape; keep it while the serialized form stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * GarmentDispenserResponse reports on a transaction through a field of the same name and type.
	 */
	private long transactionID;
	/**
	 * Stored as a plain int, so an unknown type code passes through unchecked.
	 */
	private int transactionType;
	private String garmentDispenserCode;
	private long customerNumber;
	private long wearerNumber;
	private String wearerName;
	private String adminNr;
	/**
	 * GarmentDispenserResponse carries the primary ID code as well.
	 */
	private String primaryID;
	private String secondaryID;
	/**
	 * Product, size and grade travel as string codes, not as Product or SizeDefinition objects, so
	 * this object has no links into the entity model.
	 */
	private String productCode;
	private String sizeCode;
	private String gradeCode;
	/**
	 * A java.sql.Date holds a day without its time, while creationDate is a Timestamp that keeps
	 * the time of day.
	 */
	private Date lastIssueDate;
	/**
	 * Washing count is a plain int, stored without a range check.
	 */
	private int numberOfWashings;
	private boolean customerOwned;
	private boolean personalizedItem;
	/**
	 * All three flags are false until they are set.
	 */
	private boolean dummyForPool;
	private Timestamp creationDate;

	public long getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(long transactionID) {
		this.transactionID = transactionID;
	}

	public int getTransactionType() {
		return transactionType;
	}

	public void setTransactionType(int transactionType) {
		this.transactionType = transactionType;
	}

	public String getGarmentDispenserCode() {
		return garmentDispenserCode;
	}

	public void setGarmentDispenserCode(String garmentDispenserCode) {
		this.garmentDispenserCode = garmentDispenserCode;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public String getWearerName() {
		return wearerName;
	}

	public void setWearerName(String wearerName) {
		this.wearerName = wearerName;
	}

	public String getAdminNr() {
		return adminNr;
	}

	public void setAdminNr(String adminNr) {
		this.adminNr = adminNr;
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

	public Date getLastIssueDate() {
		return lastIssueDate;
	}

	public void setLastIssueDate(Date lastIssueDate) {
		this.lastIssueDate = lastIssueDate;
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

	public boolean isDummyForPool() {
		return dummyForPool;
	}

	public void setDummyForPool(boolean dummyForPool) {
		this.dummyForPool = dummyForPool;
	}

	public Timestamp getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Timestamp creationDate) {
		this.creationDate = creationDate;
	}
}
