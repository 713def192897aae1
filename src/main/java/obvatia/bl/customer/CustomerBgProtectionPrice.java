/*
 * Stores one price row on top of the inherited GenericPrice state. The row adds the customer,
 * product and size it applies to, an int component selector and a creation timestamp. Nothing is
 * computed or checked, and each getter returns exactly what its setter stored.
 */
package obvatia.bl.customer;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

import java.sql.Timestamp;

/**
 * The budget protection price a customer pays for a product and size and one budget protection
 * component.
 */
public class CustomerBgProtectionPrice extends GenericPrice {

	private Customer customer;
	private Product product;
	private SizeDefinition sizeDefinition;
	/**
	 * A bare int with no range check; no named constants for its values appear here, and it is 0
	 * until set.
	 */
	private int priceComponent;
	/**
	 * Null until set; a java.sql.Timestamp keeps fractional seconds, unlike java.sql.Date.
	 */
	private Timestamp creationTimestamp;

	public CustomerBgProtectionPrice() {
	}

	public CustomerBgProtectionPrice(long id) {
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

	public int getPriceComponent() {
		return priceComponent;
	}

	public void setPriceComponent(int priceComponent) {
		this.priceComponent = priceComponent;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}
}
