package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * A kind of customer survey (SURVEYTYPE) with its question categories and questions.
 */
public class SurveyType extends PersistentObject {

	/**
	 * Holds nothing beyond PersistentObject. Both constructors only pass through.
	 */
	public SurveyType() {
	}

	public SurveyType(long id) {
		super(id);
	}
}
