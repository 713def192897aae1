/*
 * Holds one inventory line of a WearerEmployment: the product, size and finishing method, active
 * and inactive dates, maximum and circulating counts, free-of-charge and loss-charged counts, a
 * lossChargeMaxInvoiceLine reference and two maps keyed by Double. Each field has only a plain
 * getter and setter. No count is computed here or checked against another.
 */
package obvatia.bl.garment;

import java.sql.Date;
import java.util.Map;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class WearerInventory extends PersistentObject {
	private WearerEmployment wearerEmployment;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	/**
	 * Two java.sql.Date bounds, both null until set; nothing here checks that dateInActive comes
	 * after dateActive.
	 */
	private Date dateActive;
	private Date dateInActive;
	/**
	 * These limits and counts are ints that start at zero, and no setter compares them. For
	 * example, circInventory 12 with maxInventory 10, or freeOfChargeQty 5 with maxFreeOfCharge 3,
	 * is stored as given.
	 */
	private int maxInventory;
	private int maxFreeOfCharge;
	private int circInventory;
	/**
	 * Kept apart from circInventory; the two are never added together or compared here.
	 */
	private int circInvCOG;
	private int freeOfChargeQty;
	private int lossChargedQty;
	private InvoiceLine lossChargeMaxInvoiceLine;
	/**
	 * Both maps are null until set, unlike the lists in Wearer and WearerEmployment, so reading
	 * one before it is set returns null. The keys are Double, so a lookup needs an equal Double:
	 * 1.0 and 1.00 are the same key, but the sum 0.1 + 0.2 does not match a key of 0.3.
	 */
	private Map<Double, Integer> hashLossInactiveWearer;
	private Map<Double, Integer> hashLossInactivePLPC;
	/**
	 * False until set.
	 */
	private boolean personalizedGarment;

	public WearerInventory() {
	}

	public WearerInventory(long id) {
		super(id);
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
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

	public Date getDateActive() {
		return dateActive;
	}

	public void setDateActive(Date dateActive) {
		this.dateActive = dateActive;
	}

	public Date getDateInActive() {
		return dateInActive;
	}

	public void setDateInActive(Date dateInActive) {
		this.dateInActive = dateInActive;
	}

	public int getMaxInventory() {
		return maxInventory;
	}

	public void setMaxInventory(int maxInventory) {
		this.maxInventory = maxInventory;
	}

	public int getMaxFreeOfCharge() {
		return maxFreeOfCharge;
	}

	public void setMaxFreeOfCharge(int maxFreeOfCharge) {
		this.maxFreeOfCharge = maxFreeOfCharge;
	}

	public int getCircInventory() {
		return circInventory;
	}

	public void setCircInventory(int circInventory) {
		this.circInventory = circInventory;
	}

	public int getCircInvCOG() {
		return circInvCOG;
	}

	public void setCircInvCOG(int circInvCOG) {
		this.circInvCOG = circInvCOG;
	}

	public int getFreeOfChargeQty() {
		return freeOfChargeQty;
	}

	public void setFreeOfChargeQty(int freeOfChargeQty) {
		this.freeOfChargeQty = freeOfChargeQty;
	}

	public int getLossChargedQty() {
		return lossChargedQty;
	}

	public void setLossChargedQty(int lossChargedQty) {
		this.lossChargedQty = lossChargedQty;
	}

	public InvoiceLine getLossChargeMaxInvoiceLine() {
		return lossChargeMaxInvoiceLine;
	}

	public void setLossChargeMaxInvoiceLine(InvoiceLine lossChargeMaxInvoiceLine) {
		this.lossChargeMaxInvoiceLine = lossChargeMaxInvoiceLine;
	}

	public Map<Double, Integer> getHashLossInactiveWearer() {
		return hashLossInactiveWearer;
	}

	public void setHashLossInactiveWearer(Map<Double, Integer> hashLossInactiveWearer) {
		this.hashLossInactiveWearer = hashLossInactiveWearer;
	}

	public Map<Double, Integer> getHashLossInactivePLPC() {
		return hashLossInactivePLPC;
	}

	public void setHashLossInactivePLPC(Map<Double, Integer> hashLossInactivePLPC) {
		this.hashLossInactivePLPC = hashLossInactivePLPC;
	}

	public boolean isPersonalizedGarment() {
		return personalizedGarment;
	}

	public void setPersonalizedGarment(boolean personalizedGarment) {
		this.personalizedGarment = personalizedGarment;
	}
}
