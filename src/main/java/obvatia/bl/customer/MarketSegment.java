/*
 * A persistent object with only an ID; it has no no-argument constructor.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class MarketSegment extends PersistentObject {

	public MarketSegment(long id) {
		super(id);
	}

}
