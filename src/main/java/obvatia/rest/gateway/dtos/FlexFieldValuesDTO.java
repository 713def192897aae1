/*
 * Describes one flex field definition as an ABSRestReponseEntity: its code, texts, active and
 * mandatory flags, data type with length and decimals, a numeric range and default values. All
 * fields are nullable wrappers or Strings stored without checks.
 */
package obvatia.rest.gateway.dtos;

import obvatia.rest.dtos.ABSRestReponseEntity;

public class FlexFieldValuesDTO extends ABSRestReponseEntity {

	private String code;
	private String description;
	/**
	 * Tool tip text, kept apart from description.
	 */
	private String toolTip;
	private Boolean active;
	private Boolean mandatory;
	private Integer dataType;
	/**
	 * Length and decimals are separate Integers, and this class does not check that decimals fit
	 * within length.
	 */
	private Integer length;
	private Integer decimals;
	/**
	 * Range bounds held as Doubles. Either may be null, and no order between them is enforced
	 * here.
	 */
	private Double minValue;
	private Double maxValue;
	/**
	 * Defaults are split by kind: a Double for numbers, a String for text and a Boolean flag for
	 * dates.
	 */
	private Double defaultNumberValue;
	private String defaultStringValue;
	private Boolean defaultDateValue;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getToolTip() {
		return toolTip;
	}

	public void setToolTip(String toolTip) {
		this.toolTip = toolTip;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Boolean getMandatory() {
		return mandatory;
	}

	public void setMandatory(Boolean mandatory) {
		this.mandatory = mandatory;
	}

	public Integer getDataType() {
		return dataType;
	}

	public void setDataType(Integer dataType) {
		this.dataType = dataType;
	}

	public Integer getLength() {
		return length;
	}

	public void setLength(Integer length) {
		this.length = length;
	}

	public Integer getDecimals() {
		return decimals;
	}

	public void setDecimals(Integer decimals) {
		this.decimals = decimals;
	}

	public Double getMinValue() {
		return minValue;
	}

	public void setMinValue(Double minValue) {
		this.minValue = minValue;
	}

	public Double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
	}

	public Double getDefaultNumberValue() {
		return defaultNumberValue;
	}

	public void setDefaultNumberValue(Double defaultNumberValue) {
		this.defaultNumberValue = defaultNumberValue;
	}

	public String getDefaultStringValue() {
		return defaultStringValue;
	}

	public void setDefaultStringValue(String defaultStringValue) {
		this.defaultStringValue = defaultStringValue;
	}

	public Boolean getDefaultDateValue() {
		return defaultDateValue;
	}

	public void setDefaultDateValue(Boolean defaultDateValue) {
		this.defaultDateValue = defaultDateValue;
	}
}
