/*
 * Holds rent price rows of a general price list, keyed by product, size and finishing method.
 * Through GenericRentPrice, which adds nothing, it inherits GenericPrice's list, price, priority,
 * type and start date.
 */
package obvatia.bl.customer;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The rent price of a product, size and finishing method in a general price list from a start date, with its type of rent, changes per week and invoice frequency.
 */
public class GeneralRentPrice extends GenericRentPrice {

	/**
	 * Product, size and finishing method are null until set.
	 */
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;
	/**
	 * Type of rent, changes per week and invoice frequency are plain ints, 0 until set. They are
	 * taken as given with no range check, so a negative changes-per-week value is stored as is.
	 */
	private int typeOfRent;
	private int changesPerWeek;
	private int invoiceFrequencyNumber;

	public GeneralRentPrice() {
	}

	public GeneralRentPrice(long id) {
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

	public int getTypeOfRent() {
		return typeOfRent;
	}

	public void setTypeOfRent(int typeOfRent) {
		this.typeOfRent = typeOfRent;
	}

	public int getChangesPerWeek() {
		return changesPerWeek;
	}

	public void setChangesPerWeek(int changesPerWeek) {
		this.changesPerWeek = changesPerWeek;
	}

	public int getInvoiceFrequencyNumber() {
		return invoiceFrequencyNumber;
	}

	public void setInvoiceFrequencyNumber(int invoiceFrequencyNumber) {
		this.invoiceFrequencyNumber = invoiceFrequencyNumber;
	}
}
