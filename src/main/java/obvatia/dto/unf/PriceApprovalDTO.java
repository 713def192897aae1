package obvatia.dto.unf;

import java.io.Serializable;

/**
 * The outcome of approving a price row: found, unchanged since it was shown (timestamp), and its
 * start date set without conflicting with the other prices.
 */
public class PriceApprovalDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean recordFound;
	private boolean timestampMatch;
	private boolean datesOk;

	/**
	 * All three checks must hold. The flags default to false, so any check never set counts as
	 * failed and the approval is refused.
	 */
	public boolean isAllOk() {
		return recordFound && timestampMatch && datesOk;
	}

	public boolean isRecordFound() {
		return recordFound;
	}

	public void setRecordFound(boolean recordFound) {
		this.recordFound = recordFound;
	}

	public boolean isTimestampMatch() {
		return timestampMatch;
	}

	public void setTimestampMatch(boolean timestampMatch) {
		this.timestampMatch = timestampMatch;
	}

	public boolean isDatesOk() {
		return datesOk;
	}

	public void setDatesOk(boolean datesOk) {
		this.datesOk = datesOk;
	}
}
