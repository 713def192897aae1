/*
 * Describes what one supplier delivers: the supplier's own product and size codes, ordering
 * quantities, delivery day, turnover group, a current price, and lists of purchase prices, volume
 * discount prices and matching product sizes. Most members are plain accessors. setFields fills
 * the twelve core fields in one call and leaves the remaining fields as they were. Nothing here
 * computes a price or a quantity.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.customer.SupplierDelDays;

import java.sql.Date;
import java.util.ArrayList;

public class SupplierProduct extends PersistentObject {

	private String supplierProductCode;
	private String supplierProductDescription;
	private String supplierSizeCode;
	private Supplier supplier;
	private TurnoverGroup turnoverGroup;
	/**
	 * Null until set; the getter returns this list itself, so entries added through it belong to
	 * this object.
	 */
	private ArrayList<ProductSizePerSupProduct> allProductSizes;
	private SupplierDelDays deliveryDay;
	/**
	 * Minimum order and box quantity are longs stored unchecked and are 0 when unset; nothing here
	 * rounds an order to whole boxes.
	 */
	private long minOrderQty;
	private long boxQuantity;
	private boolean unique;
	private boolean active;
	private String remark;
	/**
	 * A single price held apart from allPurchasePrices; nothing here picks it from that list or
	 * keeps the two in step.
	 */
	private SupplierProductPrice actualPrice;
	private Date startDate;
	private int packing;
	/**
	 * An int, so it holds only whole numbers; the value is stored as given, without a 0-100 range
	 * check.
	 */
	private int transportchargepercentage;
	private ArrayList<SupplierProductPrice> allPurchasePrices;
	/**
	 * Null until setAllVolumeDiscountPrices is called; each entry carries its own minimum
	 * quantity.
	 */
	private ArrayList<SupplierProdVolumeDiscountPrice> allVolumeDiscountPrices;
	private long calculatedQty;
	private int prio;
	private int qtyAvailableInternalStock;
	/**
	 * False by default; it is stored per object, and nothing here compares it with other supplier
	 * products.
	 */
	private boolean preferedSupplier;

	public SupplierProduct() {
	}

	public SupplierProduct(long id) {
		super(id);
	}

	/**
	 * Passes the id up and then calls the base setCached with the given flag; the other
	 * constructors leave that flag at its base default.
	 */
	public SupplierProduct(long id, boolean cached) {
		super(id);
		setCached(cached);
	}

	/**
	 * Assigns exactly its twelve arguments and nothing else, so turnoverGroup, actualPrice,
	 * startDate and all lists keep their earlier values; for example, calling it on an object
	 * built with new SupplierProduct(5) leaves allProductSizes null.
	 */
	public void setFields(String supplierProductCode, String supplierProductDescription, String supplierSizeCode,
			SupplierDelDays deliveryDay, long minOrderQty, long boxQuantity, boolean unique, boolean active, String remark,
			Supplier supplier, int packing, int transportchargepercentage) {
		this.supplierProductCode = supplierProductCode;
		this.supplierProductDescription = supplierProductDescription;
		this.supplierSizeCode = supplierSizeCode;
		this.deliveryDay = deliveryDay;
		this.minOrderQty = minOrderQty;
		this.boxQuantity = boxQuantity;
		this.unique = unique;
		this.active = active;
		this.remark = remark;
		this.supplier = supplier;
		this.packing = packing;
		this.transportchargepercentage = transportchargepercentage;
	}

	public String getSupplierProductCode() {
		return supplierProductCode;
	}

	public void setSupplierProductCode(String supplierProductCode) {
		this.supplierProductCode = supplierProductCode;
	}

	public String getSupplierProductDescription() {
		return supplierProductDescription;
	}

	public void setSupplierProductDescription(String supplierProductDescription) {
		this.supplierProductDescription = supplierProductDescription;
	}

	public String getSupplierSizeCode() {
		return supplierSizeCode;
	}

	public void setSupplierSizeCode(String supplierSizeCode) {
		this.supplierSizeCode = supplierSizeCode;
	}

	public Supplier getSupplier() {
		return supplier;
	}

	public void setSupplier(Supplier supplier) {
		this.supplier = supplier;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public ArrayList<ProductSizePerSupProduct> getAllProductSizes() {
		return allProductSizes;
	}

	public void setAllProductSizes(ArrayList<ProductSizePerSupProduct> allProductSizes) {
		this.allProductSizes = allProductSizes;
	}

	public SupplierDelDays getDeliveryDay() {
		return deliveryDay;
	}

	public void setDeliveryDay(SupplierDelDays deliveryDay) {
		this.deliveryDay = deliveryDay;
	}

	public long getMinOrderQty() {
		return minOrderQty;
	}

	public void setMinOrderQty(long minOrderQty) {
		this.minOrderQty = minOrderQty;
	}

	public long getBoxQuantity() {
		return boxQuantity;
	}

	public void setBoxQuantity(long boxQuantity) {
		this.boxQuantity = boxQuantity;
	}

	public boolean isUnique() {
		return unique;
	}

	public void setUnique(boolean unique) {
		this.unique = unique;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public SupplierProductPrice getActualPrice() {
		return actualPrice;
	}

	public void setActualPrice(SupplierProductPrice actualPrice) {
		this.actualPrice = actualPrice;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public int getPacking() {
		return packing;
	}

	public void setPacking(int packing) {
		this.packing = packing;
	}

	public int getTransportchargepercentage() {
		return transportchargepercentage;
	}

	public void setTransportchargepercentage(int transportchargepercentage) {
		this.transportchargepercentage = transportchargepercentage;
	}

	public ArrayList<SupplierProductPrice> getAllPurchasePrices() {
		return allPurchasePrices;
	}

	public ArrayList<SupplierProdVolumeDiscountPrice> getAllVolumeDiscountPrices() {
		return allVolumeDiscountPrices;
	}

	public void setCalculatedQty(long calculatedQty) {
		this.calculatedQty = calculatedQty;
	}

	public void setPrio(int prio) {
		this.prio = prio;
	}

	public void setQtyAvailableInternalStock(int qtyAvailableInternalStock) {
		this.qtyAvailableInternalStock = qtyAvailableInternalStock;
	}

	public boolean isPreferedSupplier() {
		return preferedSupplier;
	}

	public void setPreferedSupplier(boolean preferedSupplier) {
		this.preferedSupplier = preferedSupplier;
	}

	public void setAllVolumeDiscountPrices(ArrayList<SupplierProdVolumeDiscountPrice> allVolumeDiscountPrices) {
		this.allVolumeDiscountPrices = allVolumeDiscountPrices;
	}
}
