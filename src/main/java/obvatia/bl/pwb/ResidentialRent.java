/*
 * Holds the four references that make up a residential rent key; there is only a no-argument
 * constructor, so unlike its sibling classes it cannot be built with an ID here.
 */
package obvatia.bl.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The key of a residential rent: customer, product, size and finishing method.
 */
public class ResidentialRent extends PersistentObject {

	private Customer customer;
	private Product product;
	/**
	 * The lower-case 'd' in sizedefinition carries into the accessors, so callers use
	 * getSizedefinition and setSizedefinition, not getSizeDefinition.
	 */
	private SizeDefinition sizedefinition;
	private FinishingMethod finishingMethod;

	/**
	 * The identity comes from the superclass no-argument constructor alone; no ID is passed in.
	 */
	public ResidentialRent() {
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

	public SizeDefinition getSizedefinition() {
		return sizedefinition;
	}

	public void setSizedefinition(SizeDefinition sizedefinition) {
		this.sizedefinition = sizedefinition;
	}

	public FinishingMethod getFinishingMethod() {
		return finishingMethod;
	}

	public void setFinishingMethod(FinishingMethod finishingMethod) {
		this.finishingMethod = finishingMethod;
	}
}
