package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

import java.sql.Timestamp;

/**
 * A recalculation of the standard deliveries of a billing method 6 contract line (table
 * PLPCBM6HISTORY): the weekly usage it was based on, when, and its result message.
 */
public class PLPCBM6History extends PersistentObject {

	/**
	 * The contract line's ID, which is also the ID of its PLPCBM6.
	 */
	private long productListPerCustomerID;
	/**
	 * The usage at recalculation time; it is not updated when PLPCBM6's weekly usage changes
	 * later.
	 */
	private int weeklyUsage;
	private Timestamp recalculationDate;
	/**
	 * The result message of this recalculation.
	 */
	private String message;

	public PLPCBM6History() {
		super();
	}

	public PLPCBM6History(long id) {
		super(id);
	}

	public long getProductListPerCustomerID() {
		return productListPerCustomerID;
	}

	public void setProductListPerCustomerID(long productListPerCustomerID) {
		this.productListPerCustomerID = productListPerCustomerID;
	}

	public int getWeeklyUsage() {
		return weeklyUsage;
	}

	public void setWeeklyUsage(int weeklyUsage) {
		this.weeklyUsage = weeklyUsage;
	}

	public Timestamp getRecalculationDate() {
		return recalculationDate;
	}

	public void setRecalculationDate(Timestamp recalculationDate) {
		this.recalculationDate = recalculationDate;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
