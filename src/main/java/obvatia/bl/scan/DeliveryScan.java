/*
 * A persistent record of one out-scan for delivery that stores what callers set and checks
 * nothing. The item, customer, wearer employment, distribution point, delivery point, product and
 * size are held through the UniqueItemLink, CustomerLink and other ...Link classes. The finishing
 * method, previous stay, plant department and locker are held as their plain types. Switches and
 * strings record how the item was handled.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;

import java.sql.Timestamp;

/**
 * A unique item scanned out for delivery.
 */
public class DeliveryScan extends PersistentObject {
	private BusinessUnit businessUnit;
	/**
	 * A java.sql.Timestamp that stays null until set; the accessors keep the capital S spelling of
	 * scanTimeStamp.
	 */
	private Timestamp scanTimeStamp;
	private UniqueItemLink uniqueItemLink;
	private CustomerLink customerLink;
	private WearerEmploymentLink wearerEmploymentLink;
	private DistributionPointLink distributionPointLink;
	private DeliveryPointLink deliveryPointLink;
	private ProductLink productLink;
	private SizeDefinitionLink sizeDefinitionLink;
	/**
	 * Unlike product and size, the finishing method is held directly as a FinishingMethod and not
	 * through a ...Link class.
	 */
	private FinishingMethod finishingMethod;
	/**
	 * A primitive boolean, so a scan never marked otherwise reads as not from stock.
	 */
	private boolean fromStock;
	/**
	 * Set only by callers; null until then.
	 */
	private Stay previousStay;
	private PlantDepartment plantDepartment;
	/**
	 * Defaults to false, so a scan that never calls setChargeWashing reads as not charging
	 * washing.
	 */
	private boolean chargeWashing;
	/**
	 * An int rather than a boolean; no value is rejected here, so any number a caller stores comes
	 * back unchanged.
	 */
	private int outScanNoDelivery;
	/**
	 * A free-text station identifier; the station is not held as a Workstation object here, unlike
	 * in MultiReadScanBatch.
	 */
	private String scanStation;
	/**
	 * Null until set.
	 */
	private Locker locker;
	/**
	 * A String here, while BatchJob holds its batch number as a long, so convert one of them
	 * before comparing the two.
	 */
	private String batchNumber;

	/**
	 * Leaves the ID as the superclass no-argument constructor sets it; use the ID form to build
	 * the object with a known ID.
	 */
	public DeliveryScan() {
	}

	public DeliveryScan(long id) {
		super(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
	}

	public Timestamp getScanTimeStamp() {
		return scanTimeStamp;
	}

	public void setScanTimeStamp(Timestamp scanTimeStamp) {
		this.scanTimeStamp = scanTimeStamp;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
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

	public DeliveryPointLink getDeliveryPointLink() {
		return deliveryPointLink;
	}

	public void setDeliveryPointLink(DeliveryPointLink deliveryPointLink) {
		this.deliveryPointLink = deliveryPointLink;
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

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}

	public boolean isFromStock() {
		return fromStock;
	}

	public void setFromStock(boolean fromStock) {
		this.fromStock = fromStock;
	}

	public Stay getPreviousStay() {
		return previousStay;
	}

	public void setPreviousStay(Stay previousStay) {
		this.previousStay = previousStay;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public boolean isChargeWashing() {
		return chargeWashing;
	}

	public void setChargeWashing(boolean chargeWashing) {
		this.chargeWashing = chargeWashing;
	}

	public int getOutScanNoDelivery() {
		return outScanNoDelivery;
	}

	public void setOutScanNoDelivery(int outScanNoDelivery) {
		this.outScanNoDelivery = outScanNoDelivery;
	}

	public String getScanStation() {
		return scanStation;
	}

	public void setScanStation(String scanStation) {
		this.scanStation = scanStation;
	}

	public Locker getLocker() {
		return locker;
	}

	public void setLocker(Locker locker) {
		this.locker = locker;
	}

	public String getBatchNumber() {
		return batchNumber;
	}

	public void setBatchNumber(String batchNumber) {
		this.batchNumber = batchNumber;
	}
}
