/*
 * Holds a question number, a description and five option texts; each has a getter and setter, and
 * none of them affects the others.
 */
package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * A question of a survey type, scored 1 to 5; a score is allowed only when its option is filled.
 */
public class SurveyTypeQuestion extends PersistentObject {

	/**
	 * Any int is accepted; the class does not enforce unique question numbers.
	 */
	private int questionNumber;
	private String description;
	/**
	 * The five option fields are independent strings; nothing here tests which are filled, so that
	 * test is left to the code that reads them.
	 */
	private String option1;
	private String option2;
	private String option3;
	private String option4;
	private String option5;

	public SurveyTypeQuestion() {
	}

	public SurveyTypeQuestion(long id) {
		super(id);
	}

	public int getQuestionNumber() {
		return questionNumber;
	}

	public void setQuestionNumber(int questionNumber) {
		this.questionNumber = questionNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getOption1() {
		return option1;
	}

	public void setOption1(String option1) {
		this.option1 = option1;
	}

	public String getOption2() {
		return option2;
	}

	public void setOption2(String option2) {
		this.option2 = option2;
	}

	public String getOption3() {
		return option3;
	}

	public void setOption3(String option3) {
		this.option3 = option3;
	}

	public String getOption4() {
		return option4;
	}

	public void setOption4(String option4) {
		this.option4 = option4;
	}

	public String getOption5() {
		return option5;
	}

	public void setOption5(String option5) {
		this.option5 = option5;
	}
}
