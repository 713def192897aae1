package obvatia.bl.billing;


/**
 * The last customer price of a type used (table LASTCUSTOMERPRICEUSED).
 */
public class LastCustomerPriceUsed extends AbstractLastPriceUsed {

	/**
	 * The kind of customer price within the table; 0 until set.
	 */
	private int type;

	public LastCustomerPriceUsed() {
		super();
	}

	public LastCustomerPriceUsed(long id) {
		super(id);
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
