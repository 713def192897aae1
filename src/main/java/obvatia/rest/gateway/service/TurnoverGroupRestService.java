/*
 * Gateway service that lists, fetches, creates and updates turnover groups. Reads go through the
 * REST data-access object with an optional code filter. Writes first map a request DTO into a
 * TurnoverGroup, then check it against the stored turnover group, sales journal group and tax
 * group records before creating or storing it. Failed checks are thrown as REST exceptions
 * carrying PRD codes, and descriptions are always written in the session's current language. The
 * plant's TAXDEFINITION setting decides whether a create must carry a tax group.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.billing.SalesJournalGroup;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.bl.plant.Plant;
import obvatia.dal.billing.PDSalesJournalGroup;
import obvatia.dal.billing.PDTaxGroup;
import obvatia.dal.billing.PDTurnoverGroup;
import obvatia.dal.rest.PDTurnoverGroupRest;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestUnexpectedException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.ModifyTurnoverGroupDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.TurnoverGroupDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestConflictException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.server.SystemSettingsAndModulesMgr;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class TurnoverGroupRestService extends GenericService {
		
	private  PDTurnoverGroup     pdTurnoverGroup; 
	
	private PDTurnoverGroupRest pdTurnoverGroupRest;
	
	private  PDTaxGroup             pdTaxGroup; 
	
	private PDSalesJournalGroup pdSalesJournalGroup;
	
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
	
	
	
	/**
	 * Passes a null code, so the data-access call applies only the caller's pagination parameters.
	 */
	public PaginableList<TurnoverGroupDTO> getTurnoverGroups(PaginationRequestParamDTO paginationRequestParam) throws ServerArchipelException{
		return pdTurnoverGroupRest.getTurnoverGroups(paginationRequestParam,null);
	}

	public TurnoverGroupDTO getTurnoverGroupByCode(String code) throws ServerArchipelException {
		// Reuses the paginated query with fixed arguments (0, a 1970 timestamp and 1) plus the
		// code filter. It returns the first resource, or null when the list or its resources are
		// null or empty.
		PaginableList<TurnoverGroupDTO> turnoverGroupList= pdTurnoverGroupRest.getTurnoverGroups(new PaginationRequestParamDTO(0L, Timestamp.valueOf(LocalDateTime.parse("1970-01-01T01:00:00.000")), 1),code);
		
		if (turnoverGroupList != null && turnoverGroupList.getResourceList() != null && !turnoverGroupList.getResourceList().isEmpty()) {
			return turnoverGroupList.getResourceList().get(0);
		}else {
			return null;
		}
	}
	

	/**
	 * Validation and persistence failures are thrown rather than written into the response, so a
	 * returned response always carries OK.
	 */
	public GatewayResponseDTO addTurnoverGroup(TurnoverGroupDTO request) throws ServerArchipelException, RestWebServicesException {
		GatewayResponseDTO response = new GatewayResponseDTO();
		TurnoverGroup turnoverGroup = getTurnoverGroupFromRequest(request);
		addTurnoverGroup(turnoverGroup);
		response.setErrorCode("OK");
		return response;
	}
	
	public GatewayResponseDTO updateTurnoverGroup(ModifyTurnoverGroupDTO request) throws ServerArchipelException, RestWebServicesException {
		GatewayResponseDTO response = new GatewayResponseDTO();
		TurnoverGroup turnoverGroup = getTurnoverGroupFromRequestForModify(request);
		updateTurnoverGroup(turnoverGroup);
		response.setErrorCode("OK");
		return response;
	}
	

	
	/**
	 * Maps only the fields a modification may carry. defActive records whether active was sent at
	 * all, so a missing flag can mean "keep" on update and "default to true" on create. Example:
	 * active null gives defActive false and leaves active untouched. Empty sales journal group
	 * codes and descriptions are treated like null and leave those fields unset.
	 */
	private TurnoverGroup getTurnoverGroupFromRequestForModify(ModifyTurnoverGroupDTO request) throws RestBadRequestException {
		// A null code fails with PRD021 before anything is built; an empty code is not rejected
		// here.
		if(request.getCode() == null) {
			throw new RestBadRequestException("PRD021");
		}
		
		TurnoverGroup turnoverGroup = new TurnoverGroup();
		turnoverGroup.setCode(request.getCode());
		turnoverGroup.setDefActive(request.getActive() != null);
		if (turnoverGroup.isDefActive()) {
			turnoverGroup.setActive(request.getActive());
		}
		turnoverGroup.setLegacyCode(request.getLegacyCode());
		if(request.getSalesJournalGroupCode() != null && !"".equals(request.getSalesJournalGroupCode())) {
			SalesJournalGroup sjg = new SalesJournalGroup();
			sjg.setCode(request.getSalesJournalGroupCode());
			turnoverGroup.setSalesJournalGroup(sjg);
		}
		
		if(request.getDescription() != null && !"".equals(request.getDescription())) {
			DescriptionObject dob = new DescriptionObject('I',getSession().getCurrentLanguage(),request.getDescription());
			ArrayList<DescriptionObject> descr = new ArrayList<DescriptionObject>();
			descr.add(dob);
			turnoverGroup.setAllDescriptions(descr);
		}
		
		return turnoverGroup;
	}
	
	/**
	 * TurnoverGroupDTO is passed where a ModifyTurnoverGroupDTO is expected, so it carries every
	 * modify field plus the tax group code added here. An empty tax group code leaves the tax
	 * group unset.
	 */
	private TurnoverGroup getTurnoverGroupFromRequest(TurnoverGroupDTO request) throws RestBadRequestException {
		TurnoverGroup turnoverGroup = getTurnoverGroupFromRequestForModify(request);
		
		if(request.getTaxGroupCode() != null && !"".equals(request.getTaxGroupCode())) {
			TaxGroup taxGroup = new TaxGroup();
			taxGroup.setCode(request.getTaxGroupCode());
			turnoverGroup.setTaxGroup(taxGroup);
		}
		
		return turnoverGroup;
	}


	
	public void addTurnoverGroup(TurnoverGroup turnoverGroup) throws ServerArchipelException, RestWebServicesException {

		long tgID = -1;
		// Lookup failures are only logged and leave tgID at -1, so a failed lookup counts as "does
		// not exist" rather than as an error.
		try{
			tgID = HelperService.getIDByCode("TURNOVERGROUP", "CODE", "TURNOVERGROUP_ID",turnoverGroup.getCode());
		}catch(Exception ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, "");
		}
		
		//check if the turnoverGroup already exists
		if(tgID > 0){
			throw new RestConflictException("PRD007");
		}
		
		TurnoverGroup tg= new TurnoverGroup();
		if (turnoverGroup.isDefActive()) {
			tg.setActive(turnoverGroup.isActive());
		}
		
		if(turnoverGroup.getSalesJournalGroup() != null) {
			tg.setSalesJournalGroup(turnoverGroup.getSalesJournalGroup());
		}
		
		if(turnoverGroup.getLegacyCode() != null) {
			tg.setLegacyCode(turnoverGroup.getLegacyCode());
		}
		
		
		// A create whose request had no active flag defaults to active.
		if(!turnoverGroup.isDefActive()) {
			turnoverGroup.setActive(true);
		}
		
		// Example: code TG1 with no description, or an empty one, ends up with the single
		// description TG1 in the session language.
		if(turnoverGroup.getDescription(getSession().getCurrentLanguage()) == null || //missing or empty description -> use the code as description
				(turnoverGroup.getDescription(getSession().getCurrentLanguage()) != null && "".equals(turnoverGroup.getDescription(getSession().getCurrentLanguage()).getDescription()))	){
			DescriptionObject dob = new DescriptionObject('I',getSession().getCurrentLanguage(),turnoverGroup.getCode());
			ArrayList<DescriptionObject> descr = new ArrayList<DescriptionObject>();
			descr.add(dob);
			turnoverGroup.setAllDescriptions(descr);
		}
		
		// Unlike update, create requires a sales journal group. It must resolve by code (else
		// PRD010) and be active (else PRD011), and its resolved ID is written back onto the group
		// passed to create.
		if(turnoverGroup.getSalesJournalGroup() == null){ //check on the SalesJournalGroup of the turnoverGroup. If it is null -> bad request
			throw new RestBadRequestException("PRD009");
		}
		
		//check if the SalesJournalGroup exists and if it is active
		long salesJournalGroupID = -1;
		try{
			salesJournalGroupID = HelperService.getIDByCode("SALESJOURNALGROUP", "CODE", "SALESJOURNALGROUP_ID",turnoverGroup.getSalesJournalGroup().getCode());
		}catch(Exception ex){
			throw new RestPreconditionFailedException("PRD010");
		}
		SalesJournalGroup sjg = new SalesJournalGroup(salesJournalGroupID);
		pdSalesJournalGroup.loadInfo(sjg);
		if(!sjg.isActive())
			throw new RestPreconditionFailedException("PRD011");
		
		turnoverGroup.getSalesJournalGroup().setID(salesJournalGroupID);
		
		// getStringSettingValue returns an empty string when the lookup fails, which is not EU, so
		// a failed setting read makes the tax group optional.
		String taxDefinition = getStringSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "TAXDEFINITION");
		if ("EU".equals(taxDefinition)) { // check on TaxDefinition
			if(turnoverGroup.getTaxGroup() == null){
				throw new RestPreconditionFailedException("PRD012");
			}
		}
		
		// The tax group is resolved by its code and the current plant's country ID. A missing one
		// fails with PRD013 and an inactive one with PRD014.
		if(turnoverGroup.getTaxGroup() != null){
			//check if the TaxGroup exists and if it is active
			TaxGroup taxGroup = pdTaxGroup.getTaxGroupForCode(turnoverGroup.getTaxGroup().getCode(),getSession().getCurrentBusinessUnit().getPlant().getCountry().getID());
			if(taxGroup == null){
				throw new RestPreconditionFailedException("PRD013");
			}
			pdTaxGroup.loadInfo(taxGroup);
			if(!taxGroup.isActive())
				throw new RestPreconditionFailedException("PRD014");
			
			turnoverGroup.getTaxGroup().setID(taxGroup.getID());
		}
		
		// Any exception from create becomes PRD0115; only the code is passed on, not the original
		// exception.
		try{
			pdTurnoverGroup.create(turnoverGroup);
		}catch(Exception ex){
			throw new RestUnexpectedException("PRD0115");
		}
	}


	/**
	 * Loads the stored record into tg and overlays only the fields the request supplied, so absent
	 * fields keep their stored values. tg, not the argument, is what gets stored, and the tax
	 * group is never changed here. A lookup exception fails with PRD008.
	 */
	public void updateTurnoverGroup(TurnoverGroup turnoverGroup) throws  ServerArchipelException, RestWebServicesException{

		long tgID = -1;
		try{
			tgID = HelperService.getIDByCode("TURNOVERGROUP", "CODE", "TURNOVERGROUP_ID",turnoverGroup.getCode());
		}catch(Exception ex){
			throw new RestPreconditionFailedException("PRD008");
		}
		
		turnoverGroup.setID(tgID);
		
		TurnoverGroup tg= new TurnoverGroup();
		tg.setID(tgID);
		pdTurnoverGroup.loadInfo(tg);
		
		if (turnoverGroup.isDefActive()) {
			tg.setActive(turnoverGroup.isActive());
		}
		
		if(turnoverGroup.getSalesJournalGroup() != null) {
			tg.setSalesJournalGroup(turnoverGroup.getSalesJournalGroup());
		}
		
		if(turnoverGroup.getLegacyCode() != null) {
			tg.setLegacyCode(turnoverGroup.getLegacyCode());
		}
		
		if(turnoverGroup.getDescription(getSession().getCurrentLanguage()) != null && //empty description -> use the code as description
				(turnoverGroup.getDescription(getSession().getCurrentLanguage()) != null && "".equals(turnoverGroup.getDescription(getSession().getCurrentLanguage()).getDescription()))	){
			DescriptionObject dob = new DescriptionObject('I',getSession().getCurrentLanguage(),turnoverGroup.getCode());
			ArrayList<DescriptionObject> descr = new ArrayList<DescriptionObject>();
			descr.add(dob);
			turnoverGroup.setAllDescriptions(descr);
		}
		
		if(turnoverGroup.getSalesJournalGroup() != null){
			//check if the SalesJournalGroup exists and if it is active
			long salesJournalGroupID = -1;
			try{
				salesJournalGroupID = HelperService.getIDByCode("SALESJOURNALGROUP", "CODE", "SALESJOURNALGROUP_ID",turnoverGroup.getSalesJournalGroup().getCode());
			}catch(Exception ex){
				throw new RestPreconditionFailedException("PRD010");
			}
			SalesJournalGroup sjg = new SalesJournalGroup(salesJournalGroupID);
			pdSalesJournalGroup.loadInfo(sjg);
			
			if(!sjg.isActive())
				throw new RestPreconditionFailedException("PRD011");
			
			turnoverGroup.getSalesJournalGroup().setID(salesJournalGroupID);
			
			// Gives tg's sales journal group the resolved ID and the requested code, so the stored
			// record points at the group just checked.
			tg.getSalesJournalGroup().setID(salesJournalGroupID);
			tg.getSalesJournalGroup().setCode(turnoverGroup.getSalesJournalGroup().getCode());
		}
		
		try{
			// A present description is written onto tg for the session language before storing.
			// Failures in either step become PRD0115.
			if(turnoverGroup.getDescription(getSession().getCurrentLanguage()) != null) {
				tg.setAllDescriptions(getSession().getCurrentLanguage(),turnoverGroup.getDescription(getSession().getCurrentLanguage()).getDescription());
			}
			pdTurnoverGroup.store(tg);
		}catch(Exception ex){
			throw new RestUnexpectedException("PRD0115");
		}
	}
	
	/**
	 * Setting lookup errors are logged and turned into an empty string, so callers cannot tell a
	 * failure from an empty value.
	 */
	public String getStringSettingValue(Plant plant, String settingName) {
		try {
			return systemSettingsAndModulesMgr.getStringSettingValue(plant, settingName);
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex,"Error system setting  " + ex.getMessage());
		}
		return "";
	}

}
