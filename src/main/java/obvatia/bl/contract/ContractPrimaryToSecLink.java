/*
 * Holds the primary contract's ID for a link record; this class only reads it.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObject;

public class ContractPrimaryToSecLink extends PersistentObject {

	private long primaryContractID;

	public ContractPrimaryToSecLink(long id) {
		super(id);
	}

	public long getPrimaryContractID() {
		return primaryContractID;
	}
}
