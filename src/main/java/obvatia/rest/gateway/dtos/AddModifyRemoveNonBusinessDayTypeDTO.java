package obvatia.rest.gateway.dtos;

/**
 * A non business day period (dates as yyyyMMdd) of a customer or one of its departments.
 */
public class AddModifyRemoveNonBusinessDayTypeDTO extends NonBusinessDayTypeDTO {

	/**
	 * Numeric yyyyMMdd values sort in the same order as the dates, so a period can be compared as
	 * plain longs.
	 */
	private Long startDate;
	private Long endDate;

	public Long getStartDate() {
		return startDate;
	}

	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}

	public Long getEndDate() {
		return endDate;
	}

	public void setEndDate(Long endDate) {
		this.endDate = endDate;
	}
}
