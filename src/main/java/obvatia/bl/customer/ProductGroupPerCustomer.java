/*
 * Ties a product group to a customer with that customer's own code and description, an invoice
 * grouping code, a soil ticket count, a default stock room and an active flag. All members are
 * plain accessors without validation. Activity is a single boolean rather than a date range.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.product.ProductGroup;

public class ProductGroupPerCustomer extends PersistentObject {

	private Customer customer;
	private ProductGroup productGroup;
	private String customCode;
	private String customDescription;
	private String invoiceGroupingCode;
	/**
	 * Stored as given; zero or negative counts are not rejected here.
	 */
	private int numberSoilTickets;
	/**
	 * May be null. fixedStockRoom is a separate flag, and the class does not require a stock room
	 * when that flag is true.
	 */
	private StockRoom defaultStockroom;
	private boolean fixedStockRoom;
	/**
	 * A plain flag with no dates, so isActive takes no argument, unlike
	 * ProductListPerCustomer.isActive(Date).
	 */
	private boolean active;

	public ProductGroupPerCustomer() {
		super();
	}

	public ProductGroupPerCustomer(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ProductGroup getProductGroup() {
		return productGroup;
	}

	public void setProductGroup(ProductGroup productGroup) {
		this.productGroup = productGroup;
	}

	public String getCustomCode() {
		return customCode;
	}

	public void setCustomCode(String customCode) {
		this.customCode = customCode;
	}

	public String getCustomDescription() {
		return customDescription;
	}

	public void setCustomDescription(String customDescription) {
		this.customDescription = customDescription;
	}

	public String getInvoiceGroupingCode() {
		return invoiceGroupingCode;
	}

	public void setInvoiceGroupingCode(String invoiceGroupingCode) {
		this.invoiceGroupingCode = invoiceGroupingCode;
	}

	public int getNumberSoilTickets() {
		return numberSoilTickets;
	}

	public void setNumberSoilTickets(int numberSoilTickets) {
		this.numberSoilTickets = numberSoilTickets;
	}

	public StockRoom getDefaultStockroom() {
		return defaultStockroom;
	}

	public void setDefaultStockroom(StockRoom defaultStockroom) {
		this.defaultStockroom = defaultStockroom;
	}

	public boolean isFixedStockRoom() {
		return fixedStockRoom;
	}

	public void setFixedStockRoom(boolean fixedStockRoom) {
		this.fixedStockRoom = fixedStockRoom;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
