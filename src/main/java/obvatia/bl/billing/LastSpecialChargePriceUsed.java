package obvatia.bl.billing;


/**
 * The last price used for a special charge (table LASTSPECIALCHARGEPRICEUSED).
 */
public class LastSpecialChargePriceUsed extends AbstractLastPriceUsed {

	/**
	 * The special charge whose last price this is; 0 until set.
	 */
	private long specialChargeId;

	public LastSpecialChargePriceUsed() {
		super();
	}

	public LastSpecialChargePriceUsed(long id) {
		super(id);
	}

	public long getSpecialChargeId() {
		return specialChargeId;
	}

	public void setSpecialChargeId(long specialChargeId) {
		this.specialChargeId = specialChargeId;
	}
}
