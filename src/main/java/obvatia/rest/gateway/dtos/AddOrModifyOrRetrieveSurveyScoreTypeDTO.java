/*
 * Pairs a survey score type with a score and a remark. The score is an Integer, so a missing score
 * stays null rather than 0.
 */
package obvatia.rest.gateway.dtos;

public class AddOrModifyOrRetrieveSurveyScoreTypeDTO {

	private SurveyScoreTypeDTO surveyScore;
	private Integer score;
	private String remark;

	public SurveyScoreTypeDTO getSurveyScore() {
		return surveyScore;
	}

	public void setSurveyScore(SurveyScoreTypeDTO surveyScore) {
		this.surveyScore = surveyScore;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
