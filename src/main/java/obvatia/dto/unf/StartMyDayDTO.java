package obvatia.dto.unf;

/**
 * The route control a driver starts the day on, with what decides whether it may still start.
 */
public class StartMyDayDTO {

	/**
	 * 0 is the unset default. Settlement status and review only carry values; the decision is made
	 * by the code that reads them.
	 */
	private long routeControlId;
	private int settlementStatus;
	private boolean review;

	public long getRouteControlId() {
		return routeControlId;
	}

	public void setRouteControlId(long routeControlId) {
		this.routeControlId = routeControlId;
	}

	public int getSettlementStatus() {
		return settlementStatus;
	}

	public void setSettlementStatus(int settlementStatus) {
		this.settlementStatus = settlementStatus;
	}

	public boolean isReview() {
		return review;
	}

	public void setReview(boolean review) {
		this.review = review;
	}
}
