/*
 * Gives subclasses the shared fields of a last-used price record, plus the dbFlag that an
 * inherited member requires, with no logic of its own. The class is abstract, so concrete records
 * come from subclasses.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * The last price used for something charged to a customer, kept until the invoice that charges it
 * (INVOICEHEADER_ID empty while open), with where the price came from.
 */
public abstract class AbstractLastPriceUsed extends PersistentObject implements IPOChild {

	private long customerLinkId;
	private InvoiceHeader invoiceHeader;
	/**
	 * A plain id, while invoiceHeader is an object reference, and nothing keeps the two pointing
	 * at the same invoice.
	 */
	private long creationInvoiceHeaderId;
	private double price;
	private int priceListType;
	/**
	 * Starts at -1 rather than the default 0 of the other ids, so a new record carries -1 until a
	 * price list id is set.
	 */
	private long generalPriceListId = -1;
	/**
	 * Starts as a space. getDbFlag overrides a member declared above this class, and the setter
	 * accepts any char.
	 */
	private char dbFlag = ' ';

	protected AbstractLastPriceUsed() {
		super();
	}

	protected AbstractLastPriceUsed(long id) {
		super(id);
	}

	public long getCustomerLinkId() {
		return customerLinkId;
	}

	public void setCustomerLinkId(long customerLinkId) {
		this.customerLinkId = customerLinkId;
	}

	public InvoiceHeader getInvoiceHeader() {
		return invoiceHeader;
	}

	public void setInvoiceHeader(InvoiceHeader invoiceHeader) {
		this.invoiceHeader = invoiceHeader;
	}

	public long getCreationInvoiceHeaderId() {
		return creationInvoiceHeaderId;
	}

	public void setCreationInvoiceHeaderId(long creationInvoiceHeaderId) {
		this.creationInvoiceHeaderId = creationInvoiceHeaderId;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public int getPriceListType() {
		return priceListType;
	}

	public void setPriceListType(int priceListType) {
		this.priceListType = priceListType;
	}

	public long getGeneralPriceListId() {
		return generalPriceListId;
	}

	public void setGeneralPriceListId(long generalPriceListId) {
		this.generalPriceListId = generalPriceListId;
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
