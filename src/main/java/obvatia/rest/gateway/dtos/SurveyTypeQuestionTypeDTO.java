/*
 * Holds one survey question: its number, its description and its answer options as strings.
 */
package obvatia.rest.gateway.dtos;

import java.util.List;

public class SurveyTypeQuestionTypeDTO {

	private int number;
	private String description;
	/**
	 * The list is stored and returned as the same reference, so changes made through the getter's
	 * result show in this object; it is null until set.
	 */
	private List<String> options;

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<String> getOptions() {
		return options;
	}

	public void setOptions(List<String> options) {
		this.options = options;
	}
}
