/*
 * Holds one line of a packing note: the product, size and finishing method it is for, its many
 * quantity counters, and its tax, price and amount, as plain get/set state with no checks.
 * ORLabelsPerWorkstationQuantityUpdater and PackingNoteProcessor key the line by its product, size
 * and finishing method IDs and use its delivered amount as the quantity. PackingNoteProcessor
 * skips a line where any of those three is null or the delivered amount is 0.
 */
package obvatia.bl.delivery;

import java.sql.Timestamp;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class PackingNoteLine extends PersistentObject implements IPOChild {
	/**
	 * Back reference to the note; setting it does not add the line to that note's
	 * allPackingNoteLines list.
	 */
	private PackingNote packingNote;
	/**
	 * Product, size and finishing method together select the workstation's OR label row and the
	 * distribution point's product list row for this line.
	 */
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	private String customCode;
	private String customDesc;
	private int packingSequence;
	private String location;
	private int origin;
	private int putUpType;
	private int standardAmount;
	private int variationAmount;
	private int toBeDeliveredAmount;
	/**
	 * For OR labels this is subtracted from the workstation quantity: 5 labels with 3 delivered
	 * leave 2 and update the row, while 5 delivered leave 0 and delete it. For on-site inventory
	 * it becomes the adjustment quantity, and 0 makes no adjustment.
	 */
	private int deliveredAmount;
	private int deliveredAmountNoPickup;
	private int deliveredCogQty;
	private int correctedDelivery;
	private int replacementQty;
	private int autoReplacementQty;
	private int updateRentQty;
	private int noChargeFirstIssue;
	private int noChargeFirstIssueCog;
	private int noChargeActiveSeason;
	private int bundleQty;
	private long scannedBundles;
	private int noDeliveryAmount;
	private int noChargePrevRejected;
	private int noChargePrevShortage;
	private ReasonCode adjustmentReason;
	private ReasonCode freeOfChargeReason;
	private String taxGroupCode;
	private double taxPercentage;
	/**
	 * Boxed so it can be null; priceCOG is boxed the same way, while discount and amount are plain
	 * doubles that start at 0.
	 */
	private Double price;
	private double discount;
	private Double priceCOG;
	private double amount;
	private InvoiceHeader invoiceHeader;
	private long creationSystemUserId;
	private Timestamp creationTimestamp;
	/**
	 * A single char with no default beyond the char value 0; this class reads no meaning into it.
	 */
	private char dbFlag;

	/**
	 * Leaves every reference null, including price and priceCOG, and every count at 0.
	 */
	public PackingNoteLine() {
	}

	/**
	 * Builds a line that knows only its ID; all counts stay 0 and all references null until set.
	 */
	public PackingNoteLine(long id) {
		super(id);
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public String getCustomCode() {
		return customCode;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public String getCustomDesc() {
		return customDesc;
	}

	public void setCustomDesc(String customDesc) {
		this.customDesc = customDesc;
	}

	public int getPackingSequence() {
		return packingSequence;
	}

	public void setPackingSequence(int packingSequence) {
		this.packingSequence = packingSequence;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public int getOrigin() {
		return origin;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public int getPutUpType() {
		return putUpType;
	}

	public void setPutUpType(int putUpType) {
		this.putUpType = putUpType;
	}

	public int getStandardAmount() {
		return standardAmount;
	}

	public void setStandardAmount(int standardAmount) {
		this.standardAmount = standardAmount;
	}

	public int getVariationAmount() {
		return variationAmount;
	}

	public void setVariationAmount(int variationAmount) {
		this.variationAmount = variationAmount;
	}

	public int getToBeDeliveredAmount() {
		return toBeDeliveredAmount;
	}

	public void setToBeDeliveredAmount(int toBeDeliveredAmount) {
		this.toBeDeliveredAmount = toBeDeliveredAmount;
	}

	public int getDeliveredAmount() {
		return deliveredAmount;
	}

	public void setDeliveredAmount(int deliveredAmount) {
		this.deliveredAmount = deliveredAmount;
	}

	public int getDeliveredAmountNoPickup() {
		return deliveredAmountNoPickup;
	}

	public void setDeliveredAmountNoPickup(int deliveredAmountNoPickup) {
		this.deliveredAmountNoPickup = deliveredAmountNoPickup;
	}

	public int getDeliveredCogQty() {
		return deliveredCogQty;
	}

	public void setDeliveredCogQty(int deliveredCogQty) {
		this.deliveredCogQty = deliveredCogQty;
	}

	public int getCorrectedDelivery() {
		return correctedDelivery;
	}

	public void setCorrectedDelivery(int correctedDelivery) {
		this.correctedDelivery = correctedDelivery;
	}

	public int getReplacementQty() {
		return replacementQty;
	}

	public void setReplacementQty(int replacementQty) {
		this.replacementQty = replacementQty;
	}

	public int getAutoReplacementQty() {
		return autoReplacementQty;
	}

	public void setAutoReplacementQty(int autoReplacementQty) {
		this.autoReplacementQty = autoReplacementQty;
	}

	public int getUpdateRentQty() {
		return updateRentQty;
	}

	public void setUpdateRentQty(int updateRentQty) {
		this.updateRentQty = updateRentQty;
	}

	public int getNoChargeFirstIssue() {
		return noChargeFirstIssue;
	}

	public void setNoChargeFirstIssue(int noChargeFirstIssue) {
		this.noChargeFirstIssue = noChargeFirstIssue;
	}

	public int getNoChargeFirstIssueCog() {
		return noChargeFirstIssueCog;
	}

	public void setNoChargeFirstIssueCog(int noChargeFirstIssueCog) {
		this.noChargeFirstIssueCog = noChargeFirstIssueCog;
	}

	public int getNoChargeActiveSeason() {
		return noChargeActiveSeason;
	}

	public void setNoChargeActiveSeason(int noChargeActiveSeason) {
		this.noChargeActiveSeason = noChargeActiveSeason;
	}

	public int getBundleQty() {
		return bundleQty;
	}

	public void setBundleQty(int bundleQty) {
		this.bundleQty = bundleQty;
	}

	/**
	 * Returned as a long, so assigning it to an int needs a cast.
	 */
	public long getScannedBundles() {
		return scannedBundles;
	}

	public void setScannedBundles(long scannedBundles) {
		this.scannedBundles = scannedBundles;
	}

	public int getNoDeliveryAmount() {
		return noDeliveryAmount;
	}

	public void setNoDeliveryAmount(int noDeliveryAmount) {
		this.noDeliveryAmount = noDeliveryAmount;
	}

	public int getNoChargePrevRejected() {
		return noChargePrevRejected;
	}

	public void setNoChargePrevRejected(int noChargePrevRejected) {
		this.noChargePrevRejected = noChargePrevRejected;
	}

	public int getNoChargePrevShortage() {
		return noChargePrevShortage;
	}

	public void setNoChargePrevShortage(int noChargePrevShortage) {
		this.noChargePrevShortage = noChargePrevShortage;
	}

	public ReasonCode getAdjustmentReason() {
		return adjustmentReason;
	}

	public void setAdjustmentReason(ReasonCode adjustmentReason) {
		this.adjustmentReason = adjustmentReason;
	}

	public ReasonCode getFreeOfChargeReason() {
		return freeOfChargeReason;
	}

	public void setFreeOfChargeReason(ReasonCode freeOfChargeReason) {
		this.freeOfChargeReason = freeOfChargeReason;
	}

	public String getTaxGroupCode() {
		return taxGroupCode;
	}

	public void setTaxGroupCode(String taxGroupCode) {
		this.taxGroupCode = taxGroupCode;
	}

	public double getTaxPercentage() {
		return taxPercentage;
	}

	public void setTaxPercentage(double taxPercentage) {
		this.taxPercentage = taxPercentage;
	}

	/**
	 * Returns null when no price was set, and unboxing that null into a double throws
	 * NullPointerException.
	 */
	public Double getPrice() {
		return price;
	}

	/**
	 * Accepts null, which clears the price; a call with a plain double value goes to the double
	 * overload below instead.
	 */
	public void setPrice(Double price) {
		this.price = price;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	/**
	 * Can be null like getPrice, with the same unboxing rule.
	 */
	public Double getPriceCOG() {
		return priceCOG;
	}

	public void setPriceCOG(Double priceCOG) {
		this.priceCOG = priceCOG;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public long getCreationSystemUserId() {
		return creationSystemUserId;
	}

	public void setCreationSystemUserId(long creationSystemUserId) {
		this.creationSystemUserId = creationSystemUserId;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	/**
	 * Overload for plain doubles: the value is boxed into the Double field, so setPrice(12.5)
	 * stores 12.5 and getPrice then returns a non-null Double.
	 */
	public void setPrice(double price) {
		this.price = price;
	}
}
