package obvatia.bl.customer;

/**
 * A rent price, of a customer or of a general price list.
 */
public class GenericRentPrice extends GenericPrice {

	/**
	 * Adds no fields, so only the type marks a price as rent.
	 */
	public GenericRentPrice() {
	}

	public GenericRentPrice(long id) {
		super(id);
	}
}
