/*
 * A gateway request that selects one year's service days, narrowed by department, distribution
 * point, product, size definition and finishing method, with a flag character and a language code.
 * Every filter is boxed or a String, so any of them may be null. The class also declares eight
 * visit status codes, numbered 1 to 8.
 */
package obvatia.rest.gateway.dtos;

public class CustomerServiceDayRequestDTO extends GatewayRequestDTO {

	/**
	 * Boxed Long, so an unset department stays null instead of defaulting to 0.
	 */
	private Long				departmentNumber;

	private Long				distributionPointNumber;

	/**
	 * A boxed Integer naming the year asked for; null until set.
	 */
	private Integer				yearNumber;

	private String				productCode;

	private String				sizeDefinitionCode;

	private String				finishingMethodCode;

	/**
	 * A boxed Character rather than a boolean, so it has a null state besides whatever characters
	 * are sent.
	 */
	private Character			showPlannedForPast;

	private String				languageCode;

	// Visit status values

	public static int			VISIT_STATUS_DELIVERY_DAY										= 1;
	/**
	 * The statuses are plain ints from 1 to 8, not an enum, so any int fits where a status is
	 * expected and nothing here rejects a value outside that range.
	 */
	public static int			VISIT_STATUS__DELIVERY_DAY_AND_NON_BUSINESS_DAY					= 2;

	public static int			VISIT_STATUS__NON_DELIVERY_DAY_AND_NON_BUSINESS_DAY				= 3;
	/**
	 * Codes 4 and 5 continue the numbering after the two day-type codes 2 and 3.
	 */
	public static int			VISIT_STATUS_TEMPORARY_STOP										= 4;
	public static int			VISIT_STATUS_PERMANENT_STOP										= 5;

	/**
	 * Codes 6 to 8 follow the two stop codes, so the full set runs from 1 to 8 with no gaps.
	 */
	public static int			VISIT_STATUS_DELIVERY_DAY_WITHOUT_ACTIVE_OR_FUTURE_ROUTE_STOP	= 6;
	public static int			VISIT_STATUS_EXTRA_VISIT_DAY									= 7;
	public static int			VISIT_STATUS_VISIT_DAY_ON_SCHEDULED_DELIVERY_DAY				= 8;

	public Long getDepartmentNumber() {
		return departmentNumber;
	}

	public void setDepartmentNumber(Long departmentNumber) {
		this.departmentNumber = departmentNumber;
	}

	public Long getDistributionPointNumber() {
		return distributionPointNumber;
	}

	public void setDistributionPointNumber(Long distributionPointNumber) {
		this.distributionPointNumber = distributionPointNumber;
	}

	public Integer getYearNumber() {
		return yearNumber;
	}

	public void setYearNumber(Integer yearNumber) {
		this.yearNumber = yearNumber;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	public String getSizeDefinitionCode() {
		return sizeDefinitionCode;
	}

	public void setSizeDefinitionCode(String sizeDefinitionCode) {
		this.sizeDefinitionCode = sizeDefinitionCode;
	}

	public String getFinishingMethodCode() {
		return finishingMethodCode;
	}

	public void setFinishingMethodCode(String finishingMethodCode) {
		this.finishingMethodCode = finishingMethodCode;
	}

	public Character getShowPlannedForPast() {
		return showPlannedForPast;
	}

	public void setShowPlannedForPast(Character showPlannedForPast) {
		this.showPlannedForPast = showPlannedForPast;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}
}
