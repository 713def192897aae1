package obvatia.bl.billing;

import obvatia.bl.garment.ReasonCode;

/**
 * The last preparation charge used, per reason code (table LASTPREPCHARGEPRICEUSED).
 */
public class LastPrepChargePriceUsed extends AbstractLastPriceUsed {

	/**
	 * Null until set. The last preparation charge is kept per reason code.
	 */
	private ReasonCode reasonCode;

	public LastPrepChargePriceUsed() {
		super();
	}

	public LastPrepChargePriceUsed(long id) {
		super(id);
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}
}
