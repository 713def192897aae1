package obvatia.bl.billing;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

/**
 * The image care price of a product and size for a customer from a start date, taken over from a
 * general price list or set for the customer alone (no price list).
 */
public class CustomerImageCarePrice extends GenericPrice {

	private Customer customer;
	private Product product;
	private SizeDefinition sizeDefinition;

	/**
	 * Leaves the ID to GenericPrice's default constructor; customer, product and size stay null
	 * until set, so callers must check them before use.
	 */
	public CustomerImageCarePrice() {
	}

	public CustomerImageCarePrice(long id) {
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
}
