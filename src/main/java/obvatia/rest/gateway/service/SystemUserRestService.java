/*
 * Handles system-user administration for the REST gateway. It lists users and looks up a single
 * user through the REST data layer, and it adds, modifies or inactivates a user, returning a
 * response with error code OK or throwing a REST exception that carries a SYS code. Add and modify
 * both run the length checks in validateRequest and resolve the user by name. They then copy
 * request fields onto the SysUserProfile in processAddSystemUser or processModifySystemUser and
 * persist it with create or store. The determine helpers set permission flags after checking which
 * modules the plant of the session's current business unit has.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;
import obvatia.dal.applicationaccess.PDBusinessUnitPerUserGroup;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.dal.rest.PDSystemUserRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.SystemUserDTO;
import obvatia.rest.gateway.dtos.SystemUserRequestDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestConflictException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSStringUtils;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.stereotype.Service;

@Service
public class SystemUserRestService extends GenericService{

	/**
	 * Persists profiles: create for new users in processAddSystemUser, store for modify and
	 * inactivate.
	 */
	protected PDSysUserProfile pdSysUserProfile;
	/**
	 * Answers whether a module exists for a plant code, and supplies the DEFPASSWORDEXPIRATION
	 * setting for a plant.
	 */
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
	private PDSystemUserRest pdSystemUserRest;
	/**
	 * Used only to check that a user group has a business unit in a given plant before an employee
	 * of that plant is linked.
	 */
	private PDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;
	/**
	 * Shared lookups that resolve a user name, user group, language, plant or employee to an
	 * entity, or throw a REST exception.
	 */
	private RestServicesCommonMethods restServicesCommonMethods;
	
	

	/**
	 * Returns the page the data layer builds for the given paging parameters, passing null as the
	 * user-name filter.
	 */
	public  PaginableList<SystemUserDTO> getsystemUsers(PaginationRequestParamDTO paginationRequestParam) {
		return this.pdSystemUserRest.getsystemUsers(paginationRequestParam,null);
	
	}
	// Requests a single-entry page filtered on the given user name
	public  SystemUserDTO getSystemUser(String username) {
		// LocalDateTime.parse reads the fixed ISO literal, and Timestamp.valueOf interprets it in
		// the JVM default time zone.
		PaginableList<SystemUserDTO> systemUserDetailsList = this.pdSystemUserRest.getsystemUsers(
																				new PaginationRequestParamDTO(0L,
																			                                Timestamp.valueOf(LocalDateTime.parse("1970-01-01T01:00:00.000")),
																			                                1),
																			    username);
		// A null page, a null list and an empty list all yield null, so callers must treat null as
		// an unknown user; otherwise the first entry is returned.
		if (systemUserDetailsList!=null
		&& systemUserDetailsList.getResourceList()!=null
		&& !systemUserDetailsList.getResourceList().isEmpty()) {
			return	systemUserDetailsList.getResourceList().get(0);
		}
		else {
			return null;
		}
	} 
	
	/**
	 * Adds a user. The profile object returned by the name lookup is the one that gets filled in
	 * and passed to create.
	 */
	public GatewayResponseDTO addSystemUser(SystemUserRequestDTO request) throws ServerArchipelException, RestWebServicesException {
		SysUserProfile sysUser = this.restServicesCommonMethods.validateSystemUser(request.getUserName());
		// An ID above zero raises the conflict SYS024 before any field is validated.
		if (sysUser.getID()>0) 
			throw new RestConflictException("SYS024");
		
		// Length checks run before the password check, so a too-long field is reported with its
		// own SYS code even when the password is also missing.
		this.validateRequest(request);
		if (request.getPassword()==null) 
			throw new RestBadRequestException("SYS026");
		
		 this.processAddSystemUser(request,sysUser);
		 GatewayResponseDTO response = new  GatewayResponseDTO();
		 response.setErrorCode("OK");
		 return response;
	}	
	/**
	 * Rejects over-long strings with a field-specific SYS code and skips null fields, so modify
	 * can send only what it changes. Limits are user group 20, language 5, full name 40, remark 80
	 * and plant code 6 characters. Example: a 41-character full name fails with SYS021, while a
	 * 40-character one passes. The user name is not checked here.
	 */
	private void validateRequest(SystemUserRequestDTO request) throws RestBadRequestException, ServerArchipelException {
		if (request.getUserGroupName()!=null && request.getUserGroupName().length()>20) 		throw new RestBadRequestException("SYS011"); 
		if (request.getLanguageCode()!=null  && request.getLanguageCode().length()>5)   	throw new RestBadRequestException("SYS020");
		if (request.getFullName()!=null  	 && request.getFullName().length()>40)      	throw new RestBadRequestException("SYS021");
		if (request.getRemark()!=null 		 && request.getRemark().length()>80)      		throw new RestBadRequestException("SYS013");
		// The bounds are inclusive: 0 and 999 pass, while -1 and 1000 give SYS022. This range also
		// keeps the later shortValue narrowing exact.
		if (request.getPasswordExpires()!=null && (request.getPasswordExpires()<0 || request.getPasswordExpires()>999))  
																						throw new RestBadRequestException("SYS022");
		if (request.getPlantCode()!=null 	 && request.getPlantCode().length()>6)			throw new RestBadRequestException("SYS023");
	}
	/**
	 * Unlike add, the request is validated before the user is looked up, and the existence check
	 * happens inside processModifySystemUser, so a bad field is reported ahead of an unknown user
	 * name.
	 */
	public GatewayResponseDTO modifySystemUser(SystemUserRequestDTO request) throws RestWebServicesException, ServerArchipelException {
		this.validateRequest(request);
		SysUserProfile sysUser = this.restServicesCommonMethods.validateSystemUser(request.getUserName());
		
		this.processModifySystemUser(request,sysUser);
		 GatewayResponseDTO response = new  GatewayResponseDTO();
		 response.setErrorCode("OK");
		 return response;
	}

	public GatewayResponseDTO inactivateSystemUser(String username) throws RestWebServicesException, ServerArchipelException {
		SysUserProfile systemUser = this.restServicesCommonMethods.validateSystemUser(username);
		// An ID of zero or less gives SYS001. Inactivation only clears the active flag and stores
		// the profile.
		if (systemUser.getID() <= 0) {
			throw new RestPreconditionFailedException("SYS001");
		}
		systemUser.setActive(false);
		pdSysUserProfile.store(systemUser);
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;
	}
	/**
	 * Copies request values onto the profile, applies defaults for optional fields, then creates
	 * it. User group and language are mandatory (SYS009, SYS015) and are set first, because the
	 * contact-manager helpers and the employee plant check read the user group from the profile.
	 */
	public void processAddSystemUser(SystemUserRequestDTO request, SysUserProfile sysUser) throws ServerArchipelException, RestWebServicesException {
		if (request.getUserGroupName()!=null) {
			sysUser.setUserGroup(this.restServicesCommonMethods.validateUserGroup(request.getUserGroupName(),true));
		}
		else {
			throw new RestBadRequestException("SYS009");
		}
		if (request.getLanguageCode()!=null) {
			sysUser.setLanguage(this.validateLanguageForSystemUser(request.getLanguageCode()));
		}
		else {
			throw new RestBadRequestException("SYS015");
		}
		sysUser.setName(request.getUserName());
		// A null or empty full name falls back to the user name. A null active flag means active,
		// and a null remark becomes an empty string.
		sysUser.setFullName(!ABSStringUtils.isEmpty(request.getFullName()) ? request.getFullName() : request.getUserName());
		sysUser.setActive(request.getActive()==null || request.getActive());
		sysUser.setRemark(request.getRemark()!=null ? request.getRemark() : "");
		sysUser.setPassword(request.getPassword());
		// Each module flag is read once per call for the session's current business-unit plant and
		// passed to the helpers that take it as a parameter.
		boolean hasModuleContactManager = this.systemSettingsAndModulesMgr.hasModuleForPlant(this.getSession().getCurrentBusinessUnit().getPlant().getCode(), ABSModules.CONTACTMANAGER);
		if (request.getContactMgrFullRights()!=null) {
			this.determineContactMgrFullRights(request,sysUser,hasModuleContactManager);
		}
		else {
			sysUser.setContactManagerFullRights(false);
		}
		
		if (request.getCreditCardAuthorized()!=null) {
			this.determineCreditCardAuthorized(request, sysUser);
		}
		else {
			sysUser.setCreditCardAuthorised(false);
		}
		if (request.getShowContactAtLogin()!=null) {
			this.determineShowContactAtLogin(request, sysUser, hasModuleContactManager);
		}
		else {
			sysUser.setShowContactAtLogin(false);
		}
		// The setting is read and cast to Integer even when the request carries its own expiry;
		// its value is used only when the request omits one.
		int ssDefPasswordExpiration = 
				(Integer) this.systemSettingsAndModulesMgr.getSettingValue(this.getSession().getCurrentBusinessUnit().getPlant(), "DEFPASSWORDEXPIRATION");
		if (request.getPasswordExpires()!=null) {
			this.determinePasswordExpires(request, sysUser);
		}
		else {
			sysUser.setPasswordExpires((short) ssDefPasswordExpiration);
		}
		sysUser.setChangePasswordNexLogin(request.getChangePasswordNextLogin()!=null ? request.getChangePasswordNextLogin().booleanValue() : false);
		boolean hasModuleCentralStock = this.systemSettingsAndModulesMgr.hasModuleForPlant(this.getSession().getCurrentBusinessUnit().getPlant().getCode(), ABSModules.CENTRALSTOCK);
		if (request.getMayChangeDeliveryWorkOrder()!=null) {
			this.determineMayChangeDeliveryWorkOrder(request, sysUser, hasModuleCentralStock);
		}
		else {
			sysUser.setMayChangeDeliveryWO(false);
		}
		if (request.getMayChangeDeliverySalesNote()!=null) {
			this.determineMayChangeDeliverySalesNote(request, sysUser, hasModuleCentralStock);
		}
		else {
			sysUser.setMayChangeDeliverySN(false);
		}
		if (request.getMayChangeStockroomForWorkOrder()!=null) {
			this.determineMayChangeStockroomForWorkOrder(request,sysUser,hasModuleCentralStock);
		}
		else {
			sysUser.setMayChangeStockroomForWO(false);
		}
		if (request.getMayChangeStockroomForMountingOrder()!=null) {
			this.determineMayChangeStockroomForMountingOrder(request, sysUser,hasModuleCentralStock);
		}
		else {
			sysUser.setMayChangeStockroomForMO(false);
		}
		// These two flags default to false and involve no module check.
		sysUser.setMayChangePriorityForWO((request.getMayChangePriorityForWorkOrder()!=null && request.getMayChangePriorityForWorkOrder()==true));
		sysUser.setMayUndoStockReception((request.getMayUndoStockReception()!=null && request.getMayUndoStockReception()==true));
		if (request.getWeightOverride()!=null) {
			this.determineWeightOverride(request, sysUser);
		}
		else {
			sysUser.setWeightOverride(0);
		}
		if (request.getEmployee()!=null) {
			// The employee's plant must have a business unit for the user group just set. The
			// employee is then resolved within that plant and passed to
			// validateEmployeeForSystemUser before being attached.
			Plant plant = this.validatePlantForSystemUser(sysUser.getUserGroup().getID(), request.getEmployee().getPlantCode());
			Employee employee = this.restServicesCommonMethods.validateEmployee(request.getEmployee().getEmployeeNumber(), plant.getID(), true);
			this.restServicesCommonMethods.validateEmployeeForSystemUser(employee.getID());
			sysUser.setEmployee(employee);
		}
		else {
			// Without an employee block the profile is explicitly left with no employee.
			sysUser.setEmployee(null);
		}
		pdSysUserProfile.create(sysUser);
		
	}
	/**
	 * Applies only the non-null request fields to the profile and saves it with store. No defaults
	 * apply here, so an omitted field keeps its current value. Example: a request with only a
	 * remark set changes just the remark.
	 */
	public void processModifySystemUser(SystemUserRequestDTO request, SysUserProfile sysUser) throws RestWebServicesException, ServerArchipelException { 
		if (sysUser.getID() <= 0) {
			throw new RestPreconditionFailedException("SYS001");
		}
		// When no group is sent, the existing group stays, and the contact-manager helpers and the
		// employee plant check below use it.
		if (request.getUserGroupName()!=null) {
		
			sysUser.setUserGroup(this.restServicesCommonMethods.validateUserGroup(request.getUserGroupName(),true));
		}
			if (request.getLanguageCode()!=null) {
			sysUser.setLanguage(this.validateLanguageForSystemUser(request.getLanguageCode()));
		}
		if (request.getFullName()!=null) {
			sysUser.setFullName(request.getFullName());
		}
		if (request.getActive()!=null) {
			sysUser.setActive(request.getActive());
		}
		if (request.getRemark()!=null) {
			sysUser.setRemark(request.getRemark());
		}
		// A null password leaves the current one in place.
		if (request.getPassword()!=null) {
			sysUser.setPassword(request.getPassword());
		}
		boolean hasModuleContactManager = this.systemSettingsAndModulesMgr.hasModuleForPlant(this.getSession().getCurrentBusinessUnit().getPlant().getCode(), ABSModules.CONTACTMANAGER);
		if (request.getContactMgrFullRights()!=null) {
			this.determineContactMgrFullRights(request,sysUser,hasModuleContactManager);
		}
		if (request.getCreditCardAuthorized()!=null) {
			this.determineCreditCardAuthorized(request, sysUser);
		}
		if (request.getShowContactAtLogin()!=null) {
			this.determineShowContactAtLogin(request, sysUser, hasModuleContactManager);
		}
		if (request.getPasswordExpires()!=null) {
			this.determinePasswordExpires(request, sysUser);
		}
		if (request.getChangePasswordNextLogin()!=null) {
			sysUser.setChangePasswordNexLogin(request.getChangePasswordNextLogin());
		}
		boolean hasModuleCentralStock = this.systemSettingsAndModulesMgr.hasModuleForPlant(this.getSession().getCurrentBusinessUnit().getPlant().getCode(), ABSModules.CENTRALSTOCK);
		if (request.getMayChangeDeliveryWorkOrder()!=null) {
			this.determineMayChangeDeliveryWorkOrder(request, sysUser, hasModuleCentralStock);
		}
		if (request.getMayChangeDeliverySalesNote()!=null) {
			this.determineMayChangeDeliverySalesNote(request, sysUser, hasModuleCentralStock);
		}
		if (request.getMayChangeStockroomForWorkOrder()!=null) {
			this.determineMayChangeStockroomForWorkOrder(request,sysUser,hasModuleCentralStock);
		}
		if (request.getMayChangeStockroomForMountingOrder()!=null) {
			this.determineMayChangeStockroomForMountingOrder(request, sysUser,hasModuleCentralStock);
		}
		if (request.getMayChangePriorityForWorkOrder()!=null) {
			sysUser.setMayChangePriorityForWO(request.getMayChangePriorityForWorkOrder());
		}
		if (request.getMayUndoStockReception()!=null) {
			sysUser.setMayUndoStockReception(request.getMayUndoStockReception());
		}
		if (request.getWeightOverride()!=null) {
			this.determineWeightOverride(request, sysUser);
		}
		// Omitting the employee keeps the current link; unlike add, this path never clears it.
		if (request.getEmployee()!=null) {
			Plant plant = this.validatePlantForSystemUser(sysUser.getUserGroup().getID(), request.getEmployee().getPlantCode());
			Employee employee = this.restServicesCommonMethods.validateEmployee(request.getEmployee().getEmployeeNumber(), plant.getID(), true);
			this.restServicesCommonMethods.validateEmployeeForSystemUser(employee.getID());
			sysUser.setEmployee(employee);
		}
		pdSysUserProfile.store(sysUser);

		
	}		
		
	/**
	 * Wraps the shared language lookup and also requires the language to be enabled for system
	 * users, otherwise SYS005.
	 */
	private Language validateLanguageForSystemUser(String languageCode) throws ServerArchipelException, RestPreconditionFailedException {
		Language language = this.restServicesCommonMethods.validateLanguage(languageCode);
		if (!language.isUseForSystemUser()) {
			throw new RestPreconditionFailedException("SYS005");
			 
		}
		return language;
	}

	/**
	 * The caller must ensure the request flag is non-null, since the == comparisons unbox it. The
	 * user group is read only when the module is present, because the || short-circuits on a
	 * missing module. Trace: a request of true without the contact-manager module takes the first
	 * branch and stores true; a request of false with the module and an active group takes the
	 * last branch and stores false.
	 */
	public void determineContactMgrFullRights(SystemUserRequestDTO systemUserDetailType, SysUserProfile sysUser, boolean hasModuleContactManager) {
		if ((systemUserDetailType.getContactMgrFullRights()==true) && ((!hasModuleContactManager) || (!sysUser.getUserGroup().isContactManagerActive()))) {
			sysUser.setContactManagerFullRights(systemUserDetailType.getContactMgrFullRights());
		}
		else if ((systemUserDetailType.getContactMgrFullRights()==false) && ((!hasModuleContactManager) || (!sysUser.getUserGroup().isContactManagerActive()))) {
			sysUser.setContactManagerFullRights(false);
		}
		else {
			sysUser.setContactManagerFullRights(systemUserDetailType.getContactMgrFullRights());
		}
	}

	/**
	 * Queries the credit-card-interface module itself rather than taking it as a parameter. The
	 * request flag must be non-null for the unboxing comparisons.
	 */
	public void determineCreditCardAuthorized(SystemUserRequestDTO systemUserDetailType, SysUserProfile sysUser) {
		boolean hasModuleCreditCardInterface = this.systemSettingsAndModulesMgr.hasModuleForPlant(this.getSession().getCurrentBusinessUnit().getPlant().getCode(), ABSModules.CREDITCARDINTERFACE);
		if ((systemUserDetailType.getCreditCardAuthorized()==true) && (!hasModuleCreditCardInterface)) {
			sysUser.setCreditCardAuthorised(systemUserDetailType.getCreditCardAuthorized());
		}
		else if ((systemUserDetailType.getCreditCardAuthorized()==false) && (!hasModuleCreditCardInterface)) {
			sysUser.setCreditCardAuthorised(false);
		}
		else {
			sysUser.setCreditCardAuthorised(systemUserDetailType.getCreditCardAuthorized());
		}
	}

	public void determineShowContactAtLogin(SystemUserRequestDTO systemUserDetailType, SysUserProfile sysUser, boolean hasModuleContactManager) {
		if ((systemUserDetailType.getShowContactAtLogin()==true) && ((!hasModuleContactManager) || (!sysUser.getUserGroup().isContactManagerActive()))) {
			sysUser.setShowContactAtLogin(systemUserDetailType.getShowContactAtLogin());
		}
		else if ((systemUserDetailType.getShowContactAtLogin()==false) && ((!hasModuleContactManager) || (!sysUser.getUserGroup().isContactManagerActive()))) {
			sysUser.setShowContactAtLogin(false);
		}
		else {
			sysUser.setShowContactAtLogin(systemUserDetailType.getShowContactAtLogin());
		}
	}
	
	/**
	 * Narrows the expiry to short; validateRequest limits it to 0..999, which fits in a short
	 * without loss.
	 */
	public void determinePasswordExpires(SystemUserRequestDTO systemUserDetailType, SysUserProfile sysUser) {
		sysUser.setPasswordExpires(systemUserDetailType.getPasswordExpires().shortValue()); 
	}
	
	/**
	 * Has the same three-branch shape as the contact-manager helper, keyed on the central-stock
	 * module. The request flag must be non-null.
	 */
	public void determineMayChangeDeliveryWorkOrder(SystemUserRequestDTO systemUserDetailType,SysUserProfile sysUser, boolean hasModuleCentralStock) {
		if ((systemUserDetailType.getMayChangeDeliveryWorkOrder()==true) && (!hasModuleCentralStock)) {
			sysUser.setMayChangeDeliveryWO(systemUserDetailType.getMayChangeDeliveryWorkOrder());
		}
		else if ((systemUserDetailType.getMayChangeDeliveryWorkOrder()==false) && (!hasModuleCentralStock)) {
			sysUser.setMayChangeDeliveryWO(false);
		}
		else {
			sysUser.setMayChangeDeliveryWO(systemUserDetailType.getMayChangeDeliveryWorkOrder());
		}
	}

	public void determineMayChangeDeliverySalesNote(SystemUserRequestDTO systemUserDetailType, SysUserProfile sysUser, boolean hasModuleCentralStock) {
		if ((systemUserDetailType.getMayChangeDeliverySalesNote()==true) && (!hasModuleCentralStock)) {
			sysUser.setMayChangeDeliverySN(systemUserDetailType.getMayChangeDeliverySalesNote());
		}
		else if ((systemUserDetailType.getMayChangeDeliverySalesNote()==false) && (!hasModuleCentralStock)) {
			sysUser.setMayChangeDeliverySN(false);
		}
		else {
			sysUser.setMayChangeDeliverySN(systemUserDetailType.getMayChangeDeliverySalesNote());
		}
	}
	
	public void determineMayChangeStockroomForWorkOrder(SystemUserRequestDTO systemUserDetailType, SysUserProfile sysUser, boolean hasModuleCentralStock) {
		if ((systemUserDetailType.getMayChangeStockroomForWorkOrder()==true) && (!hasModuleCentralStock)) {
			sysUser.setMayChangeStockroomForWO(systemUserDetailType.getMayChangeStockroomForWorkOrder());
		}
		else if ((systemUserDetailType.getMayChangeStockroomForWorkOrder()==false) && (!hasModuleCentralStock)) {
			sysUser.setMayChangeStockroomForWO(false);
		}
		else {
			sysUser.setMayChangeStockroomForWO(systemUserDetailType.getMayChangeStockroomForWorkOrder());
		}
	}
	
	/**
	 * Here the module condition holds when either central stock or washroom is missing. The
	 * washroom module is queried on every call.
	 */
	public void determineMayChangeStockroomForMountingOrder(SystemUserRequestDTO systemUserDetailType, SysUserProfile sysUser, boolean hasModuleCentralStock) {
		boolean hasModuleWashroom = this.systemSettingsAndModulesMgr.hasModuleForPlant(this.getSession().getCurrentBusinessUnit().getPlant().getCode(), ABSModules.WASHROOM);
		if ((systemUserDetailType.getMayChangeStockroomForMountingOrder()==true) && (!hasModuleCentralStock || !hasModuleWashroom)) {
			sysUser.setMayChangeStockroomForMO(systemUserDetailType.getMayChangeStockroomForMountingOrder());
		}
		else if ((systemUserDetailType.getMayChangeStockroomForMountingOrder()==false) && (!hasModuleCentralStock || !hasModuleWashroom)) {
			sysUser.setMayChangeStockroomForMO(false);
		}
		else {
			sysUser.setMayChangeStockroomForMO(systemUserDetailType.getMayChangeStockroomForMountingOrder());
		}
	}
	
	/**
	 * The boolean flag is stored as an int, with true as 1 and false as 0. Example: a request of
	 * false with the container-shipping-scan module present reaches the last branch and stores 0.
	 */
	public void determineWeightOverride(SystemUserRequestDTO systemUserDetailType, SysUserProfile sysUser) {
		boolean hasModuleContainerShippingScan = this.systemSettingsAndModulesMgr.hasModuleForPlant(this.getSession().getCurrentBusinessUnit().getPlant().getCode(), ABSModules.CONTAINERSHIPPINGSCAN);
		if ((systemUserDetailType.getWeightOverride()==true) && (!hasModuleContainerShippingScan)) {
			sysUser.setWeightOverride(systemUserDetailType.getWeightOverride()==true  ? 1 : 0);
		}
		else if ((systemUserDetailType.getWeightOverride()==false) && (!hasModuleContainerShippingScan)) {
			sysUser.setWeightOverride(0);
		}
		else {
			sysUser.setWeightOverride(systemUserDetailType.getWeightOverride()==true ? 1 : 0);
		}
	}

	/**
	 * Resolves the plant by code, passing false to validatePlant. It then requires a business unit
	 * linked to both the user group and that plant, otherwise SYS007.
	 */
	private Plant validatePlantForSystemUser(long userGroupId, String plantCode) throws RestPreconditionFailedException, ServerArchipelException {
		Plant plant = this.restServicesCommonMethods.validatePlant(plantCode,false);
		if ( !this.pdBusinessUnitPerUserGroup.existsBusinessUnitDefinedForUserGroupAndPlant(userGroupId, plant.getID())) {
			throw new RestPreconditionFailedException("SYS007");	
		}
		return plant;
	}



}
