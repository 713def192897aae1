/*
 * Extends InvoiceLine, so a product line carries everything a plain line does (header, types,
 * price, quantities, amount, cost center lists, database flag). On top of that it holds the
 * product, size and finishing method charged, the customer product list entry and wearer
 * employment it comes from, a weighing category, and several billing settings. Every added member
 * is a plain getter or setter, and the numeric settings are kept as numbers with no meaning
 * decoded here.
 */
package obvatia.bl.billing;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;

/**
 * An invoice line of a product (table INVOICELINEPRODUCT besides INVOICELINE): the product, size
 * and finishing method charged, the contract line and wearer it comes from and how it was billed.
 */
public class InvoiceLineProduct extends InvoiceLine {

	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	/**
	 * Null until set, like the other references; a line with no product list entry or wearer keeps
	 * nulls here.
	 */
	private ProductListPerCustomer productListPerCustomer;
	private WearerEmployment wearerEmployment;
	private WeighingCategory weighingCategory;
	/**
	 * A description of its own, separate from the remark and code inherited from InvoiceLine.
	 */
	private String description;
	/**
	 * billingMethod, soilCountMethod, circInventory and delayedEvenExchange are plain int codes
	 * that default to 0 until set; this class neither validates nor interprets them.
	 */
	private int billingMethod;
	private int soilCountMethod;
	/**
	 * Stored as a double as given; nothing here applies it to the price or amount, so the
	 * inherited amount is not recalculated when it changes.
	 */
	private double discount;
	private int circInventory;
	/**
	 * Held as a long, while the inherited billed and delivered quantities are doubles; defaults to
	 * 0 until set.
	 */
	private long minQuantity;
	private int delayedEvenExchange;
	/**
	 * Both flags default to false until set.
	 */
	private boolean extend;
	private boolean specialSizeGroupPrice;

	public InvoiceLineProduct() {
		super();
	}

	public InvoiceLineProduct(long id) {
		super(id);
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

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getBillingMethod() {
		return billingMethod;
	}

	public void setBillingMethod(int billingMethod) {
		this.billingMethod = billingMethod;
	}

	public int getSoilCountMethod() {
		return soilCountMethod;
	}

	public void setSoilCountMethod(int soilCountMethod) {
		this.soilCountMethod = soilCountMethod;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public int getCircInventory() {
		return circInventory;
	}

	public void setCircInventory(int circInventory) {
		this.circInventory = circInventory;
	}

	public long getMinQuantity() {
		return minQuantity;
	}

	public void setMinQuantity(long minQuantity) {
		this.minQuantity = minQuantity;
	}

	public int getDelayedEvenExchange() {
		return delayedEvenExchange;
	}

	public void setDelayedEvenExchange(int delayedEvenExchange) {
		this.delayedEvenExchange = delayedEvenExchange;
	}

	public boolean isExtend() {
		return extend;
	}

	public void setExtend(boolean extend) {
		this.extend = extend;
	}

	public boolean isSpecialSizeGroupPrice() {
		return specialSizeGroupPrice;
	}

	public void setSpecialSizeGroupPrice(boolean specialSizeGroupPrice) {
		this.specialSizeGroupPrice = specialSizeGroupPrice;
	}
}
