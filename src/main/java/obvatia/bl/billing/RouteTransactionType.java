package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

/**
 * The type of a route transaction (table ROUTETRANSACTIONTYPE) and whether its transactions are
 * approved by hand.
 */
public class RouteTransactionType extends PersistentObjectDesc {

	/**
	 * When true, transactions of this type are approved by hand.
	 */
	private boolean approveManually_YN;

	public RouteTransactionType() {
		super();
	}

	public RouteTransactionType(long id) {
		super(id);
	}

	public boolean isApproveManually_YN() {
		return approveManually_YN;
	}

	public void setApproveManually_YN(boolean approveManually_YN) {
		this.approveManually_YN = approveManually_YN;
	}
}
