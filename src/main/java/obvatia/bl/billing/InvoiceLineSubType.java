package obvatia.bl.billing;

import obvatia.bl.PersistentObjectDesc;

/**
 * A subtype of an invoice line type (table INVOICELINESUBTYPE) with its turnover group and
 * descriptions.
 */
public class InvoiceLineSubType extends PersistentObjectDesc {

	/**
	 * No constructors are declared, so only the default one exists; subtype is 0 and the turnover
	 * group null until set.
	 */
	private long subtype;
	private TurnoverGroup turnoverGroup;

	public long getSubtype() {
		return subtype;
	}

	public void setSubtype(long subtype) {
		this.subtype = subtype;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}
}
