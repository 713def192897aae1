/*
 * Carries only a contract ID, readable through a getter with no setter.
 */
package obvatia.bl.contract;

public class ContractDTO {

	private long iD;

	public long getID() {
		return iD;
	}
}
