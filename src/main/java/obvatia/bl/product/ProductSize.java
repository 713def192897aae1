/*
 * Holds one size of a product as plain fields on the described persistent base. These cover
 * packing and weight figures, billing, provision and grouping links, stock-room settings and two
 * supplier lists. Every setter stores its argument as given, and nothing is derived or checked, so
 * unset references stay null and numbers stay 0.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.garment.StockRoom;

import java.util.ArrayList;

public class ProductSize extends PersistentObjectDesc {

	/**
	 * The product this size belongs to, null until set; Product declares no list of sizes, so the
	 * link runs only from size to product.
	 */
	private Product product;
	/**
	 * A short, so values are limited to -32768..32767; a larger int has to be cast by the caller
	 * and wraps if it does not fit.
	 */
	private short sequenceNumber;
	private boolean specialSize;
	/**
	 * The packing amount and cart maximum are longs here, while ProductTransportArticle keeps its
	 * own cart maximum as an int, so narrowing from this value to that one needs a cast.
	 */
	private long packingAmount;
	private double theoreticalWeight;
	private ProvisionGroup provisionGroup;
	private String legacyCode;
	private double squareMeters;
	private long maxCartQty;
	/**
	 * A numeric code stored unchecked; 0 when unset.
	 */
	private int executedBy;
	private boolean active;
	/**
	 * Read and written through getMySizeBillingGroup and setMySizeBillingGroup, so it forms a bean
	 * property named mySizeBillingGroup.
	 */
	private SizeBillingGroup mySizeBillingGroup;
	private String code;
	/**
	 * This field and the four after it mirror SizeDefinition's fields of the same names; they are
	 * separate copies, so setting one object does not change the other.
	 */
	private boolean unfinishedLength;
	private String legacySizeCode;
	private String width;
	private String length;
	private boolean usedForEmblem;
	private String sortAddress;
	/**
	 * The flag and the default stock room are independent fields; nothing here requires a room
	 * when the flag is true.
	 */
	private boolean fixedStockRoom;
	private StockRoom defaultStockRoom;
	private SizeGroupingCode sizeGroupingCode;
	private boolean standardLength;
	private boolean customSize;
	/**
	 * Both supplier lists are null until set, and the getters return the stored list itself rather
	 * than a copy.
	 */
	private ArrayList<SupplierProduct> allSuppliersToDisplay;
	private ArrayList<SupplierProduct> allSuppliers;
	private String description;

	public ProductSize() {
	}

	public ProductSize(long id) {
		super(id);
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isSpecialSize() {
		return specialSize;
	}

	public void setSpecialSize(boolean specialSize) {
		this.specialSize = specialSize;
	}

	public long getPackingAmount() {
		return packingAmount;
	}

	public void setPackingAmount(long packingAmount) {
		this.packingAmount = packingAmount;
	}

	public double getTheoreticalWeight() {
		return theoreticalWeight;
	}

	public void setTheoreticalWeight(double theoreticalWeight) {
		this.theoreticalWeight = theoreticalWeight;
	}

	public ProvisionGroup getProvisionGroup() {
		return provisionGroup;
	}

	public void setProvisionGroup(ProvisionGroup provisionGroup) {
		this.provisionGroup = provisionGroup;
	}

	public String getLegacyCode() {
		return legacyCode;
	}

	public void setLegacyCode(String legacyCode) {
		this.legacyCode = legacyCode;
	}

	public double getSquareMeters() {
		return squareMeters;
	}

	public void setSquareMeters(double squareMeters) {
		this.squareMeters = squareMeters;
	}

	public long getMaxCartQty() {
		return maxCartQty;
	}

	public void setMaxCartQty(long maxCartQty) {
		this.maxCartQty = maxCartQty;
	}

	public int getExecutedBy() {
		return executedBy;
	}

	public void setExecutedBy(int executedBy) {
		this.executedBy = executedBy;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public SizeBillingGroup getMySizeBillingGroup() {
		return mySizeBillingGroup;
	}

	public void setMySizeBillingGroup(SizeBillingGroup mySizeBillingGroup) {
		this.mySizeBillingGroup = mySizeBillingGroup;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setUnfinishedLength(boolean unfinishedLength) {
		this.unfinishedLength = unfinishedLength;
	}

	public void setLegacySizeCode(String legacySizeCode) {
		this.legacySizeCode = legacySizeCode;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public void setUsedForEmblem(boolean usedForEmblem) {
		this.usedForEmblem = usedForEmblem;
	}

	public String getSortAddress() {
		return sortAddress;
	}

	public void setSortAddress(String sortAddress) {
		this.sortAddress = sortAddress;
	}

	public boolean isFixedStockRoom() {
		return fixedStockRoom;
	}

	public void setFixedStockRoom(boolean fixedStockRoom) {
		this.fixedStockRoom = fixedStockRoom;
	}

	public StockRoom getDefaultStockRoom() {
		return defaultStockRoom;
	}

	public void setDefaultStockRoom(StockRoom defaultStockRoom) {
		this.defaultStockRoom = defaultStockRoom;
	}

	public SizeGroupingCode getSizeGroupingCode() {
		return sizeGroupingCode;
	}

	public boolean isStandardLength() {
		return standardLength;
	}

	public void setStandardLength(boolean standardLength) {
		this.standardLength = standardLength;
	}

	public void setCustomSize(boolean customSize) {
		this.customSize = customSize;
	}

	public ArrayList<SupplierProduct> getAllSuppliersToDisplay() {
		return allSuppliersToDisplay;
	}

	public void setAllSuppliersToDisplay(ArrayList<SupplierProduct> allSuppliersToDisplay) {
		this.allSuppliersToDisplay = allSuppliersToDisplay;
	}

	public ArrayList<SupplierProduct> getAllSuppliers() {
		return allSuppliers;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSizeGroupingCode(SizeGroupingCode sizeGroupingCode) {
		this.sizeGroupingCode = sizeGroupingCode;
	}
}
