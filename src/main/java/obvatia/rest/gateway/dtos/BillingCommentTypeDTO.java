/*
 * Serializable holder for one billing comment: a type, a date range and a description, each a
 * nullable wrapper or String.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * A billing comment of a customer; dates as yyyyMMdd.
 */
public class BillingCommentTypeDTO implements Serializable {

	/**
	 * Serialization version number. Java serialization rejects a stream whose number differs from
	 * this one.
	 */
	private static final long serialVersionUID = 1L;

	private Integer type;
	private Long startDate;
	private Long endDate;
	private String description;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
