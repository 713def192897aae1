/*
 * Carries only an ID; DistributionPoint.makeDistributionPointLink creates it.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class DistributionPointLink extends PersistentObject {

	public DistributionPointLink() {
	}

	public DistributionPointLink(long id) {
		super(id);
	}
}
