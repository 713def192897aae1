/*
 * Prices a weighing category, with a soil flag, rather than a product. The list, price, priority,
 * type and start date come from GenericPrice, and creation and ratification are recorded with the
 * same fields GeneralEmblemPrice uses.
 */
package obvatia.bl.customer;

import obvatia.bl.product.WeighingCategory;
import java.sql.Date;
import java.sql.Timestamp;

public class GeneralWeightPrice extends GenericPrice {

	private WeighingCategory weighingCategory;
	/**
	 * A primitive, so false on a new price until setSoil is called.
	 */
	private boolean soil;
	/**
	 * A day value, while the two timestamps below also keep the time; all three are null until
	 * set.
	 */
	private Date ratificationStartDate;
	private Timestamp ratificationTimestamp;
	/**
	 * Longs, so 0 rather than null when no user was set.
	 */
	private long ratificationUserID;
	private Timestamp creationTimestamp;
	private long creationUserID;
	/**
	 * Only stored here; this class does not derive it from the dates.
	 */
	private boolean lastActiveDefinedPrice;

	public GeneralWeightPrice() {
		super();
	}

	public GeneralWeightPrice(long id) {
		super(id);
	}

	public WeighingCategory getWeighingCategory() {
		return weighingCategory;
	}

	public void setWeighingCategory(WeighingCategory weighingCategory) {
		this.weighingCategory = weighingCategory;
	}

	public boolean isSoil() {
		return soil;
	}

	public void setSoil(boolean soil) {
		this.soil = soil;
	}

	public Date getRatificationStartDate() {
		return ratificationStartDate;
	}

	public void setRatificationStartDate(Date ratificationStartDate) {
		this.ratificationStartDate = ratificationStartDate;
	}

	public Timestamp getRatificationTimestamp() {
		return ratificationTimestamp;
	}

	public void setRatificationTimestamp(Timestamp ratificationTimestamp) {
		this.ratificationTimestamp = ratificationTimestamp;
	}

	public long getRatificationUserID() {
		return ratificationUserID;
	}

	public void setRatificationUserID(long ratificationUserID) {
		this.ratificationUserID = ratificationUserID;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}

	public long getCreationUserID() {
		return creationUserID;
	}

	public void setCreationUserID(long creationUserID) {
		this.creationUserID = creationUserID;
	}

	public boolean isLastActiveDefinedPrice() {
		return lastActiveDefinedPrice;
	}

	public void setLastActiveDefinedPrice(boolean lastActiveDefinedPrice) {
		this.lastActiveDefinedPrice = lastActiveDefinedPrice;
	}
}
