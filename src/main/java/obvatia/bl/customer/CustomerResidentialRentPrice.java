/*
 * Adds four keys to the inherited GenericPrice state: customer, product, size and finishing
 * method. Each is a reference that stays null until set. No lookup, matching or defaulting happens
 * in this class, so finding the price for a given combination is left to callers.
 */
package obvatia.bl.customer;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The residential rent price a customer pays for a product, size and finishing method.
 */
public class CustomerResidentialRentPrice extends GenericPrice {

	private Customer customer;
	private Product product;
	private SizeDefinition sizeDefinition;
	private FinishingMethod finishingMethod;

	/**
	 * Uses GenericPrice's no-arg constructor, leaving all four references null.
	 */
	public CustomerResidentialRentPrice() {
	}

	public CustomerResidentialRentPrice(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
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
}
