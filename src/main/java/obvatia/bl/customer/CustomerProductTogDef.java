/*
 * Holds, for a customer, a percentage tied to a turnover group and a product, plus an int type.
 * All values are stored as given.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.product.Product;

public class CustomerProductTogDef extends PersistentObject {

	private Customer customer;
	/**
	 * No named constants for this type appear here, and any int is accepted.
	 */
	private int type;
	private TurnoverGroup turnoverGroup;
	private Product product;
	/**
	 * A double stored as given; whether 10 means ten percent or ten as a fraction is not fixed
	 * here, and no range is checked.
	 */
	private double percentage;

	public CustomerProductTogDef() {
	}

	public CustomerProductTogDef(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public double getPercentage() {
		return percentage;
	}

	public void setPercentage(double percentage) {
		this.percentage = percentage;
	}
}
