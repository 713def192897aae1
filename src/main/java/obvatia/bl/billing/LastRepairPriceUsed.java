package obvatia.bl.billing;


/**
 * The last price used for a repair type (table LASTREPAIRPRICEUSED).
 */
public class LastRepairPriceUsed extends AbstractLastPriceUsed {

	/**
	 * The repair type whose last price this is; 0 until set.
	 */
	private long repairTypeId;

	public LastRepairPriceUsed() {
		super();
	}

	public LastRepairPriceUsed(long id) {
		super(id);
	}

	public long getRepairTypeId() {
		return repairTypeId;
	}

	public void setRepairTypeId(long repairTypeId) {
		this.repairTypeId = repairTypeId;
	}
}
