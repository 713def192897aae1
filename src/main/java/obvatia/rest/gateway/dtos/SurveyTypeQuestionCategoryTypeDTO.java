/*
 * Holds a question category with a numeric ID, a description and one nested question object.
 */
package obvatia.rest.gateway.dtos;

public class SurveyTypeQuestionCategoryTypeDTO {

	/**
	 * With the accessors getID and setID, JavaBeans introspection names the property ID, not id.
	 */
	private long ID;
	private String description;
	/**
	 * A single question, not a list, stored and returned as the same reference.
	 */
	private SurveyTypeQuestionTypeDTO surveyTypeQuestion;

	public long getID() {
		return ID;
	}

	public void setID(long ID) {
		this.ID = ID;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public SurveyTypeQuestionTypeDTO getSurveyTypeQuestion() {
		return surveyTypeQuestion;
	}

	public void setSurveyTypeQuestion(SurveyTypeQuestionTypeDTO surveyTypeQuestion) {
		this.surveyTypeQuestion = surveyTypeQuestion;
	}
}
