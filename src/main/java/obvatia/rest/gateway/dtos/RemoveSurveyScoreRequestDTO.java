/*
 * Request body with a list of survey scores to remove; the setter keeps the caller's list without
 * copying it.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class RemoveSurveyScoreRequestDTO implements Serializable {
	
	private List<SurveyScoreTypeDTO> surveyScores;

	public List<SurveyScoreTypeDTO> getSurveyScores() {
		return surveyScores;
	}

	public void setSurveyScores(List<SurveyScoreTypeDTO> surveyScores) {
		this.surveyScores = surveyScores;
	}
	
	
}
