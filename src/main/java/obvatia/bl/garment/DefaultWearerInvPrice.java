package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * A dated price tied to a StandardInventory; getPrice fulfils IPOPrice, and the other members only
 * store the start date and the inventory.
 */
public class DefaultWearerInvPrice extends PersistentObject implements IPOPrice {
	private Date startDate;
	/**
	 * A primitive double, so an object whose price was never set reports 0.0 rather than null.
	 */
	private double price;
	private StandardInventory standardInventory;

	public DefaultWearerInvPrice() {
	}

	public DefaultWearerInvPrice(long id) {
		super(id);
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	@Override
	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public StandardInventory getStandardInventory() {
		return standardInventory;
	}

	public void setStandardInventory(StandardInventory standardInventory) {
		this.standardInventory = standardInventory;
	}
}
