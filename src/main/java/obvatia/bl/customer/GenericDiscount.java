package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * A discount (percentage) from a start date, taken over from a general price list or set for the
 * customer alone (no price list); the lower the priority number, the more it counts.
 */
public class GenericDiscount extends PersistentObject implements IPOChild {

	/**
	 * Null when the discount is set for the customer alone rather than taken from a price list.
	 */
	private GeneralPriceList generalDiscountList;
	/**
	 * A percentage kept as a double, for example 12.5 for 12.5 %. Nothing here limits it to
	 * 0..100.
	 */
	private double discount;
	/**
	 * The lower number counts more. A new discount starts at 0.
	 */
	private int priority;
	private Date startDate;
	private char dbFlag = ' ';

	public GenericDiscount() {
	}

	public GenericDiscount(long id) {
		super(id);
	}

	public GeneralPriceList getGeneralDiscountList() {
		return generalDiscountList;
	}

	public void setGeneralDiscountList(GeneralPriceList generalDiscountList) {
		this.generalDiscountList = generalDiscountList;
	}

	public double getDiscount() {
		return discount;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
