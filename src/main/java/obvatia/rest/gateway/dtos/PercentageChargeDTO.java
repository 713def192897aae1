/*
 * Holds a percentage with a start date and minimum and maximum amounts. All four fields are boxed,
 * so each may be null.
 */
package obvatia.rest.gateway.dtos;

public class PercentageChargeDTO {

	private Long startDate;
	private Double percentage;
	/**
	 * Minimum and maximum are stored as given, and nothing here relates them to each other or to
	 * the percentage.
	 */
	private Double minimumAmount;
	private Double maximumAmount;

	public Long getStartDate() {
		return startDate;
	}

	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}

	public Double getPercentage() {
		return percentage;
	}

	public void setPercentage(Double percentage) {
		this.percentage = percentage;
	}

	public Double getMinimumAmount() {
		return minimumAmount;
	}

	public void setMinimumAmount(Double minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public Double getMaximumAmount() {
		return maximumAmount;
	}

	public void setMaximumAmount(Double maximumAmount) {
		this.maximumAmount = maximumAmount;
	}
}
