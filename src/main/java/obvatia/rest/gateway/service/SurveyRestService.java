/*
 * Serves REST gateway reads and writes for survey types, survey type questions and survey scores.
 * Reads go to the PDSurveyTypeRest and PDSurveyScoreRest queries. Add, modify and remove all go
 * through processSurveyScore, which calls processEachSurveyScore once per score in the request.
 * Each item is first resolved by validateSurveyScore, which checks the survey type, customer,
 * question, optional contact person and survey date, then looks up an existing score. Depending on
 * the mode flags, that score is then created, updated or removed. Failures raise
 * RestBadRequestException or RestPreconditionFailedException with a code, and items earlier in the
 * list have already been written when a later one throws.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.customer.ContactPerson;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.SurveyScore;
import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDSurveyScore;
import obvatia.dal.customer.PDSurveyTypeQuestion;
import obvatia.dal.rest.PDSurveyScoreRest;
import obvatia.dal.rest.PDSurveyTypeRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddOrModifyOrRetrieveSurveyScoreTypeDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.RemoveSurveyScoreRequestDTO;
import obvatia.rest.gateway.dtos.SurveyScoreRequestDTO;
import obvatia.rest.gateway.dtos.SurveyScoreTypeDTO;
import obvatia.rest.gateway.dtos.SurveyTypeQuestionCategoryTypeDTO;
import obvatia.rest.gateway.dtos.SurveyTypeTypeDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class SurveyRestService extends GenericService{
	private PDSurveyTypeRest pdSurveyTypeRest;
	private PDSurveyScore pdSurveyScore;
	private PDSurveyScoreRest pdSurveyScoreRest;
	private PDSurveyTypeQuestion pdSurveyTypeQuestion;
	private PDCustomer pdCustomer;
	/**
	 * Supplies customer and date validation and the truncateIfTooLong helper used on free-text
	 * fields.
	 */
	private RestServicesCommonMethods restServicesCommonMethods;
	private ContactRestService contactRestService;
	
	/**
	 * A null active flag is treated as true; only an explicit false is passed on as false.
	 */
	public PaginableList<SurveyTypeTypeDTO> getSurveyType(Boolean active, PaginationRequestParamDTO paginationRequestParam) throws Exception{
		return pdSurveyTypeRest.getAllSurveyTypes((active == null || active) , paginationRequestParam);
	}
	
	public PaginableList<SurveyTypeQuestionCategoryTypeDTO> getSurveyTypeQuestion(String code, PaginationRequestParamDTO paginationRequestParam) throws Exception{
		if(code != null){
			try {
				// The returned ID is discarded; the call only checks that the code exists, and an
				// unknown code lands in the catch below.
				HelperService.getIDByCode("SURVEYTYPE", "CODE", "SURVEYTYPE_ID", code);
				return pdSurveyTypeRest.getSurveyTypeQuestion(code, paginationRequestParam);
			}catch (ServerArchipelException e) {
				// An unknown survey type code yields an empty page with a total of 0 rather than
				// an error, matching the null-code case.
				return new PaginableList<SurveyTypeQuestionCategoryTypeDTO>(new ArrayList<>(), 0L, null);
			}
		}
		else{
			return new PaginableList<SurveyTypeQuestionCategoryTypeDTO>(new ArrayList<>(), 0L, null);
		}
	}
	
	/**
	 * validateSurveyScore throws on invalid keys; a null result means no stored score matches,
	 * which is reported as SRV005 instead of an empty page.
	 */
	public PaginableList<AddOrModifyOrRetrieveSurveyScoreTypeDTO> getSurveyScore(SurveyScoreTypeDTO request, PaginationRequestParamDTO paginationRequestParam) throws Exception{
		SurveyScore surveyScore = validateSurveyScore(request);
		if(surveyScore == null) throw new RestPreconditionFailedException("SRV005");
		return pdSurveyScoreRest.getAllSurveyScores(request, paginationRequestParam);
	}
	
	public GatewayResponseDTO addSurveyScore(SurveyScoreRequestDTO request) throws Exception{
		return processSurveyScore(request, null, true, false, false);
	}
	
	public GatewayResponseDTO modifySurveyScore(SurveyScoreRequestDTO request) throws Exception{
		return processSurveyScore(request, null, false, true, false);
	}
	
	public GatewayResponseDTO removeSurveyScore(RemoveSurveyScoreRequestDTO request) throws Exception{
		return processSurveyScore(null, request, false, false, true);
	}
	
	/**
	 * Each public caller sets exactly one flag. Remove mode reads requestAll; the other modes read
	 * request.
	 */
	private GatewayResponseDTO processSurveyScore(SurveyScoreRequestDTO request, RemoveSurveyScoreRequestDTO requestAll, 
			boolean isAddMode, boolean isModifyMode, boolean isRemoveMode) throws Exception{
		if(isRemoveMode == false){
			List<AddOrModifyOrRetrieveSurveyScoreTypeDTO> surveyScoreList = request.getSurveyScores();
			for(AddOrModifyOrRetrieveSurveyScoreTypeDTO surveyScoreType : surveyScoreList){
				// The nested survey score supplies the lookup key, and the outer DTO supplies the
				// score and remark.
				processEachSurveyScore(surveyScoreType, surveyScoreType.getSurveyScore(), isAddMode, isModifyMode);
			}
		}
		else{
			List<SurveyScoreTypeDTO> surveyScoreList = requestAll.getSurveyScores();
			for(SurveyScoreTypeDTO surveyScoreType : surveyScoreList){
				// Remove requests carry no score payload, so request is null and both add and
				// modify flags are false.
				processEachSurveyScore(null, surveyScoreType, isAddMode, isModifyMode);
			}
		}
		// Reached only when every item passed; any exception ends the loop.
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	
	private void processEachSurveyScore(AddOrModifyOrRetrieveSurveyScoreTypeDTO request, SurveyScoreTypeDTO requestAll, 
			boolean isAddMode, boolean isModifyMode) throws RestWebServicesException, ServerArchipelException{
		// A non-null result means a score already exists for this customer, question, contact
		// person and date.
		SurveyScore surveyScore = validateSurveyScore(requestAll);
		if(surveyScore == null){
			// In modify or remove mode createSurveyScore throws SRV005 before reading request, so
			// the null request in remove mode is never dereferenced.
			createSurveyScore(request, requestAll, isAddMode);
		}
		else{
			// Both flags false means remove mode. In add mode an existing score is updated in
			// place rather than duplicated.
			if(isAddMode == false && isModifyMode == false){
				pdSurveyScore.remove(surveyScore.getID());
			}
			else{
				// In add mode a null score fails with SRV012; in modify mode a null score keeps
				// the stored value.
				validateScore(request.getScore(), surveyScore.getSurveyTypeQuestion(), isAddMode);
				
				if(request.getScore() != null) surveyScore.setScore(request.getScore());
				// A null or empty remark leaves the stored remark unchanged.
				if(request.getRemark() != null && request.getRemark().isEmpty() == false) 
					surveyScore.setRemark(restServicesCommonMethods.truncateIfTooLong(request.getRemark(), 60));
				pdSurveyScore.store(surveyScore);
			}
		}
	}
	
	/**
	 * Only called when no stored score matches the key.
	 */
	private void createSurveyScore(AddOrModifyOrRetrieveSurveyScoreTypeDTO request, SurveyScoreTypeDTO requestAll, 
			boolean isAddMode) throws RestPreconditionFailedException, RestBadRequestException, ServerArchipelException{
		SurveyScore surveyScore = new SurveyScore();
		
		if(isAddMode == true){
			// A known contact person is validated against the customer number. Otherwise a
			// free-text random contact name is required (SRV008) and passed through
			// truncateIfTooLong with a limit of 30.
			if(requestAll.getContactPersonNumber() != null){
				surveyScore.setContactPerson(contactRestService.validateContactPersonNumber(
						requestAll.getContactPersonNumber(), requestAll.getCustomerNumber(), false));
			}
			else{
				if(requestAll.getRandomSurveyContactPerson() == null || requestAll.getRandomSurveyContactPerson().isEmpty() == true){
					throw new RestBadRequestException("SRV008");
				}
				surveyScore.setRandomSurveyContactPerson(
						restServicesCommonMethods.truncateIfTooLong(requestAll.getRandomSurveyContactPerson(), 30));
			}
			
			long customerID = restServicesCommonMethods.validateCustomer(requestAll.getCustomerNumber(), true, true, requestAll.getSurveyTypeCode(), true); 
			surveyScore.setCustomer(new Customer(customerID));
			surveyScore.setSurveyTypeQuestion(validateSurveyTypeQuestion(requestAll.getQuestionNumber(), requestAll.getSurveyTypeCode()));
			// The date was already checked against the customer's active window in
			// validateSurveyScore, so only the conversion is repeated here.
			surveyScore.setSurveyDate(restServicesCommonMethods.validateDate(requestAll.getSurveyDate()));
					
			validateScore(request.getScore(), surveyScore.getSurveyTypeQuestion(), isAddMode);
			surveyScore.setScore(request.getScore());
			if(request.getRemark() != null && request.getRemark().isEmpty() == false) 
				surveyScore.setRemark(restServicesCommonMethods.truncateIfTooLong(request.getRemark(), 60));
			pdSurveyScore.create(surveyScore);
		}
		else throw new RestPreconditionFailedException("SRV005");
	}
	
	/**
	 * The survey type is checked first, so a missing or unknown code fails with SRV006 or SRV001
	 * before any customer lookup.
	 */
	private SurveyScore validateSurveyScore(SurveyScoreTypeDTO request) throws RestWebServicesException, ServerArchipelException{
		validateSurveyType(request.getSurveyTypeCode());
		long customerID = restServicesCommonMethods.validateCustomer(request.getCustomerNumber(), true, true, request.getSurveyTypeCode(), true);
		Customer customer = new Customer(customerID);
		// The customer is loaded so that its active and inactive dates are available to
		// validateSurveyDate.
		pdCustomer.load(customer);
		
		SurveyTypeQuestion surveyTypeQuestion = validateSurveyTypeQuestion(request.getQuestionNumber(), request.getSurveyTypeCode());
		ContactPerson contactPerson = null;
		if(request.getContactPersonNumber() != null){
			contactPerson = contactRestService.validateContactPersonNumber(request.getContactPersonNumber(), request.getCustomerNumber(), false);
		}
		
		Date surveyDate =  validateSurveyDate(request.getSurveyDate(), customer.getDateActive(), customer.getDateInactive()); 
		
		// Without a contact person, -1 and null are passed as the ID and number. With one, its
		// number is passed as a string.
		SurveyScore surveyScore = pdSurveyScore.getSurveyScoreForWebServices(surveyDate, customer.getID(), 
				surveyTypeQuestion.getID(), contactPerson != null ? contactPerson.getID() : -1L,   
						contactPerson != null ? "" + contactPerson.getContactPersonNumber() : null);
		if(surveyScore != null){
			// The already loaded customer and question are attached to the found score, so
			// validateScore reads option texts from the loaded question.
			surveyScore.setCustomer(customer);
			surveyScore.setSurveyTypeQuestion(surveyTypeQuestion);
			surveyScore.setSurveyDate(surveyDate);
			if(request.getContactPersonNumber() != null){
				surveyScore.setContactPerson(contactPerson);
			}
		}
		return surveyScore;
	}
	
	private void validateSurveyType(String surveyTypeCode) throws RestPreconditionFailedException, RestBadRequestException{
		// A null or empty code is a bad request (SRV006); a code not found in SURVEYTYPE is a
		// precondition failure (SRV001).
		if(surveyTypeCode != null && surveyTypeCode.isEmpty() == false){
			try {
				HelperService.getIDByCode("SURVEYTYPE", "CODE", "SURVEYTYPE_ID", surveyTypeCode);
			}catch (ServerArchipelException e) {
				throw new RestPreconditionFailedException("SRV001");
			}
		}
		else{
			throw new RestBadRequestException("SRV006");
		}
	}
	
	private SurveyTypeQuestion validateSurveyTypeQuestion(Integer surveyTypeQuestionNumber, String surveyTypeCode) throws RestPreconditionFailedException, RestBadRequestException{
		SurveyTypeQuestion surveyTypeQuestion = null;
		if(surveyTypeQuestionNumber != null){
			try {
				// A result of -1 means the survey type has no question with this number.
				long id = pdSurveyTypeQuestion.getSurveyTypeQuestionNumberForSurveyCode(surveyTypeQuestionNumber, surveyTypeCode);
				if(id == -1){
					throw new RestPreconditionFailedException("SRV003");
				}
				else{
					surveyTypeQuestion = new SurveyTypeQuestion(id);
					pdSurveyTypeQuestion.load(surveyTypeQuestion);
				}
			}catch (Exception ex) {
				throw new RestPreconditionFailedException("SRV003");
			}
		}
		else{
			// A missing question number is a bad request (SRV007), as opposed to a number that
			// matches no question.
			throw new RestBadRequestException("SRV007");
		}
		return surveyTypeQuestion;
	}
	
	private Date validateSurveyDate(Long date, Date dateActive, Date dateInactive) throws RestBadRequestException, RestPreconditionFailedException{
		Date surveyDate = restServicesCommonMethods.validateDate(date);
		// A survey dated before the customer's active date gives a positive comparison and fails
		// with SRV010.
		if(ABSDateUtils.compareSQLDates(dateActive, surveyDate) > 0){
			throw new RestPreconditionFailedException("SRV010");
		}
		// A survey dated after the customer's inactive date gives a negative comparison and fails
		// with SRV011.
		if(ABSDateUtils.compareSQLDates(dateInactive, surveyDate) < 0){
			throw new RestPreconditionFailedException("SRV011");
		}
		return surveyDate;
	}
	
	private void validateScore(Integer score, SurveyTypeQuestion surveyTypeQuestion, boolean isAddMode) throws RestPreconditionFailedException, RestBadRequestException{
		if(score != null){
			// a score must lie in 1..5 and its option must exist on the question
			if(score < 1 || score > 5 || 
					(score == 1 && surveyTypeQuestion.getOption1() == null) ||
					(score == 2 && surveyTypeQuestion.getOption2() == null) ||
					(score == 3 && surveyTypeQuestion.getOption3() == null) ||
					(score == 4 && surveyTypeQuestion.getOption4() == null) ||
					(score == 5 && surveyTypeQuestion.getOption5() == null)){
				// For example, a score of 6 fails, and so does a score of 3 on a question whose
				// option3 is null.
				throw new RestPreconditionFailedException("SRV004");
			}
		}
		else{
			// A null score is rejected only when adding; in modify mode it passes and the stored
			// score is kept.
			if(isAddMode){
				throw new RestBadRequestException("SRV012");
			}
		}
	}
}
