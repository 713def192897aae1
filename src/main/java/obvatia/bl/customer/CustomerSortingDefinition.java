/*
 * Plain persistent holder of two stack-change flags used in sorting, with getters and setters
 * only; both flags are false until set.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * The sorting definition of a customer; its ID is the customer's.
 */
public class CustomerSortingDefinition extends PersistentObject {

	private boolean altSortingStackChange;
	private boolean stackChangePerPiece;

	/**
	 * The only constructor, so an instance always needs the customer ID.
	 */
	public CustomerSortingDefinition(long customerID) {
		super(customerID);
	}

	public boolean isAltSortingStackChange() {
		return altSortingStackChange;
	}

	public void setAltSortingStackChange(boolean altSortingStackChange) {
		this.altSortingStackChange = altSortingStackChange;
	}

	public boolean isStackChangePerPiece() {
		return stackChangePerPiece;
	}

	public void setStackChangePerPiece(boolean stackChangePerPiece) {
		this.stackChangePerPiece = stackChangePerPiece;
	}
}
