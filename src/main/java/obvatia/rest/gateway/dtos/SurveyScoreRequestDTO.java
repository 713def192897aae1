/*
 * Request body wrapping a list of survey score entries to add, modify or retrieve.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SurveyScoreRequestDTO implements Serializable {

    private List<AddOrModifyOrRetrieveSurveyScoreTypeDTO> surveyScores;
}
