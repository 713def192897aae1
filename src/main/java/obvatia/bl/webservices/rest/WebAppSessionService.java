package obvatia.bl.webservices.rest;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.RestAppServerCache;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.bl.session.SessionManagementService;
import obvatia.bl.session.UserSession;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.dto.AngularSessionInfoDTO;
import obvatia.dto.rest.RestBasicRequestDTO;
import obvatia.dto.rest.RestCodeDescriptionDTO;
import obvatia.dto.rest.RestConfigurationRequestDTO;
import obvatia.dto.rest.RestLoginRequestDTO;
import obvatia.dto.rest.RestLoginResponseDTO;
import obvatia.exceptions.InactiveSysUserException;
import obvatia.exceptions.InvalidSysUserException;
import obvatia.exceptions.InvalidWorkstationException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Service;

/**
 * Sessions of the web apps (WOF, PAL, MSL, RERE). The login checks the system user, and once the app
 * has a business unit and workstation it opens (or takes over, by the browser's uuid) the app's
 * session, which counts as a logged-in user. Every later call names its user, business unit and
 * workstation and runs in a session of these (callInSession).
 */
@Service
public class WebAppSessionService extends GenericService {

	/**
	 * Numbers of the app sessions opened here: 1, 2, ... from the start of the server, atomic so
	 * concurrent logins never get the same number.
	 */
	private static final AtomicLong SESSION_IDS = new AtomicLong();

	private PDSysUserProfile pdSysUserProfile;
	private PDBusinessUnit pdBusinessUnit;
	private PDWorkstation pdWorkstation;
	private RestAppServerCache restAppServerCache;
	private ServerSessionMgr serverSessionMgr;
	private ApplicationAccessMgr applicationAccessMgr;

	/**
	 * The work a web app call does in its session.
	 */
	@FunctionalInterface
	public interface SessionCall<T> {
		T call() throws ServerArchipelException;
	}

	/**
	 * Checks the user and password. When the business unit and workstation of the request belong
	 * together the session is opened; otherwise the answer asks for the configuration.
	 */
	public void login(RestLoginRequestDTO request, RestLoginResponseDTO response) throws ServerArchipelException {
		SysUserProfile sysUserProfile = pdSysUserProfile.getSysUserProfileByUsername(request.getUserName());
		// An unknown user and a wrong password get the same message; only an existing user whose
		// check fails is told that the user is inactive.
		if (sysUserProfile == null || !applicationAccessMgr.checkRestAppsCredentials(request.getUserName(), request.getPassword())) {
			if (sysUserProfile != null && !sysUserProfile.isActive()) {
				throw new InactiveSysUserException("System user " + request.getUserName() + " is not active.");
			}
			throw new InvalidSysUserException("Wrong user name or password for " + request.getUserName() + ".");
		}
		// Filled before the configuration check, so the answer that asks for a configuration still
		// carries the user ID.
		fillUser(response, sysUserProfile);
		// A business unit ID of 0 or less, or one not in the cache, leaves no workstation and so
		// asks for the configuration.
		BusinessUnit businessUnit = request.getBusinessUnitID() > 0 ? restAppServerCache.getBusinessUnit(request.getBusinessUnitID()) : null;
		Workstation workstation = getWorkstationOfBusinessUnit(businessUnit, request.getWorkstationID());
		if (workstation == null) {
			response.setRequestedConfig(true);
			// All business units and workstations are offered; saveConfiguration checks that the
			// chosen pair belongs together.
			for (BusinessUnit bu : pdBusinessUnit.getCollection(new SelectionCriteria())) {
				response.getBusinessUnits().add(new RestCodeDescriptionDTO(bu.getID(), bu.getCode(), bu.getDescription()));
			}
			for (Workstation ws : pdWorkstation.getCollection(new SelectionCriteria())) {
				response.getWorkstations().add(new RestCodeDescriptionDTO(ws.getID(), ws.getCode(), ws.getDescription()));
			}
			return;
		}
		openSession(sysUserProfile, request.getUuid(), businessUnit, workstation, response);
	}

	/**
	 * Opens the session of the app with the chosen business unit and workstation.
	 */
	public void saveConfiguration(RestConfigurationRequestDTO request, RestLoginResponseDTO response) throws ServerArchipelException {
		SysUserProfile sysUserProfile = restAppServerCache.getSysUserProfile(request.getSysUserID());
		if (sysUserProfile == null) {
			throw new InvalidSysUserException("Unknown system user " + request.getSysUserID() + ".");
		}
		BusinessUnit businessUnit = request.getBusinessUnitID() > 0 ? restAppServerCache.getBusinessUnit(request.getBusinessUnitID()) : null;
		Workstation workstation = getWorkstationOfBusinessUnit(businessUnit, request.getWorkstationID());
		// A pair that does not belong together is refused here, instead of asking for the
		// configuration again.
		if (workstation == null) {
			throw new InvalidWorkstationException("Workstation " + request.getWorkstationID() + " does not belong to business unit "
					+ request.getBusinessUnitID() + ".");
		}
		fillUser(response, sysUserProfile);
		openSession(sysUserProfile, request.getUuid(), businessUnit, workstation, response);
	}

