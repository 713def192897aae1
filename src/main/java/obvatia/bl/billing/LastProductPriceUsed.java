/*
 * Carries the lookup key of a remembered product price as plain numbers (invoice line type and
 * subtype, product, size definition, finishing method and changes per week), each with a getter
 * and setter; the row ID goes to AbstractLastPriceUsed through the constructor.
 */
package obvatia.bl.billing;


/**
 * The last price used for a product, size and finishing method of an invoice line type
 * (table LASTPRODUCTPRICEUSED).
 */
public class LastProductPriceUsed extends AbstractLastPriceUsed {

	private long invoiceLineTypeId;
	private long invoiceLineSubType;
	private long productId;
	private long sizeDefinitionId;
	/**
	 * Starts at -1 rather than 0, so an instance whose finishing method is never set keeps -1 here
	 * while the other IDs stay 0.
	 */
	private long finishingMethodId = -1;
	private int changesPerWeek;

	public LastProductPriceUsed() {
		super();
	}

	public LastProductPriceUsed(long id) {
		super(id);
	}

	public long getInvoiceLineTypeId() {
		return invoiceLineTypeId;
	}

	public void setInvoiceLineTypeId(long invoiceLineTypeId) {
		this.invoiceLineTypeId = invoiceLineTypeId;
	}

	public long getInvoiceLineSubType() {
		return invoiceLineSubType;
	}

	public void setInvoiceLineSubType(long invoiceLineSubType) {
		this.invoiceLineSubType = invoiceLineSubType;
	}

	public long getProductId() {
		return productId;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public long getSizeDefinitionId() {
		return sizeDefinitionId;
	}

	public void setSizeDefinitionId(long sizeDefinitionId) {
		this.sizeDefinitionId = sizeDefinitionId;
	}

	public long getFinishingMethodId() {
		return finishingMethodId;
	}

	public void setFinishingMethodId(long finishingMethodId) {
		this.finishingMethodId = finishingMethodId;
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}
}
