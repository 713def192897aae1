/*
 * Base of the general price rows: a price with its GeneralPriceList, priority, type, start date
 * and a one-character flag. Subclasses add what is being priced.
 */
package obvatia.bl.customer;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import java.sql.Date;

public class GenericPrice extends PersistentObject implements IPOChild {

	private GeneralPriceList generalPriceList;
	private double price;
	private int priority;
	private int priceType;
	private Date startDate;
	private char dbFlag;

	public GenericPrice() {
		super();
	}

	public GenericPrice(long id) {
		super(id);
	}

	public GeneralPriceList getGeneralPriceList() {
		return generalPriceList;
	}

	public void setGeneralPriceList(GeneralPriceList generalPriceList) {
		this.generalPriceList = generalPriceList;
	}

	public double getPrice() {
		return price;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getPriceType() {
		return priceType;
	}

	public void setPriceType(int priceType) {
		this.priceType = priceType;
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

	/**
	 * Takes a boxed Double so null can be passed, and null stores 0. For example, setPrice(null)
	 * then getPrice() gives 0.0, and setPrice(12.5) gives 12.5.
	 */
	public void setPrice(Double price) {
		this.price = price == null ? 0 : price.doubleValue();
	}
}