	/**
	 * Runs the call in a session of the request's system user, business unit (with its plant) and
	 * workstation (with its plant department), in the user's language.
	 */
	public <T> T callInSession(RestBasicRequestDTO request, SessionCall<T> call) throws ServerArchipelException {
		SysUserProfile sysUserProfile = restAppServerCache.getSysUserProfile(request.getSysUserID());
		BusinessUnit businessUnit = restAppServerCache.getBusinessUnit(request.getBusinessUnitID());
		if (sysUserProfile == null || businessUnit == null) {
			throw new ServerArchipelException("Unknown system user " + request.getSysUserID() + " or business unit " + request.getBusinessUnitID() + ".");
		}
		// Session number 0, and not added to the list of all sessions, unlike the app session
		// opened at login.
		UserSession session = new UserSession(0, sysUserProfile);
		session.setBusinessUnit(businessUnit);
		session.updateCurrentLanguage(getLanguage(sysUserProfile, businessUnit));
		// The workstation is optional here: an ID of 0 or less runs without one, but an unknown ID
		// is refused.
		if (request.getWorkstationID() > 0) {
			Workstation workstation = restAppServerCache.getWorkstation(request.getWorkstationID());
			if (workstation == null) {
				throw new InvalidWorkstationException("Unknown workstation " + request.getWorkstationID() + ".");
			}
			session.setWorkstation(workstation);
			if (workstation.getPlantDepartment() != null) {
				session.setCurrentPlantDepartmentID(workstation.getPlantDepartment().getID());
			}
		}
		ServerSessionMgr.startNestedSession(session);
		try {
			return call.call();
		} finally {
			ServerSessionMgr.endNestedSession();
		}
	}

	/**
	 * The workstation when it exists and belongs to the business unit (or to its plant), else null.
	 */
	private Workstation getWorkstationOfBusinessUnit(BusinessUnit businessUnit, long workstationID) {
		if (businessUnit == null || workstationID <= 0) {
			return null;
		}
		Workstation workstation = restAppServerCache.getWorkstation(workstationID);
		if (workstation == null) {
			return null;
		}
		// A workstation of a business unit has to match that unit exactly. One without a business
		// unit is matched by plant, and one with neither is refused.
		if (workstation.getBusinessUnit() != null) {
			return workstation.getBusinessUnit().getID() == businessUnit.getID() ? workstation : null;
		}
		return workstation.getPlant() != null && workstation.getPlant().getID() == businessUnit.getPlant().getID() ? workstation : null;
	}

	/**
	 * Takes over the app's session of the browser (same uuid and user) or opens a new one, which
	 * has to pass the licensed users check, and records the workstation's use.
	 */
	private void openSession(SysUserProfile sysUserProfile, String uuid, BusinessUnit businessUnit, Workstation workstation,
			RestLoginResponseDTO response) throws ServerArchipelException {
		SessionManagementService sessionManagementService = getBean(SessionManagementService.class);
		AngularSessionInfoDTO sessionInfo = new AngularSessionInfoDTO();
		sessionInfo.setUuid(uuid);
		sessionInfo.setBusinessUnitID(businessUnit.getID());
		sessionInfo.setWorkstationID(workstation.getID());
		Session restSession = new Session(0, sysUserProfile);
		restSession.updateCurrentLanguage(getLanguage(sysUserProfile, businessUnit));
		UserSession existingSession = sessionManagementService.getExistingAngularAppSession(sessionInfo, sysUserProfile);
		// A session of the same browser and user is taken over without a new licensed users check.
		if (existingSession != null) {
			sessionManagementService.setBusinessUnitAndWokstation(sessionInfo, restSession, existingSession);
		} else {
			try {
				sessionManagementService.checkLogin(getResourceBundle(), sysUserProfile, false);
			} catch (ServerArchipelException e) {
				// Passed on as it is; other exceptions are wrapped, so callers only see
				// ServerArchipelException.
				throw e;
			} catch (Exception e) {
				throw new ServerArchipelException("The licensed users check failed: " + e.getMessage(), e);
			}
			Session session = sessionManagementService.createAngularAppSession(sessionInfo, sysUserProfile, SESSION_IDS.incrementAndGet(), restSession);
			// The new session gets the language worked out above.
			session.updateCurrentLanguage(restSession.getCurrentLanguage());
			serverSessionMgr.getAllSessions().add(session);
		}
		// Runs for both a taken-over and a new session.
		sessionManagementService.updateWorkstationTimezone(restSession);
		response.setPlantID(businessUnit.getPlant().getID());
		response.setBusinessUnitID(businessUnit.getID());
		response.setBusinessUnitCode(businessUnit.getCode());
		response.setWorkstationID(workstation.getID());
		response.setWorkstationCode(workstation.getCode());
		if (workstation.getPlantDepartment() != null) {
			response.setPlantDepartmentID(workstation.getPlantDepartment().getID());
		}
	}

	private void fillUser(RestLoginResponseDTO response, SysUserProfile sysUserProfile) {
		response.setSysUserID(sysUserProfile.getID());
		response.setUserName(sysUserProfile.getName());
		response.setFullName(sysUserProfile.getFullName());
		if (sysUserProfile.getLanguage() != null) {
			Language language = restAppServerCache.getLanguage(sysUserProfile.getLanguage().getID());
			response.setLanguageID(sysUserProfile.getLanguage().getID());
			// The language ID is set even when the cache does not know the language; the code is
			// then null.
			response.setLanguageCode(language != null ? language.getCode() : null);
		}
	}

	private Language getLanguage(SysUserProfile sysUserProfile, BusinessUnit businessUnit) {
		// The cached language is preferred, then the user's own. A user without a language gets
		// the plant's, and no plant gives null.
		if (sysUserProfile.getLanguage() != null) {
			Language language = restAppServerCache.getLanguage(sysUserProfile.getLanguage().getID());
			return language != null ? language : sysUserProfile.getLanguage();
		}
		return businessUnit.getPlant() != null ? businessUnit.getPlant().getLanguage() : null;
	}
}
