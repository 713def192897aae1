/*
 * Serves survey types, survey type questions and survey scores under /gateway/surveys by
 * delegating each request to SurveyRestService. The three list endpoints build a
 * PaginationRequestParamDTO from cursor, sinceTimestamp and limit. The score list also assembles a
 * SurveyScoreTypeDTO filter from query parameters before calling the service. Score writes are
 * POST, PATCH and DELETE handlers with JSON bodies, each marked AbsTransactional with doCommit =
 * true. Every handler declares throws Exception, so any failure from the service leaves the
 * handler uncaught.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.gateway.dtos.AddOrModifyOrRetrieveSurveyScoreTypeDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.RemoveSurveyScoreRequestDTO;
import obvatia.rest.gateway.dtos.SurveyScoreRequestDTO;
import obvatia.rest.gateway.dtos.SurveyScoreTypeDTO;
import obvatia.rest.gateway.dtos.SurveyTypeQuestionCategoryTypeDTO;
import obvatia.rest.gateway.dtos.SurveyTypeTypeDTO;
import obvatia.rest.gateway.service.SurveyRestService;

import io.swagger.v3.oas.annotations.Operation;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The explicit bean name registers this controller under "SurveyControllerForAPIGateway" instead
 * of the default name derived from the class, "surveyController".
 */
@RestController("SurveyControllerForAPIGateway")
@RequestMapping("/gateway/surveys")
@AbsTransactional
public class SurveyController implements GenericController {
    /**
     * This is the only collaborator. Filtering, lookup and persistence for every endpoint happen
     * behind it.
     */
    @Autowired
    private SurveyRestService surveyRestService;

    /**
     * active is optional and boxed, so it arrives as null when absent and is handed to the service
     * unchanged along with the pagination DTO.
     */
    @Operation(summary = "Used to retrieve a paginable list of survey types", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /surveys/surveyTypes?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping(path = "/surveyTypes")
    public ResponseEntity<PaginableList<SurveyTypeTypeDTO>> getSurveyType(@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
                                                                          @RequestParam(defaultValue = "0") long cursor,
                                                                          @RequestParam(defaultValue = "500") int limit,
                                                                          @RequestParam(required = false) Boolean active) throws Exception {
        // The default sinceTimestamp is converted by Timestamp.valueOf in the JVM default zone,
        // and cursor, timestamp and limit go to the DTO in that order.
        return new ResponseEntity<>(surveyRestService.getSurveyType(active, new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)), HttpStatus.OK);
    }

    /**
     * code has no default and is required. Omitting it makes Spring answer 400 before this method
     * runs.
     */
    @Operation(summary = "Used to retrieve a paginable list of survey type questions", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /surveys/surveyTypeQuestions?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping(path = "/surveyTypeQuestions")
    public ResponseEntity<PaginableList<SurveyTypeQuestionCategoryTypeDTO>> getSurveyTypeQuestion(@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
                                                                                                  @RequestParam(defaultValue = "0") long cursor,
                                                                                                  @RequestParam(defaultValue = "500") int limit,
                                                                                                  @RequestParam String code) throws Exception {
        // The code comes first and the pagination second, matching the order used by
        // getSurveyType.
        return new ResponseEntity<>(surveyRestService.getSurveyTypeQuestion(code, new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)), HttpStatus.OK);
    }

    /**
     * surveyTypeCode, customerNumber, surveyDate and questionNumber are required, so a missing one
     * is rejected before the method body. surveyDate is a plain Long, not an ISO date.
     * contactPersonNumber and randomSurveyContactPerson are optional and arrive as null when
     * omitted.
     */
    @Operation(summary = "Used to retrieve a paginable list of survery scores", description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. The last cursor > 0 indicates that there is still data to be loaded. To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /surveys/surveyScores?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
    @GetMapping(path = "/surveyScores")
    public ResponseEntity<PaginableList<AddOrModifyOrRetrieveSurveyScoreTypeDTO>> getSurveyScore(@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
                                                                                                 @RequestParam(defaultValue = "0") long cursor,
                                                                                                 @RequestParam(defaultValue = "500") int limit,
                                                                                                 @RequestParam String surveyTypeCode,
                                                                                                 @RequestParam Long customerNumber,
                                                                                                 @RequestParam Long surveyDate,
                                                                                                 @RequestParam Integer questionNumber,
                                                                                                 @RequestParam(required = false) Long contactPersonNumber,
                                                                                                 @RequestParam(required = false) String randomSurveyContactPerson) throws Exception {
        // The query parameters are copied into a SurveyScoreTypeDTO, so the service receives one
        // filter object. Absent optional values stay null in it.
        SurveyScoreTypeDTO request = new SurveyScoreTypeDTO();
        request.setSurveyTypeCode(surveyTypeCode);
        request.setCustomerNumber(customerNumber);
        request.setSurveyDate(surveyDate);
        request.setQuestionNumber(questionNumber);
        request.setContactPersonNumber(contactPersonNumber);
        request.setRandomSurveyContactPerson(randomSurveyContactPerson);
        // The filter goes to the service together with the same kind of pagination DTO the other
        // list endpoints build.
        return new ResponseEntity<>(surveyRestService.getSurveyScore(request, new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)), HttpStatus.OK);
    }

    /**
     * The SurveyScoreRequestDTO body is passed through as-is, and success answers 201 Created.
     */
    @Operation(summary = "Used to add a survey score")
    @PostMapping(path = "/surveyScores")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> addSurveyScore(@RequestBody SurveyScoreRequestDTO request) throws Exception {
        return new ResponseEntity<>(surveyRestService.addSurveyScore(request), HttpStatus.CREATED);
    }

    /**
     * This takes the same SurveyScoreRequestDTO as the add endpoint, so the score to change is
     * identified inside the body. Success answers 200.
     */
    @Operation(summary = "Used to modify a survey score")
    @PatchMapping(path = "/surveyScores")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> modifySurveyScore(@RequestBody SurveyScoreRequestDTO request) throws Exception {
        return new ResponseEntity<>(surveyRestService.modifySurveyScore(request), HttpStatus.OK);
    }

    /**
     * The delete takes its own RemoveSurveyScoreRequestDTO, sent as a DELETE request body rather
     * than in the URL. Success answers 200 with the service's response.
     */
    @Operation(summary = "Used to delete a survey score")
    @DeleteMapping(path = "/surveyScores")
    @AbsTransactional(doCommit = true)
    public ResponseEntity<GatewayResponseDTO> removeSurveyScore(@RequestBody RemoveSurveyScoreRequestDTO request) throws Exception {
        return new ResponseEntity<>(surveyRestService.removeSurveyScore(request), HttpStatus.OK);
    }
}
