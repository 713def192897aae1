package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.Competitor;

/**
 * What is recorded when a customer's business is lost: reason, competitor, from when (the lines end
 * at lineActiveDate, a date as epoch milliseconds; lflagStartDate is when the lost flag starts), and
 * whether the whole customer and its wearers go.
 */
public class LostBusiness extends PersistentObject {

	private GainLostReason lostReason;
	private Competitor competitor;
	/**
	 * Epoch milliseconds, not a Date. A new record holds 0, which as a date is the start of the
	 * epoch.
	 */
	private long lineActiveDate;
	/**
	 * Also epoch milliseconds, 0 until set, and unrelated here to lineActiveDate.
	 */
	private long lflagStartDate;
	/**
	 * lostCompleteCustomer and markAllWearersAsInactive are independent flags, both false on a new
	 * record. Setting one does not set the other here.
	 */
	private boolean lostCompleteCustomer;
	private boolean markAllWearersAsInactive;

	public LostBusiness() {
	}

	public LostBusiness(long id) {
		super(id);
	}

	public GainLostReason getLostReason() {
		return lostReason;
	}

	public void setLostReason(GainLostReason lostReason) {
		this.lostReason = lostReason;
	}

	public Competitor getCompetitor() {
		return competitor;
	}

	public void setCompetitor(Competitor competitor) {
		this.competitor = competitor;
	}

	public long getLineActiveDate() {
		return lineActiveDate;
	}

	public void setLineActiveDate(long lineActiveDate) {
		this.lineActiveDate = lineActiveDate;
	}

	public long getLflagStartDate() {
		return lflagStartDate;
	}

	public void setLflagStartDate(long lflagStartDate) {
		this.lflagStartDate = lflagStartDate;
	}

	public boolean isLostCompleteCustomer() {
		return lostCompleteCustomer;
	}

	public void setLostCompleteCustomer(boolean lostCompleteCustomer) {
		this.lostCompleteCustomer = lostCompleteCustomer;
	}

	public boolean isMarkAllWearersAsInactive() {
		return markAllWearersAsInactive;
	}

	public void setMarkAllWearersAsInactive(boolean markAllWearersAsInactive) {
		this.markAllWearersAsInactive = markAllWearersAsInactive;
	}
}
