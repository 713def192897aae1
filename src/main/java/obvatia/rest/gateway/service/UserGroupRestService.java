/*
 * Exposes user group administration as a Spring service: listing, single lookup, create, modify,
 * delete, and linking or unlinking business units. Create and modify requests go through a process
 * method that resolves the stored group and then through validateFields. validateFields checks
 * mandatory values and lengths, then merges each request field with the stored value, plant system
 * settings and licensed modules via private validate helpers. Warnings are written into the shared
 * GatewayResponseDTO without stopping the save. Rule violations throw Rest exceptions before
 * create or store is reached, so nothing is persisted for a rejected request.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
import obvatia.bl.applicationaccess.UserGroup;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.applicationaccess.PDBusinessUnitPerUserGroup;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.dal.applicationaccess.PDUserGroup;
import obvatia.dal.rest.PDUSerGroupRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddUserGroupBusinessUnitRequestDTO;
import obvatia.rest.gateway.dtos.AddUserGroupRequestDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.UserGroupBusinessUnitDTO;
import obvatia.rest.gateway.dtos.UserGroupDTO;
import obvatia.rest.gateway.dtos.UserGroupMinInfoDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestConflictException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSStringUtils;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class UserGroupRestService extends GenericService {

	/**
	 * Runs the paged read queries, both the group list and the business units of one group.
	 */
	private PDUSerGroupRest pdUserGroupRest;

	/**
	 * Supplies the session user's name used as a default description, and the user count that
	 * decides between deactivating and removing a group.
	 */
	private PDSysUserProfile pdSysUserProfile;

	/**
	 * Writes user group rows: create, store, deactivate and remove.
	 */
	private PDUserGroup pdUserGroup;

	/**
	 * Loads and stores the business unit links of a group as one list keyed by the group ID.
	 */
	private PDBusinessUnitPerUserGroup pdBusinessUnitPerUserGroup;

	/**
	 * Source of per-plant settings and module checks; every lookup uses the plant of the session's
	 * current business unit.
	 */
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	/**
	 * Shared helpers that resolve a group by name or a business unit by code, used by every write
	 * path here.
	 */
	private RestServicesCommonMethods restServicesCommonMethods;

	/**
	 * @param paginationRequestParam
	 * @return
	 */
	public PaginableList<UserGroupDTO> getUserGroups(PaginationRequestParamDTO paginationRequestParam) {
		// A null name filter makes this the unfiltered, paged list of all groups.
		return this.pdUserGroupRest.getUserGroups(paginationRequestParam, null);
	}

	/**
	 * @param groupName
	 * @return
	 */
	public UserGroupDTO getUserGroup(String groupName) {
		// Builds a fixed pagination request so the same query method can be reused for a single
		// name lookup.
		PaginationRequestParamDTO paginationRequestParamDTO = new PaginationRequestParamDTO(0L,
				Timestamp.valueOf(LocalDateTime.parse("1970-01-01T01:00:00.000")), 1);
		PaginableList<UserGroupDTO> userGroupList = this.pdUserGroupRest.getUserGroups(paginationRequestParamDTO,
				groupName);
		// No list, a null resource list or an empty one all mean the name matched nothing, and the
		// caller gets null rather than an exception.
		if (userGroupList != null && userGroupList.getResourceList() != null
				&& !userGroupList.getResourceList().isEmpty()) {
			return userGroupList.getResourceList().get(0);
		} else {
			return null;
		}
	}

	/**
	 * @param request
	 * @return
	 * @throws ServerArchipelException
	 * @throws RestWebServicesException
	 */
	public GatewayResponseDTO addUserGroup(AddUserGroupRequestDTO request)
			throws RestWebServicesException, ServerArchipelException {
		// The response object is passed down so validateFields can record warning codes while the
		// group is still saved.
		GatewayResponseDTO response = new GatewayResponseDTO();
		processAddMode(request, response);
		// A warning such as SYSW003 or SYSW004 set during validation is kept; only an untouched
		// response becomes OK.
		if (response.getErrorCode() == null) {
			response.setErrorCode("OK");
		}
		return response;
	}

	/**
	 * @param request
	 * @return
	 * @throws ServerArchipelException
	 * @throws RestWebServicesException
	 */
	public GatewayResponseDTO modifyUserGroup(UserGroupDTO request)
			throws RestWebServicesException, ServerArchipelException {
		GatewayResponseDTO response = new GatewayResponseDTO();
		processModifyMode(request, response);
		// Same rule as for add: a warning code from validation replaces OK but the stored changes
		// are still saved.
		if (response.getErrorCode() == null) {
			response.setErrorCode("OK");
		}
		return response;
	}

	/**
	 * @param request
	 * @return
	 * @throws ServerArchipelException
	 * @throws RestWebServicesException
	 */
	public GatewayResponseDTO deleteUserGroup(UserGroupMinInfoDTO request)
			throws RestWebServicesException, ServerArchipelException {
		GatewayResponseDTO response = new GatewayResponseDTO();
		// Either outcome of removal, deactivation or deletion, is reported as OK; failures surface
		// only as exceptions.
		processRemoveMode(request);
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * @param userGroupRequest
	 * @param response
	 * @throws RestWebServicesException
	 * @throws ServerArchipelException
	 */
	public void processAddMode(AddUserGroupRequestDTO userGroupRequest, GatewayResponseDTO response)
			throws RestWebServicesException, ServerArchipelException {
		// Any ID above -1 means a group with this name already exists, so creating it again is
		// rejected with a conflict.
		long userGroupId = this.restServicesCommonMethods.getUserGroupID(userGroupRequest.getGroupName());
		if (userGroupId > -1) {
			throw new RestConflictException("SYS010");
		}

		UserGroup newUserGroup = new UserGroup();
		newUserGroup.setGroupName(userGroupRequest.getGroupName());
		// Without a description the name of the user on the current session is used, so the later
		// SYS016 check fails only when that lookup yields null.
		if (userGroupRequest.getDescription() == null) {
			newUserGroup
					.setDescription(this.pdSysUserProfile.getUserNameByID(getSession().getSysUserProfile().getID()));
		} else {
			newUserGroup.setDescription(userGroupRequest.getDescription());
		}
		// Validation must run before create so that a rejected request leaves no row behind; the
		// length check here applies to the request description, not the defaulted one.
		validateFields(userGroupRequest, newUserGroup, false, response);
		// Add new user group
		this.pdUserGroup.create(newUserGroup);
		// Links are stored only after create, because they are written under the new group's ID.
		checkBusinessUnits(userGroupRequest, newUserGroup.getID());

	}

	/**
	 * @param userGroupRequest
	 * @param reponse
	 * @throws RestWebServicesException
	 * @throws ServerArchipelException
	 */
	public void processModifyMode(UserGroupDTO userGroupRequest, GatewayResponseDTO reponse)
			throws RestWebServicesException, ServerArchipelException {
		// Validate current usergroup
		UserGroup userGroup = this.restServicesCommonMethods.validateUserGroup(userGroupRequest.getGroupName(), false);
		// The name in the request is the key used to find the group, so setting it back never
		// renames the group.
		userGroup.setGroupName(userGroupRequest.getGroupName());
		// An empty or missing description keeps the stored one on update.
		if (!ABSStringUtils.isEmpty(userGroupRequest.getDescription())) {
			userGroup.setDescription(userGroupRequest.getDescription());
		}
		// With isUpdate true, fields missing from the request keep their stored values instead of
		// taking create defaults.
		validateFields(userGroupRequest, userGroup, true, reponse);

		// Save usergroup
		this.pdUserGroup.store(userGroup);

	}

	/**
	 * @param userGroupType
	 * @param userGroupID
	 * @throws ServerArchipelException
	 * @throws RestWebServicesException
	 */
	public void checkBusinessUnits(AddUserGroupRequestDTO userGroupType, long userGroupID)
			throws ServerArchipelException, RestWebServicesException {
		// A request without a business unit list creates no links; an empty list still reaches
		// storeAll with nothing in it.
		if (userGroupType.getBusinessUnits() == null) {
			return;
		}

		List<UserGroupBusinessUnitDTO> businessUnits = userGroupType.getBusinessUnits();
		Iterator<UserGroupBusinessUnitDTO> it = businessUnits.iterator();
		ArrayList<BusinessUnitPerUserGroup> result = new ArrayList<BusinessUnitPerUserGroup>();
		while (it.hasNext()) {
			// Each code is resolved to a stored business unit and queued with DB flag 'I';
			// duplicate codes in the request are not filtered here.
			UserGroupBusinessUnitDTO businessUnitType = it.next();
			BusinessUnit businessUnit = this.restServicesCommonMethods
					.retrieveBusinessUnitFromRequest(businessUnitType.getBusinessUnitCode(), true);
			BusinessUnitPerUserGroup bupug = new BusinessUnitPerUserGroup(businessUnit.getID());
			bupug.setDbFlag('I');
			result.add(bupug);
		}
		// All queued links are written in one call for the group.
		this.pdBusinessUnitPerUserGroup.storeAll(userGroupID, result);
	}

	/**
	 * @param userGroupRequest
	 * @param userGroup
	 * @param isUpdate
	 * @param response
	 * @throws RestWebServicesException
	 */
	public void validateFields(UserGroupDTO userGroupRequest, UserGroup userGroup, boolean isUpdate,
			GatewayResponseDTO response) throws RestWebServicesException {
		// validate group_name
		if (ABSStringUtils.isEmpty(userGroupRequest.getGroupName())) {
			// Mandatory checks come first, so a missing name fails with SYS009 before any other
			// rule is checked.
			throw new RestPreconditionFailedException("SYS009");
		}
		// validate password_required
		if (!isUpdate && userGroupRequest.getPassWordRequired() == null) {
			throw new RestPreconditionFailedException("SYS015");
		}
		// validate description
		if (!isUpdate && userGroup.getDescription() == null) {
			throw new RestPreconditionFailedException("SYS016");
		}
		// Only 0 and 1 are accepted; for example 2 or -1 fails with SYS014.
		if (userGroupRequest.getPassWordRequired() != null && (userGroupRequest.getPassWordRequired() < 0
				|| userGroupRequest.getPassWordRequired() > 1)) {
			throw new RestPreconditionFailedException("SYS014");
		}

		// Upper length limits are 20 characters for the name, 40 for the description and 80 for
		// the remark.
		if (userGroupRequest.getGroupName().length() > 20) {
			throw new RestPreconditionFailedException("SYS011");
		}
		if (userGroupRequest.getDescription() != null && userGroupRequest.getDescription().length() > 40) {
			throw new RestPreconditionFailedException("SYS012");
		}

		if (userGroupRequest.getActive() != null) {
			userGroup.setActive(userGroupRequest.getActive());
		}

		if (userGroupRequest.getRemark() != null && userGroupRequest.getRemark().length() > 80) {
			throw new RestPreconditionFailedException("SYS013");
		}
		// The remark is always overwritten, so an update without a remark clears the stored one.
		userGroup.setRemark(userGroupRequest.getRemark());

		// A missing single task flag defaults to true on create and keeps the stored value on
		// update.
		if (userGroupRequest.getSingleTask() != null) {
			userGroup.setSingleTask(userGroupRequest.getSingleTask());
		} else {
			if (!isUpdate) {
				userGroup.setSingleTask(true);
			}
		}

		userGroup.setContactManagerActive(
				validateContactManagerActive(userGroupRequest, userGroup.isContactManagerActive(), isUpdate));
		userGroup.setEnableLeaseBuyBack(
				validateEnableLeaseBuyBack(userGroupRequest, userGroup.isEnableLeaseBuyBack(), isUpdate, response));
		// Only an explicit true sets this right; a missing value resets it to false even on
		// update.
		userGroup.setAllowChngCustPaymentTerm(userGroupRequest.getAllowChangeCustomerPaymentTerm() != null
				&& userGroupRequest.getAllowChangeCustomerPaymentTerm());
		// A missing dashboard is sent as 0, so with the dashboard module present an update without
		// a dashboard resets it to 0.
		Integer wsDashBoard = 0;
		if (userGroupRequest.getDashBoard() != null) {
			wsDashBoard = userGroupRequest.getDashBoard();
		}
		userGroup.setDashboard(validateDashboard(wsDashBoard, userGroup.getDashboard(), isUpdate));
		// A missing flag is passed as false, and validateAuthRights then returns false whatever
		// the module state, so omitting it on update clears the stored right; the same holds for
		// the price list right below.
		Boolean isWSAuthRightsContract = false;
		if (userGroupRequest.getAuthRightsContract() != null) {
			isWSAuthRightsContract = userGroupRequest.getAuthRightsContract();
		}
		userGroup.setAuthRightsContract(
				validateAuthRights(isWSAuthRightsContract, userGroup.isAuthRightsContract(), isUpdate));
		Boolean isWSAuthRightsPriceList = false;
		if (userGroupRequest.getAuthRightsPriceList() != null) {
			isWSAuthRightsPriceList = userGroupRequest.getAuthRightsPriceList();
		}
		userGroup.setAuthRightsPricelist(
				validateAuthRights(isWSAuthRightsPriceList, userGroup.isAuthRightsPricelist(), isUpdate));
		// On update the flag changes only when sent; on create a missing value means false and any
		// value above 0 means true.
		if (isUpdate && userGroupRequest.getPassWordRequired() != null) {
			userGroup.setPasswordRequired(userGroupRequest.getPassWordRequired() > 0);
		} else {
			if (!isUpdate) {
				userGroup.setPasswordRequired(
						userGroupRequest.getPassWordRequired() != null && userGroupRequest.getPassWordRequired() > 0);
			}
		}
		// validate multipleLoginAllowed
		userGroup.setMultipleLoginAllowed(validateMultipleLoginAllowed(userGroupRequest,
				userGroup.isMultipleLoginAllowed(), isUpdate, response));
		userGroup.setPasswordChangeAllowed(
				validatePasswordChangeAllowed(userGroupRequest, userGroup.isPasswordChangeAllowed(), isUpdate));
		userGroup.setPasswordComplexity(
				validatePasswordComplexity(userGroupRequest, userGroup.getPasswordComplexity(), isUpdate));
		// The helper returns an int that is cast to byte here; for example 200 becomes -56.
		userGroup.setMinPasswordLength((byte) validateMinPasswordLength(userGroupRequest, userGroup.getMinPasswordLength(), isUpdate));
		// The request flag is inverted: only an explicit true stores false, and a missing flag
		// stores true.
		userGroup.setInvoicedTillDate(
				userGroupRequest.getNoAccessInvoicedTillDate() == null || !userGroupRequest.getNoAccessInvoicedTillDate());
		// These switchboard values reach validateDashboard unchanged, so a missing one gives 0 on
		// create and keeps the stored value on update.
		userGroup.setDashboardWearer(validateDashboard(userGroupRequest.getSwitchBoardWearers(), userGroup.getDashboardWearer(), isUpdate));
		userGroup.setDashboardClient(validateDashboard(userGroupRequest.getSwitchBoardClients(), userGroup.getDashboardClient(), isUpdate));
		userGroup.setDashboardDepartment(validateDashboard(userGroupRequest.getSwitchBoardDepartments(), userGroup.getDashboardDepartment(), isUpdate));
		validateSettlementAdjustments(userGroupRequest, userGroup, isUpdate);

		// Export and print flags follow the request when sent, default to false on create and stay
		// unchanged on update.
		if (userGroupRequest.getDisableExportTable() != null) {
			userGroup.setDisableExportTable(userGroupRequest.getDisableExportTable());
		} else {
			if (!isUpdate) {
				userGroup.setDisableExportTable(false);
			}
		}
		if (userGroupRequest.getDisablePrintTable() != null) {
			userGroup.setDisablePrintTable(userGroupRequest.getDisablePrintTable());
		} else {
			if (!isUpdate) {
				userGroup.setDisablePrintTable(false);
			}
		}
		validateFullAccessSterilizationRun(userGroupRequest, userGroup, isUpdate);
	}

	/**
	 * A sent value is kept only when the plant has the RAS module and SETTLEMENTACTIVE is true;
	 * otherwise the right is forced to false.
	 */
	private void validateSettlementAdjustments(UserGroupDTO userGroupRequest, UserGroup userGroup, boolean isUpdate) {
		if (userGroupRequest.getSettlementAdjustments() != null) {
			boolean settlementActive = false;
			// A failed setting read leaves settlementActive false, which makes the right false.
			try {
				settlementActive = this.systemSettingsAndModulesMgr.getBooleanSettingValue(
						getSession().getCurrentBusinessUnit().getPlant(), "SETTLEMENTACTIVE");
			} catch (ServerArchipelException e) {
			}
			if (systemSettingsAndModulesMgr.hasModuleForPlant(getSession().getCurrentBusinessUnit().getPlant().getCode(),
					ABSModules.RAS) && settlementActive) {
				userGroup.setSettlementAdjustments(userGroupRequest.getSettlementAdjustments());
			} else {
				userGroup.setSettlementAdjustments(false);
			}
		} else if (!isUpdate) {
			userGroup.setSettlementAdjustments(false);
		}
	}

	/**
	 * Same pattern as settlement adjustments: a sent value is kept only with the ORS module and a
	 * nonzero EXTENDEDSTERILIZATIONFLOW setting, which counts as 0 when its read fails.
	 */
	private void validateFullAccessSterilizationRun(UserGroupDTO userGroupRequest, UserGroup userGroup,
			boolean isUpdate) {
		if (userGroupRequest.getFullAccessSterilizationRuns() != null) {
			int ssExtendedSterilizationFlow = 0;
			try {
				ssExtendedSterilizationFlow = this.systemSettingsAndModulesMgr.getIntSettingValue(
						getSession().getCurrentBusinessUnit().getPlant(), "EXTENDEDSTERILIZATIONFLOW");
			} catch (ServerArchipelException e) {
			}
			if (systemSettingsAndModulesMgr.hasModuleForPlant(getSession().getCurrentBusinessUnit().getPlant().getCode(),
					ABSModules.ORS) && ssExtendedSterilizationFlow != 0) {
				userGroup.setFullAccessSterilizationRuns(userGroupRequest.getFullAccessSterilizationRuns());
			} else {
				userGroup.setFullAccessSterilizationRuns(false);
			}
		} else if (!isUpdate) {
			userGroup.setFullAccessSterilizationRuns(false);
		}
	}

	/**
	 * @param userGroupRequest
	 * @param isUGContactManagerActive
	 * @param isUpdate
	 * @return
	 */
	private boolean validateContactManagerActive(UserGroupDTO userGroupRequest, boolean isUGContactManagerActive,
			boolean isUpdate) {
		// The contact manager module is checked once for the session's plant and decides whether a
		// true request value can be kept.
		boolean hasModuleContactManager = this.systemSettingsAndModulesMgr.hasModuleForPlant(
				getSession().getCurrentBusinessUnit().getPlant().getCode(), ABSModules.CONTACTMANAGER);

		// A missing request value becomes false here, so the result is the request value except
		// when it is true and the module is absent.
		Boolean isWSContactManagerActive = null;
		if (userGroupRequest.getContactManagerActive() != null) {
			isWSContactManagerActive = userGroupRequest.getContactManagerActive();
		} else {
			isWSContactManagerActive = false;
		}
		if (isWSContactManagerActive == null) {
			if (!isUpdate) {
				return hasModuleContactManager;
			} else {
				return isUGContactManagerActive;
			}
		} else {
			// Without the module a true request gives false on create and the stored value on
			// update, and no warning code is set.
			if (!hasModuleContactManager && isWSContactManagerActive) {
				if (!isUpdate) {
					return false;
				} else {
					return isUGContactManagerActive;
				}
			} else {
				return isWSContactManagerActive;
			}
		}
	}

	/**
	 * @param userGroupRequest
	 * @param isUGMultipleLoginAllowed
	 * @param isUpdate
	 * @param response
	 * @return
	 */
	private boolean validateMultipleLoginAllowed(UserGroupDTO userGroupRequest, boolean isUGMultipleLoginAllowed,
			boolean isUpdate, GatewayResponseDTO response) {
		// A failed read of MULTIPLELOGINALLOWED is treated as 2, which lets the request value pass
		// unchanged.
		int multipleLoginAllowedSystemSetting = 0;
		try {
			multipleLoginAllowedSystemSetting = this.systemSettingsAndModulesMgr.getIntSettingValue(
					getSession().getCurrentBusinessUnit().getPlant(), "MULTIPLELOGINALLOWED");
		} catch (ServerArchipelException e) {
			multipleLoginAllowedSystemSetting = 2;
		}
		// A missing request value becomes false before the setting rules below are applied.
		Boolean isWSMultipleLoginAllowed = null;
		if (userGroupRequest.getMultipleLoginAllowedCheck() != null) {
			isWSMultipleLoginAllowed = userGroupRequest.getMultipleLoginAllowedCheck();
		} else {
			isWSMultipleLoginAllowed = false;
		}
		if (isWSMultipleLoginAllowed == null) {
			if (!isUpdate) {
				return false;
			} else {
				return isUGMultipleLoginAllowed;
			}
		} else {
			// Setting 1 forces multiple login on: a false or missing request stores true and sets
			// SYSW004.
			if (multipleLoginAllowedSystemSetting == 1 && !isWSMultipleLoginAllowed) {
				response.setErrorCode("SYSW004");
				return true;
			}
			// Setting 0 forbids it: a true request stores false and sets SYSW004; any other
			// setting value keeps the request value.
			if (isWSMultipleLoginAllowed && multipleLoginAllowedSystemSetting == 0) {
				response.setErrorCode("SYSW004");
				return false;
			} else {
				return isWSMultipleLoginAllowed;
			}
		}
	}

	/**
	 * @param isWSAuthRights
	 * @param isUGAuthRights
	 * @param isUpdate
	 * @return
	 */
	private boolean validateAuthRights(Boolean isWSAuthRights, boolean isUGAuthRights, boolean isUpdate) {
		// Shared by both authorization rights; the master account management module decides
		// whether a true request value is allowed.
		boolean hasModuleMasterAccountManagement = this.systemSettingsAndModulesMgr.hasModuleForPlant(
				getSession().getCurrentBusinessUnit().getPlant().getCode(), ABSModules.MASTERACCOUNTMANAGEMENT);
		if (isWSAuthRights == null) {
			if (!isUpdate) {
				return hasModuleMasterAccountManagement;
			} else {
				return isUGAuthRights;
			}
		} else {
			// Without the module a true request gives false on create and the stored value on
			// update; a false request is always stored as false.
			if (!hasModuleMasterAccountManagement && isWSAuthRights) {
				if (!isUpdate) {
					return false;
				} else {
					return isUGAuthRights;
				}
			} else {
				return isWSAuthRights;
			}
		}
	}

	/**
	 * @param userGroupRequest
	 * @param isUGPasswordChangeAllowed
	 * @param isUpdate
	 * @return
	 */
	private boolean validatePasswordChangeAllowed(UserGroupDTO userGroupRequest, boolean isUGPasswordChangeAllowed,
			boolean isUpdate) {
		// CHANGEPASSWORDINMENU and whether it is used as default are read separately; a failed
		// read leaves 0 and false.
		int changePasswordInMenuSystemSetting = 0;
		try {
			changePasswordInMenuSystemSetting = this.systemSettingsAndModulesMgr
					.getIntSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "CHANGEPASSWORDINMENU");
		} catch (ServerArchipelException e) {
		}
		boolean isDefaultChangePasswordInMenuSystemSetting = false;
		try {
			isDefaultChangePasswordInMenuSystemSetting = this.systemSettingsAndModulesMgr.isSettingUsedAsDefault(
					getSession().getCurrentBusinessUnit().getPlant(), "CHANGEPASSWORDINMENU");
		} catch (ServerArchipelException e) {
		}
		// A missing request value becomes false.
		Boolean isWSPasswordChangeAllowed = null;
		if (userGroupRequest.getPassWordChangeAllowedFromMenu() != null) {
			isWSPasswordChangeAllowed = userGroupRequest.getPassWordChangeAllowedFromMenu();
		} else {
			isWSPasswordChangeAllowed = false;
		}

		// The setting maps to a value: 0 gives false, 1 gives true, any other value takes the
		// request value.
		boolean ssValue;
		if (changePasswordInMenuSystemSetting == 0) {
			ssValue = false;
		} else {
			if (changePasswordInMenuSystemSetting == 1) {
				ssValue = true;
			} else {
				ssValue = isWSPasswordChangeAllowed;
			}
		}
		if (isWSPasswordChangeAllowed == null) {
			if (!isUpdate) {
				return ssValue;
			} else {
				return isUGPasswordChangeAllowed;
			}
		} else {
			// When the setting is not default, create takes the setting-derived value and update
			// takes the request value; for example setting 1, create, request false stores true.
			if (!isDefaultChangePasswordInMenuSystemSetting) {
				if (!isUpdate) {
					return ssValue;
				} else {
					return isWSPasswordChangeAllowed;
				}
			} else {
				return isWSPasswordChangeAllowed;
			}
		}
	}

	/**
	 * @param userGroupRequest
	 * @param isUGEnableLeaseBuyBack
	 * @param isUpdate
	 * @param response
	 * @return
	 */
	private boolean validateEnableLeaseBuyBack(UserGroupDTO userGroupRequest, boolean isUGEnableLeaseBuyBack,
			boolean isUpdate, GatewayResponseDTO response) {
		// BILL5LEASE counts as false when its read fails, which blocks a true request.
		boolean bill5LeaseSystemSetting = false;
		try {
			bill5LeaseSystemSetting = this.systemSettingsAndModulesMgr
					.getBooleanSettingValue(getSession().getCurrentBusinessUnit().getPlant(), "BILL5LEASE");
		} catch (ServerArchipelException e) {
		}
		// A missing request value becomes false, so it is stored as false without a warning.
		Boolean isWSEnableLeaseBuyBack = null;
		if (userGroupRequest.getEnableLeaseBuyBack() != null) {
			isWSEnableLeaseBuyBack = userGroupRequest.getEnableLeaseBuyBack();
		} else {
			isWSEnableLeaseBuyBack = false;
		}
		if (isWSEnableLeaseBuyBack == null) {
			if (!isUpdate) {
				return bill5LeaseSystemSetting;
			} else {
				return isUGEnableLeaseBuyBack;
			}
		} else {
			// A true request without BILL5LEASE sets SYSW003 and gives false on create or the
			// stored value on update.
			if (!bill5LeaseSystemSetting && isWSEnableLeaseBuyBack) {
				response.setErrorCode("SYSW003");
				if (!isUpdate) {
					return false;
				} else {
					return isUGEnableLeaseBuyBack;
				}
			} else {
				return isWSEnableLeaseBuyBack;
			}
		}
	}

	/**
	 * @param wsDashBoard
	 * @param ugDashBoard
	 * @param isUpdate
	 * @return
	 */
	private byte validateDashboard(Integer wsDashBoard, byte ugDashBoard, boolean isUpdate) {
		// A null value means not sent: create stores 0 and update keeps the stored byte.
		if (wsDashBoard == null) {
			if (!isUpdate) {
				return 0;
			} else {
				return ugDashBoard;
			}
		}
		boolean hasModuleDashboard = this.systemSettingsAndModulesMgr.hasModuleForPlant(
				getSession().getCurrentBusinessUnit().getPlant().getCode(), ABSModules.DASHBOARD);
		// Without the dashboard module the value is ignored in the same way as a missing one.
		if (!hasModuleDashboard) {
			if (!isUpdate) {
				return (byte) 0;
			} else {
				return ugDashBoard;
			}
		} else {
			// byteValue keeps only the low eight bits, so for example 300 is stored as 44.
			return wsDashBoard.byteValue();
		}
	}

	/**
	 * @param userGroupRequest
	 * @param ugPasswordComplexity
	 * @param isUpdate
	 * @return
	 */
	private byte validatePasswordComplexity(UserGroupDTO userGroupRequest, byte ugPasswordComplexity,
			boolean isUpdate) {
		// A failed read leaves complexity 0 and not default, so a create then stores 0.
		int usePasswordComplexitySystemSetting = 0;
		try {
			usePasswordComplexitySystemSetting = this.systemSettingsAndModulesMgr.getIntSettingValue(
					getSession().getCurrentBusinessUnit().getPlant(), "USEPASSWORDCOMPLEXITY");
		} catch (ServerArchipelException e) {
		}
		boolean isDefaultUsePasswordComplexitySystemSetting = false;
		try {
			isDefaultUsePasswordComplexitySystemSetting = this.systemSettingsAndModulesMgr.isSettingUsedAsDefault(
					getSession().getCurrentBusinessUnit().getPlant(), "USEPASSWORDCOMPLEXITY");
		} catch (ServerArchipelException e) {
		}
		Integer wsPasswordComplexity = null;
		if (userGroupRequest.getPassWordComplexity() != null) {
			wsPasswordComplexity = userGroupRequest.getPassWordComplexity();
		}
		// A missing value gives the setting value on create and keeps the stored value on update.
		if (wsPasswordComplexity == null) {
			if (!isUpdate) {
				return (byte) usePasswordComplexitySystemSetting;
			} else {
				return ugPasswordComplexity;
			}
		} else {
			// When the setting is not default, a create takes the setting value over the request;
			// an update always takes the request value.
			if (!isDefaultUsePasswordComplexitySystemSetting && !isUpdate) {
				return (byte) usePasswordComplexitySystemSetting;
			} else {
				return wsPasswordComplexity.byteValue();
			}
		}
	}

	/**
	 * 
	 * @param userGroupRequest
	 * @param ugMinPasswordLength
	 * @param isUpdate
	 * @return
	 */
	private int validateMinPasswordLength(UserGroupDTO userGroupRequest, int ugMinPasswordLength, boolean isUpdate) {
		// Both reads catch any Exception, leaving not default and length 0 when they fail.
		boolean isDefaultMinPasswordLengthSystemSetting = false;
		try {
			isDefaultMinPasswordLengthSystemSetting = this.systemSettingsAndModulesMgr.isSettingUsedAsDefault(
					getSession().getCurrentBusinessUnit().getPlant(), "MINPASSWORDLENGTH");
		} catch (Exception e) {
		}
		int minPasswordLengthSystemSetting = 0;
		try {
			minPasswordLengthSystemSetting = this.systemSettingsAndModulesMgr.getIntSettingValue(
					getSession().getCurrentBusinessUnit().getPlant(), "MINPASSWORDLENGTH");
		} catch (Exception e) {
		}
		// -1 marks a missing value, so a request that sends -1 is treated as not sent.
		int wsMinPassWordLength = -1;
		if (userGroupRequest.getMinPassWordLength() != null) {
			wsMinPassWordLength = userGroupRequest.getMinPassWordLength();
		}
		if (wsMinPassWordLength == -1) {
			if (!isUpdate) {
				return minPasswordLengthSystemSetting;
			} else {
				return ugMinPasswordLength;
			}
		} else {
			// Same rule as password complexity: without the default flag a create stores the
			// setting value, while an update stores the request value.
			if (!isDefaultMinPasswordLengthSystemSetting) {
				if (!isUpdate) {
					return minPasswordLengthSystemSetting;
				} else {
					return wsMinPassWordLength;
				}
			} else {
				return wsMinPassWordLength;
			}
		}
	}

	/**
	 * @param userGroupMinInfoDTO
	 * @throws ServerArchipelException
	 * @throws RestWebServicesException
	 */
	public void processRemoveMode(UserGroupMinInfoDTO userGroupMinInfoDTO)
			throws RestWebServicesException, ServerArchipelException {
		// Validate current usergroup
		UserGroup userGroup = this.restServicesCommonMethods.validateUserGroup(userGroupMinInfoDTO.getGroupName(),
				false);
		// A group still assigned to users is only marked inactive; a group with no users is
		// removed.
		if (this.pdSysUserProfile.getNumberOfUsersForUserGroup(userGroup.getID()) > 0) {
			this.pdUserGroup.updateUserGroupToInactive(userGroup.getID());
		} else {
			this.pdUserGroup.remove(userGroup.getID());
		}
	}

	/**
	 * @param paginationRequestParam
	 * @param groupName
	 * @return
	 */
	public PaginableList<UserGroupBusinessUnitDTO> getBusinessUnits(PaginationRequestParamDTO paginationRequestParam,
			String groupName) {
		// The group name filters the link list; no existence check of the group is done here.
		return pdUserGroupRest.getBusinessUnits(paginationRequestParam, groupName);

	}

	/**
	 * @param request
	 * @return
	 * @throws RestWebServicesException
	 * @throws ServerArchipelException
	 */
	public GatewayResponseDTO addBusinessUnit(AddUserGroupBusinessUnitRequestDTO request)
			throws ServerArchipelException, RestWebServicesException {

		// Only null is rejected here; other checks on name and code are left to the shared lookups
		// below.
		if (request.getGroupName() == null) {
			throw new RestBadRequestException("SYS009");
		}

		if (request.getBusinessUnitCode() == null) {
			throw new RestBadRequestException("SYS025");
		}

		// get user group
		long userGroupID = this.restServicesCommonMethods.validateUserGroup(request.getGroupName(), false).getID();

		// get business unit
		BusinessUnit businessUnit = this.restServicesCommonMethods
				.retrieveBusinessUnitFromRequest(request.getBusinessUnitCode(), true);

		// check if usergroup contains business unit
		List<BusinessUnitPerUserGroup> buList = this.pdBusinessUnitPerUserGroup.loadAll(userGroupID);
		// The link ID is compared with the business unit ID, since links are built from the
		// business unit's ID; an existing link fails with BUN005.
		for (BusinessUnitPerUserGroup bupg : buList) {
			if (bupg.getID() == businessUnit.getID()) {
				throw new RestConflictException("BUN005");
			}
		}

		// The new link is appended to the loaded list and the whole list is written back, with
		// only the new entry flagged 'I'.
		BusinessUnitPerUserGroup bupug = new BusinessUnitPerUserGroup(businessUnit.getID());
		bupug.setDbFlag('I');

		buList.add(bupug);
		this.pdBusinessUnitPerUserGroup.storeAll(userGroupID, buList);

		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");
		return response;

	}

	/**
	 * @param groupName
	 * @param businessUnitCode
	 * @return
	 * @throws ServerArchipelException
	 * @throws RestWebServicesException
	 */
	public GatewayResponseDTO deleteBusinessUnit(String groupName, String businessUnitCode)
			throws ServerArchipelException, RestWebServicesException {

		// Unlike addBusinessUnit there are no null checks, and no check that the link exists
		// before removal.
		GatewayResponseDTO response = new GatewayResponseDTO();

		// get user group
		long userGroupID = this.restServicesCommonMethods.validateUserGroup(groupName, false).getID();

		// get business unit
		BusinessUnit businessUnit = this.restServicesCommonMethods.retrieveBusinessUnitFromRequest(businessUnitCode,
				true);

		// remove business unit from usergroup
		this.pdBusinessUnitPerUserGroup.removeBusinessUnitPerUserGroup(userGroupID, businessUnit.getID());

		// The response is OK once the removal call returns; errors surface only as exceptions.
		response.setErrorCode("OK");
		return response;

	}
}
