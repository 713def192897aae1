package obvatia.bl.garment;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * Same shape as DefaultWearerInvPrice but tied to a WearerFunction instead of a standard
 * inventory; getPrice fulfils IPOPrice.
 */
public class DefaultWearerPrice extends PersistentObject implements IPOPrice {
	/**
	 * Null until set; unlike price, which starts at 0.0, there is no default start date.
	 */
	private Date startDate;
	private double price;
	private WearerFunction wearerFunction;

	public DefaultWearerPrice() {
	}

	public DefaultWearerPrice(long id) {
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

	public WearerFunction getWearerFunction() {
		return wearerFunction;
	}

	public void setWearerFunction(WearerFunction wearerFunction) {
		this.wearerFunction = wearerFunction;
	}
}
