/*
 * A Customer subtype that adds nothing and is built only from an ID.
 */
package obvatia.bl.customer;


public class MasterAccount extends Customer {


	public MasterAccount(long id) {
		super(id);
	}
}
