package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * A group of turnover groups booked together in the sales journal.
 */
public class SalesJournalGroup extends PersistentObject {

	private String code;
	/**
	 * Whether the group is active; false until set.
	 */
	private boolean active;

	public SalesJournalGroup() {
	}

	public SalesJournalGroup(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
