/*
 * Mutable holder of the values for one not charged invoice line: the contract line, wearer
 * inventory and invoice header it belongs to, the line type and subtype, a no-charge reason,
 * quantity, price and amount. Nothing is checked or derived here; the getters return exactly what
 * the setters stored.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;

/**
 * What a not charged invoice line is made from; the setters return the input so a generator can
 * chain them.
 */
public class DTONotChargedInvoiceLineInput {

	private ProductListPerCustomer plpc;
	private WearerInventory wearerInventory;
	private InvoiceHeader invoiceHeader;
	/**
	 * Line type and subtype are long here, while the generators' constructors take them as int, so
	 * a caller widens them when filling this input.
	 */
	private long invoiceLineType;
	private long invoiceLineSubType;
	/**
	 * Fields left unset keep the Java defaults: zero for the numbers and null for the object
	 * references.
	 */
	private int noChargeReason;
	private int billQuantity;
	private double price;
	/**
	 * The amount is stored apart from price and bill quantity; setPrice and setBillQuantity do not
	 * recompute it.
	 */
	private double amount;

	public ProductListPerCustomer getPlpc() {
		return plpc;
	}

	public DTONotChargedInvoiceLineInput setPlpc(ProductListPerCustomer plpc) {
		this.plpc = plpc;
		return this;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}

	public DTONotChargedInvoiceLineInput setWearerInventory(WearerInventory wearerInventory) {
		this.wearerInventory = wearerInventory;
		return this;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public DTONotChargedInvoiceLineInput setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
		return this;
	}

	public long getInvoiceLineType() {
		return invoiceLineType;
	}

	public DTONotChargedInvoiceLineInput setInvoiceLineType(long invoiceLineType) {
		this.invoiceLineType = invoiceLineType;
		return this;
	}

	public long getInvoiceLineSubType() {
		return invoiceLineSubType;
	}

	public DTONotChargedInvoiceLineInput setInvoiceLineSubType(long invoiceLineSubType) {
		this.invoiceLineSubType = invoiceLineSubType;
		return this;
	}

	public int getNoChargeReason() {
		return noChargeReason;
	}

	public DTONotChargedInvoiceLineInput setNoChargeReason(int noChargeReason) {
		this.noChargeReason = noChargeReason;
		return this;
	}

	public int getBillQuantity() {
		return billQuantity;
	}

	public DTONotChargedInvoiceLineInput setBillQuantity(int billQuantity) {
		this.billQuantity = billQuantity;
		return this;
	}

	public double getPrice() {
		return price;
	}

	public DTONotChargedInvoiceLineInput setPrice(double price) {
		this.price = price;
		return this;
	}

	public double getAmount() {
		return amount;
	}

	public DTONotChargedInvoiceLineInput setAmount(double amount) {
		this.amount = amount;
		return this;
	}
}
