/*
 * Three plain values with getters and setters and a fixed serialVersionUID: the customer ID and
 * two flags, both false unless set.
 */
package obvatia.dto.customer;

import java.io.Serializable;

/**
 * The sorting settings of one customer, as the client sends them.
 */
public class DTOCustomerSortingDefinitionInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private long customerID;
	/**
	 * Independent of stackChangePerPiece; nothing here stops both flags from being true at once.
	 */
	private boolean altSortingStackChange;
	private boolean stackChangePerPiece;

	public long getCustomerID() {
		return customerID;
	}

	public void setCustomerID(long customerID) {
		this.customerID = customerID;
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
