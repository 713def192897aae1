/*
 * A reason code with a code, three flags (linen reason, prep charges allowed, chargeMBYO) and an
 * invoice category; plain state with no logic.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

public class ReasonCode extends PersistentObjectDesc {
	private String code;
	private boolean linenReason;
	/**
	 * All three flags are primitive booleans, so a reason built without setting them reads false
	 * for each.
	 */
	private boolean allowPrepCharges;
	private boolean chargeMBYO;
	/**
	 * A bare int; nothing in this class limits which values it may take.
	 */
	private int invoiceCategory;

	public ReasonCode() {
	}

	public ReasonCode(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isLinenReason() {
		return linenReason;
	}

	public void setLinenReason(boolean linenReason) {
		this.linenReason = linenReason;
	}

	public boolean isAllowPrepCharges() {
		return allowPrepCharges;
	}

	public void setAllowPrepCharges(boolean allowPrepCharges) {
		this.allowPrepCharges = allowPrepCharges;
	}

	public boolean isChargeMBYO() {
		return chargeMBYO;
	}

	public void setChargeMBYO(boolean chargeMBYO) {
		this.chargeMBYO = chargeMBYO;
	}

	public int getInvoiceCategory() {
		return invoiceCategory;
	}

	public void setInvoiceCategory(int invoiceCategory) {
		this.invoiceCategory = invoiceCategory;
	}
}
