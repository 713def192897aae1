/*
 * A customer handled as a debtor; adds only a constructor that sets the number.
 */
package obvatia.bl.customer;


public class Debtor extends Customer {


	public Debtor() {
		super();
	}

	public Debtor(long id) {
		super(id);
	}

	public Debtor(long id, long number) {
		super(id);
		setNumber(number);
	}
}
