/*
 * A GenericPrice subtype that adds nothing but a constructor passing the ID on to GenericPrice.
 */
package obvatia.bl.customer.containerbilling;

import obvatia.bl.customer.GenericPrice;

public class GeneralContainerPrice extends GenericPrice {

	public GeneralContainerPrice(long id) {
		super(id);
	}

}
