/*
 * Extends GenericPrice with the customer, product and size definition an insurance price applies
 * to and a creation timestamp, all set and read through plain accessors.
 */
package obvatia.bl.billing;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.sql.Timestamp;

/**
 * The garment insurance price a customer pays for a product and size (its product list line).
 */
public class PLPCInsurancePrice extends GenericPrice {

	private Customer customer;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * A java.sql.Timestamp, null until set; nothing here fills it at creation.
	 */
	private Timestamp creationTimestamp;

	/**
	 * Still runs GenericPrice's no-arg constructor implicitly; the ID form passes the ID up to it.
	 */
	public PLPCInsurancePrice() {
	}

	public PLPCInsurancePrice(long id) {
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

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}
}
