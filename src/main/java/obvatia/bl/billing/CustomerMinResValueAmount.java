package obvatia.bl.billing;

import obvatia.bl.customer.GenericPrice;

/**
 * The minimum amount a customer is charged for the residual value of a garment (price type 108).
 */
public class CustomerMinResValueAmount extends GenericPrice {

	/**
	 * Adds no fields or behaviour of its own to GenericPrice.
	 */
	public CustomerMinResValueAmount() {
	}

	public CustomerMinResValueAmount(long id) {
		super(id);
	}
}
