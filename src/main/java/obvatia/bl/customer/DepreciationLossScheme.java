/*
 * Persistent scheme carrying only an ID; it has no no-argument constructor.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

public class DepreciationLossScheme extends PersistentObject {


	public DepreciationLossScheme(long id) {
		super(id);
	}
}
