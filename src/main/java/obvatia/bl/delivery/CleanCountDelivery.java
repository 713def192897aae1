/*
 * A persistent record of one article, given by product, size definition and finishing method,
 * delivered to a distribution point on a delivery date, together with the packing note,
 * workstation, cleanroom batch and sterilization run it is linked to and a set of int counts. It
 * holds no logic: each field has a getter and a setter that store and return the value as given,
 * references start null and counts start at 0.
 */
package obvatia.bl.delivery;

import java.sql.Date;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.ors.CleanroomBatch;
import obvatia.bl.ors.SterilizationRun;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CleanCountDelivery extends PersistentObject {
	/**
	 * A full DistributionPoint object, whereas the container billing classes keep the distribution
	 * point only as an ID.
	 */
	private DistributionPoint distributionPoint;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	private PackingNote packingNote;
	/**
	 * A java.sql.Date, so it maps to an SQL DATE column rather than a timestamp.
	 */
	private Date deliveryDate;
	/**
	 * quantity and quantityCOG, like delivered and deliveredCOG further down, are separate ints;
	 * no setter keeps them in step, so each must be set on its own.
	 */
	private int quantity;
	private int quantityCOG;
	private Workstation workstation;
	private CleanroomBatch cleanroomBatch;
	private SterilizationRun sterilizationRun;
	/**
	 * These five counts are stored independently; nothing here checks that soilCount and
	 * notSoilCount add up to any other count, or that a count is not negative.
	 */
	private int standardCount;
	private int soilCount;
	private int notSoilCount;
	private int circulatingInventory;
	private int scanOutPool;
	private int delivered;
	private int deliveredCOG;

	public CleanCountDelivery() {
	}

	/**
	 * Passes the ID to PersistentObject; the no-argument constructor above leaves it at
	 * PersistentObject's default.
	 */
	public CleanCountDelivery(long id) {
		super(id);
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

	public void setDistributionPoint(DistributionPoint distributionPoint) {
		this.distributionPoint = distributionPoint;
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

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public Date getDeliveryDate() {
		return deliveryDate;
	}

	public void setDeliveryDate(Date deliveryDate) {
		this.deliveryDate = deliveryDate;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getQuantityCOG() {
		return quantityCOG;
	}

	public void setQuantityCOG(int quantityCOG) {
		this.quantityCOG = quantityCOG;
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public CleanroomBatch getCleanroomBatch() {
		return cleanroomBatch;
	}

	public void setCleanroomBatch(CleanroomBatch cleanroomBatch) {
		this.cleanroomBatch = cleanroomBatch;
	}

	public SterilizationRun getSterilizationRun() {
		return sterilizationRun;
	}

	public void setSterilizationRun(SterilizationRun sterilizationRun) {
		this.sterilizationRun = sterilizationRun;
	}

	public int getStandardCount() {
		return standardCount;
	}

	public void setStandardCount(int standardCount) {
		this.standardCount = standardCount;
	}

	public int getSoilCount() {
		return soilCount;
	}

	public void setSoilCount(int soilCount) {
		this.soilCount = soilCount;
	}

	public int getNotSoilCount() {
		return notSoilCount;
	}

	public void setNotSoilCount(int notSoilCount) {
		this.notSoilCount = notSoilCount;
	}

	public int getCirculatingInventory() {
		return circulatingInventory;
	}

	public void setCirculatingInventory(int circulatingInventory) {
		this.circulatingInventory = circulatingInventory;
	}

	public int getScanOutPool() {
		return scanOutPool;
	}

	public void setScanOutPool(int scanOutPool) {
		this.scanOutPool = scanOutPool;
	}

	public int getDelivered() {
		return delivered;
	}

	public void setDelivered(int delivered) {
		this.delivered = delivered;
	}

	public int getDeliveredCOG() {
		return deliveredCOG;
	}

	public void setDeliveredCOG(int deliveredCOG) {
		this.deliveredCOG = deliveredCOG;
	}
}
