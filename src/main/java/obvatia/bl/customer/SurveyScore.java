/*
 * Plain holder for one survey score with its question, customer, contact person, a free-text
 * contact name, the survey date, the score and a remark. Each field has its own accessor, and no
 * method checks the fields or relates them to each other.
 */
package obvatia.bl.customer;

import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * The score a customer (or one of its contact persons) gave to a survey question on a date.
 */
public class SurveyScore extends PersistentObject {

	private SurveyTypeQuestion surveyTypeQuestion;
	private Customer customer;
	private ContactPerson contactPerson;
	/**
	 * A plain string kept alongside the ContactPerson reference; the class requires neither one.
	 */
	private String randomSurveyContactPerson;
	private Date surveyDate;
	/**
	 * Any int is stored; the class does not check the score against the question's options or any
	 * range.
	 */
	private int score;
	private String remark;

	public SurveyScore() {
	}

	public SurveyScore(long id) {
		super(id);
	}

	public SurveyTypeQuestion getSurveyTypeQuestion() {
		return surveyTypeQuestion;
	}

	public void setSurveyTypeQuestion(SurveyTypeQuestion surveyTypeQuestion) {
		this.surveyTypeQuestion = surveyTypeQuestion;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public ContactPerson getContactPerson() {
		return contactPerson;
	}

	public void setContactPerson(ContactPerson contactPerson) {
		this.contactPerson = contactPerson;
	}

	public String getRandomSurveyContactPerson() {
		return randomSurveyContactPerson;
	}

	public void setRandomSurveyContactPerson(String randomSurveyContactPerson) {
		this.randomSurveyContactPerson = randomSurveyContactPerson;
	}

	public Date getSurveyDate() {
		return surveyDate;
	}

	public void setSurveyDate(Date surveyDate) {
		this.surveyDate = surveyDate;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
