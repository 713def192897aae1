/*
 * Keys a GenericPrice by product, size and a raw customer id. Unlike CustomerReplacementPrice, it
 * has no contract line reference.
 */
package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The sales price of a product and size for a customer.
 */
public class CustomerSalesPrice extends GenericPrice {

	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * A plain id, not a Customer object, and it is 0 when unset.
	 */
	private long customerID;

	public CustomerSalesPrice() {
	}

	public CustomerSalesPrice(long id) {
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

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
	}
}
