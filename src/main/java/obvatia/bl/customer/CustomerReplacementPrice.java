/*
 * Holds a replacement price keyed by contract line, product and size. It also keeps the customer
 * as a raw long id rather than a Customer reference. All values are stored as given.
 */
package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class CustomerReplacementPrice extends GenericPrice {

	private ProductListPerCustomer productListPerCustomer;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * A raw id, so it is 0 when unset, and nothing here ties it to the productListPerCustomer
	 * value.
	 */
	private long customerID;

	public CustomerReplacementPrice() {
		super();
	}

	public CustomerReplacementPrice(long id) {
		super(id);
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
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
