/*
 * Holds one uncharged line of an invoice: what it would have been (type and subtype, product,
 * size, finishing method, wearer employment, quantity, price, amount) and a reason code, all
 * through plain getters and setters with no checks or derived values.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * A line that would have been charged on an invoice but was not, with the reason (1 the customer
 * is not charged for it, 2 residual value not charged, 3 budget protection ...).
 */
public class NotChargedInvoiceLine extends PersistentObject {

	/**
	 * No constructors are declared, so only the implicit no-arg one exists and, unlike its
	 * neighbours, an instance cannot be built from an ID by a constructor.
	 */
	private InvoiceHeader invoiceHeader;
	/**
	 * The line type is kept as a bare ID, while product, size definition, finishing method and
	 * wearer employment are held as objects.
	 */
	private long invoiceLineTypeID;
	private long invoiceLineSubType;
	/**
	 * Reason code as an int; nothing here limits it to the values in the class comment, and it is
	 * 0 until set.
	 */
	private int noChargeReasonType;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	private WearerEmployment wearerEmployment;
	private int billedQty;
	private double price;
	/**
	 * Stored as given: nothing here computes amount from price and billedQty, so any link between
	 * the three is up to the caller.
	 */
	private double amount;

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public long getInvoiceLineTypeID() {
		return invoiceLineTypeID;
	}

	public void setInvoiceLineTypeID(long invoiceLineTypeID) {
		this.invoiceLineTypeID = invoiceLineTypeID;
	}

	public long getInvoiceLineSubType() {
		return invoiceLineSubType;
	}

	public void setInvoiceLineSubType(long invoiceLineSubType) {
		this.invoiceLineSubType = invoiceLineSubType;
	}

	public int getNoChargeReasonType() {
		return noChargeReasonType;
	}

	public void setNoChargeReasonType(int noChargeReasonType) {
		this.noChargeReasonType = noChargeReasonType;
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

	public WearerEmployment getWearerEmployment() {
		return wearerEmployment;
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	public int getBilledQty() {
		return billedQty;
	}

	public void setBilledQty(int billedQty) {
		this.billedQty = billedQty;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}
}
