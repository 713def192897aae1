/*
 * Survey score entry with a survey type, question number, contact person and a Long survey date,
 * plus an explicit no-argument constructor.
 */
package obvatia.rest.gateway.dtos;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class SurveyScoreTypeDTO extends GatewayRequestDTO {
    private String surveyTypeCode;
    private Integer questionNumber;
    private Long contactPersonNumber;
    private String randomSurveyContactPerson;
    private Long surveyDate;
}
