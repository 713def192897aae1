/*
 * Serializable request that applies one flagCode, together with a startDate, a freeText and an
 * action string, to a list of unique garment items.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * DTO that holds input parameters for flagging garment
 */
public class FlagGarmentRequestDTO implements Serializable
{
	/**
	 * The list is stored as passed, and the setter accepts an empty or null list without any
	 * check.
	 */
	private List<UniqueItemGarmentDTO> uniqueItems;
	private String flagCode;
	/**
	 * startDate is a boxed Long and stays null when no date is supplied.
	 */
	private Long startDate;

	private String freeText;
	private String action;

	public List<UniqueItemGarmentDTO> getUniqueItems() {
		return uniqueItems;
	}

	public void setUniqueItems(List<UniqueItemGarmentDTO> uniqueItems) {
		this.uniqueItems = uniqueItems;
	}

	public String getFlagCode() {
		return flagCode;
	}

	public void setFlagCode(String flagCode) {
		this.flagCode = flagCode;
	}

	public Long getStartDate() {
		return startDate;
	}

	public void setStartDate(Long startDate) {
		this.startDate = startDate;
	}

	public String getFreeText() {
		return freeText;
	}

	public void setFreeText(String freeText) {
		this.freeText = freeText;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}
}
