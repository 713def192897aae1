/*
 * Records a quantity for one product list line (ProductListPerCustomer) on one Day. The references
 * and the int are set through unchecked setters, so the quantity may be any int, including
 * negative.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class AutoSoilQuantity extends PersistentObject {

	private ProductListPerCustomer productListPerCustomer;
	private Day day;
	private int quantity;

	public AutoSoilQuantity(long id) {
		super(id);
	}

	public ProductListPerCustomer getProductListPerCustomer() {
		return productListPerCustomer;
	}

	public void setProductListPerCustomer(ProductListPerCustomer productListPerCustomer) {
		this.productListPerCustomer = productListPerCustomer;
	}

	public Day getDay() {
		return day;
	}

	public void setDay(Day day) {
		this.day = day;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
