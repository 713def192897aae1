/*
 * Extends GenericRentPrice with the values that identify one price row, plus a maximum inventory
 * and a coefficient. All are plain stored values, and no lookup or calculation happens here.
 */
package obvatia.bl.customer;

/**
 * The rent price of a contract line (product list per customer) for a type of rent, invoice
 * frequency and number of changes per week.
 */
public class CustomerRentPrice extends GenericRentPrice {

	private ProductListPerCustomer productListPerCustomer;
	/**
	 * Stored as an int here, while CustomerRentDiscount stores its type of rent as a byte; a value
	 * such as 200 fits here but would not fit there, where the limit is 127.
	 */
	private int typeOfRent;
	private int invoiceFrequencyNumber;
	private int changesPerWeek;
	/**
	 * An int with no bound checked here; it is 0 when unset.
	 */
	private int maxInventory;
	/**
	 * A double that defaults to 0.0 when unset; no range is checked.
	 */
	private double coefficient;

	public CustomerRentPrice() {
	}

	public CustomerRentPrice(long id) {
		super(id);
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public int getTypeOfRent() {
		return typeOfRent;
	}

	public void setTypeOfRent(int typeOfRent) {
		this.typeOfRent = typeOfRent;
	}

	public int getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public void setInvoiceFrequencyNumber(int invoiceFrequencyNumber) {
		this.invoiceFrequencyNumber = invoiceFrequencyNumber;
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public int getMaxInventory() {
		return maxInventory;
	}

	public void setMaxInventory(int maxInventory) {
		this.maxInventory = maxInventory;
	}

	public double getCoefficient() {
		return coefficient;
	}

	public void setCoefficient(double coefficient) {
		this.coefficient = coefficient;
	}
}
