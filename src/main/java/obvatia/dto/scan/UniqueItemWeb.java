/*
 * Builds on PersistentObject and adds display fields for one garment: its IDs, last scan time,
 * wearer, size, finishing method, flags, product and parent product. Each field has a plain getter
 * and setter with no checks. One constructor leaves the ID to PersistentObject's no-argument
 * constructor; the other passes one on.
 */
package obvatia.dto.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;

import java.time.LocalDateTime;

/**
 * A garment of a customer as the garment web portal lists it.
 */
public class UniqueItemWeb extends PersistentObject {
	/**
	 * false until set.
	 */
	private boolean uniqueItemPool;
	private String primaryID;
	/**
	 * A LocalDateTime carries no time zone, so readers must know which zone it was recorded in; it
	 * is null until set.
	 */
	private LocalDateTime lastScanDate;
	private String wearerFullName;
	private String sizeCode;
	private String sizeDesc;
	private String finishingMethodDesc;
	/**
	 * numberOfFlags and uniqueItemFlagDescription are set separately, so nothing keeps the count
	 * matching the description.
	 */
	private int numberOfFlags;
	private String uniqueItemFlagDescription;
	/**
	 * A second identifier beside primaryID; both are strings, null until set.
	 */
	private String secondaryID;
	/**
	 * An int that defaults to 0, so an unset sequence number cannot be told apart from a set one
	 * of 0.
	 */
	private int garmentSequenceNumber;
	/**
	 * wearerNumber is a long, while adminNumber and locker are strings, so those keep leading
	 * zeros that a long drops: "007" stays "007" as a string but becomes 7 as a long.
	 */
	private long wearerNumber;
	private String adminNumber;
	private String locker;
	/**
	 * productCode, productDesc and productCodeDesc are three separate strings; setting the code or
	 * the description does not rebuild productCodeDesc.
	 */
	private String productCode;
	private String productDesc;
	private String productCodeDesc;
	/**
	 * Holds a Product object rather than a code, so the product's own state travels with this
	 * garment; it is null until set.
	 */
	private Product parentProduct;

	public UniqueItemWeb() {
	}

	/**
	 * Passes the ID to PersistentObject; no field of this class stores it.
	 */
	public UniqueItemWeb(long id) {
		super(id);
	}

	public boolean isUniqueItemPool() {
		return uniqueItemPool;
	}

	public void setUniqueItemPool(boolean uniqueItemPool) {
		this.uniqueItemPool = uniqueItemPool;
	}

	public String getPrimaryID() {
		return primaryID;
	}

	public void setPrimaryID(String primaryID) {
		this.primaryID = primaryID;
	}

	public LocalDateTime getLastScanDate() {
		return lastScanDate;
	}

	public void setLastScanDate(LocalDateTime lastScanDate) {
		this.lastScanDate = lastScanDate;
	}

	public String getWearerFullName() {
		return wearerFullName;
	}

	public void setWearerFullName(String wearerFullName) {
		this.wearerFullName = wearerFullName;
	}

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getSizeDesc() {
		return sizeDesc;
	}

	public void setSizeDesc(String sizeDesc) {
		this.sizeDesc = sizeDesc;
	}

	public String getFinishingMethodDesc() {
		return finishingMethodDesc;
	}

	public void setFinishingMethodDesc(String finishingMethodDesc) {
		this.finishingMethodDesc = finishingMethodDesc;
	}

	public int getNumberOfFlags() {
		return numberOfFlags;
	}

	public void setNumberOfFlags(int numberOfFlags) {
		this.numberOfFlags = numberOfFlags;
	}

	public String getUniqueItemFlagDescription() {
		return uniqueItemFlagDescription;
	}

	public void setUniqueItemFlagDescription(String uniqueItemFlagDescription) {
		this.uniqueItemFlagDescription = uniqueItemFlagDescription;
	}

	public String getSecondaryID() {
		return secondaryID;
	}

	public void setSecondaryID(String secondaryID) {
		this.secondaryID = secondaryID;
	}

	public int getGarmentSequenceNumber() {
		return garmentSequenceNumber;
	}

	public void setGarmentSequenceNumber(int garmentSequenceNumber) {
		this.garmentSequenceNumber = garmentSequenceNumber;
	}

	public long getWearerNumber() {
		return wearerNumber;
	}

	public void setWearerNumber(long wearerNumber) {
		this.wearerNumber = wearerNumber;
	}

	public String getAdminNumber() {
		return adminNumber;
	}

	public void setAdminNumber(String adminNumber) {
		this.adminNumber = adminNumber;
	}

	public String getLocker() {
		return locker;
	}

	public void setLocker(String locker) {
		this.locker = locker;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	public String getProductCodeDesc() {
		return productCodeDesc;
	}

	public void setProductCodeDesc(String productCodeDesc) {
		this.productCodeDesc = productCodeDesc;
	}

	public Product getParentProduct() {
		return parentProduct;
	}

	public void setParentProduct(Product parentProduct) {
		this.parentProduct = parentProduct;
	}
}
