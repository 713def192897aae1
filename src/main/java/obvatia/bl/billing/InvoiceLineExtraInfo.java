package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * More about an invoice line (table INVOICELINEEXTRAINFO, ID = the invoice line): its total tax
 * and tax areas, and the price list its price came from (price list type, general price list).
 */
public class InvoiceLineExtraInfo extends PersistentObject {

	private double totalTaxPercentage;
	private double totalTax;
	private String taxAreaId;
	/**
	 * A second tax area beside taxAreaId; both are null until set.
	 */
	private String taxAreaId2;
	/**
	 * The price list is held as an ID and type code, not as an object; both are 0 until set.
	 */
	private long generalPriceListId;
	private int priceListType;

	public InvoiceLineExtraInfo() {
		super();
	}

	/**
	 * The ID passed in is the invoice line's, which ties this to that line without a reference
	 * field.
	 */
	public InvoiceLineExtraInfo(long invoiceLineID) {
		super(invoiceLineID);
	}

	public double getTotalTaxPercentage() {
		return totalTaxPercentage;
	}

	public void setTotalTaxPercentage(double totalTaxPercentage) {
		this.totalTaxPercentage = totalTaxPercentage;
	}

	public double getTotalTax() {
		return totalTax;
	}

	public void setTotalTax(double totalTax) {
		this.totalTax = totalTax;
	}

	public String getTaxAreaId() {
		return taxAreaId;
	}

	public void setTaxAreaId(String taxAreaId) {
		this.taxAreaId = taxAreaId;
	}

	public String getTaxAreaId2() {
		return taxAreaId2;
	}

	public void setTaxAreaId2(String taxAreaId2) {
		this.taxAreaId2 = taxAreaId2;
	}

	public long getGeneralPriceListId() {
		return generalPriceListId;
	}

	public void setGeneralPriceListId(long generalPriceListId) {
		this.generalPriceListId = generalPriceListId;
	}

	public int getPriceListType() {
		return priceListType;
	}

	public void setPriceListType(int priceListType) {
		this.priceListType = priceListType;
	}
}
