/*
 * Decides at login whether a client gets an existing session back or a new one, and builds
 * sessions for desktop workstations, mobile apps (branching on the app code), Firebase and Angular
 * clients. Lookups scan the session list held by serverSessionMgr: the desktop lookup locks that
 * list and removes entries in place, while the others scan a copy. Only createSession appends to
 * that list; the other create methods return sessions that are not yet registered. Password checks
 * run in a fixed order (forced change, expiry, warning) and report by ChangePasswordException
 * codes, and cumulative license checks run in their own committed transaction.
 */
package obvatia.bl.session;

import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.ServerConfig;
import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDPeakUsers;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.garment.PDMobileDevice;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.dal.plant.PDPlant;
import obvatia.dto.AngularSessionInfoDTO;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.FirebaseInfoDTO;
import obvatia.exceptions.ChangePasswordException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.LicenseException;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.MobileAppCode;
import obvatia.proxy.MobileServices;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("singleton")
public class SessionManagementService implements MethodObject {

	/**
	 * Result codes of the license check; checkLogin(SysUserProfile) returns CANNOT_LOG when the
	 * peak-users check fails.
	 */
	public final static int LOG_OK = 1;
	public final static int CANNOT_LOG = -1;
	private final Logger logger = LogManager.getLogger();
	private PDPeakUsers pdPeakUsers;
	private PDPlant pdPlant;
	private PDMobileDevice pdMobileDevice;
	private PDBusinessUnit pdBusinessUnit;
	private PDWorkstation pdWorkstation;
	private ServerMgr serverMgr;
	/**
	 * Holds the list of live sessions that every lookup here scans and that createSession appends
	 * to.
	 */
	private ServerSessionMgr serverSessionMgr;
	private AuthenticationMgr authenticationMgr;
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	/**
	 * Matches a session only when both have a workstation and user ID, workstation ID, IP address
	 * and client port all agree; ipAddress must not be null. On reconnect the first match is
	 * revived and returned. Otherwise every match is logged out and removed, and null is returned
	 * so the caller creates a new session.
	 */
	public UserSession getExistingSession(String userName, String ipAddress, int portClient, boolean isReconnect,
	        SysUserProfile sysUserProfile, Workstation ws) {
		List<Session> existingSessions = serverSessionMgr.getAllSessions();
		// Locks the shared list itself because matching entries are removed from it during the
		// scan.
		synchronized (existingSessions) {
			Iterator<Session> it = existingSessions.iterator();
			while (it.hasNext()) {
				Session session = it.next();
				if (session.getWorkstation() != null && ws != null && session.getSysUserProfile().getID() == sysUserProfile.getID() && session.getWorkstation().getID() == ws.getID() &&
				        ipAddress.equals(session.getIPAddress()) && session.getPortClient() == portClient) {
					if (isReconnect) {
						session.setReused(true);
						session.setLogout(false);
						session.updateTimer();
						// Log level 1 additionally prints time and memory for each reused session.
						if (serverSessionMgr.getServerLogLevel() == 1)
							ExceptionHandlerServer.displayTimeAndMemory(false, "USER REUSED--> ");
						serverMgr.addUserMsgReused(userName, session.getObjectID());
						return session.toUserSession();
					}
					// Not a reconnect: the old session of this user and station is dropped.
					serverSessionMgr.logout(session, false);
					sysUserProfile.setLoggedIn(sysUserProfile.getLoggedIn() - 1);
					// Removing through the iterator keeps the ongoing scan valid; the loop
					// continues, so duplicates for the same user and station are all dropped.
					it.remove();
				}
			}
			return null;
		}
	}


	/**
	 * RA sessions match by user ID, device ID and TRANSPARENT type, and are returned without
	 * refreshing their timer. BPA, TLA and ECA sessions match by device UUID. Any other app code,
	 * PA included, always yields null.
	 */
	public UserSession getExistingMobileSession(DTOMobileDeviceInfo mobileDeviceInfo, SysUserProfile sysUserProfile,
	        MobileDevice mobileDevice) {

		if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
			// Scans a snapshot copy so the loop neither holds nor depends on the live list.
			Iterator<Session> it = new ArrayList<>(serverSessionMgr.getAllSessions()).iterator();
			while (it.hasNext()) {
				Session existingSession = it.next();
				if (existingSession instanceof MobileUserSession) {
					MobileUserSession mbSession = (MobileUserSession) existingSession;
					if (mbSession.getMobileDevice() != null && mobileDevice != null && mbSession.getSysUserProfile().getID() == sysUserProfile.getID()
					        && mbSession.getMobileDevice().getID() == mobileDevice.getID() && mbSession.getType() == SessionType.TRANSPARENT) {
						return mbSession.toUserSession();
					}
				}
			}
		}
		if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.BPA.getCode()) || mobileDeviceInfo.getAppCode().equals(MobileAppCode.TLA.getCode())
		        || mobileDeviceInfo.getAppCode().equals(MobileAppCode.ECA.getCode())) {
			Iterator<Session> it = new ArrayList<>(serverSessionMgr.getAllSessions()).iterator();
			while (it.hasNext()) {
				Session existingSession = it.next();
				if (existingSession instanceof MobileUserSession) {
					MobileUserSession mbSession = (MobileUserSession) existingSession;
					if (mbSession.getUuid() != null && mobileDeviceInfo.getUuid() != null && mbSession.getUuid().equals(mobileDeviceInfo.getUuid())) {
						// The same UUID under a different user ends the old session and returns
						// null, so the device gets a new session for the new user.
						if (mbSession.getSysUserProfile().getID() == sysUserProfile.getID()) {
							mbSession.updateTimer();
							return mbSession.toUserSession();
						} else {
							serverSessionMgr.logout(mbSession.getSessionUUID());
							return null;
						}

					}
				}
			}
		}
		return null;
	}

	/**
	 * Matches Firebase sessions by UUID. A same-user match gets its timer refreshed and is
	 * returned. A UUID held by another user is logged out and null returned.
	 */
	public UserSession getExistingFirebaseSession(FirebaseInfoDTO firebaseInfoDTO, SysUserProfile sysUserProfile) {

		Iterator<Session> it = new ArrayList<>(serverSessionMgr.getAllSessions()).iterator();
		while (it.hasNext()) {
			Session session = it.next();
			if (session instanceof FirebaseSession) {
				FirebaseSession fbSession = (FirebaseSession) session;
				if (fbSession.getUuid() != null && firebaseInfoDTO.getSessionUUID() != null && fbSession.getUuid().equals(firebaseInfoDTO.getSessionUUID())) {
					if (fbSession.getSysUserProfile().getID() == sysUserProfile.getID()) {
						fbSession.updateTimer();
						return fbSession.toUserSession();
					} else {
						serverSessionMgr.logout(fbSession.getSessionUUID());
						return null;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Same UUID rule as the mobile and Firebase lookups, applied to Angular app sessions.
	 */
	public UserSession getExistingAngularAppSession(AngularSessionInfoDTO angularSessionInfo, SysUserProfile sysUserProfile) {

		Iterator<Session> it = new ArrayList<>(serverSessionMgr.getAllSessions()).iterator();
		while (it.hasNext()) {
			Session existingSession = it.next();
			if (existingSession instanceof AngularAppSession) {
				AngularAppSession angSession = (AngularAppSession) existingSession;
				if (angSession.getUuid() != null && angularSessionInfo.getUuid() != null && angSession.getUuid().equals(angularSessionInfo.getUuid())) {

					if (angSession.getSysUserProfile().getID() == sysUserProfile.getID()) {
						angSession.updateTimer();
						return angSession.toUserSession();
					} else {
						serverSessionMgr.logout(angSession.getSessionUUID());
						return null;
					}

				}
			}
		}
		return null;
	}

	/**
	 * Compares by user name, not ID, against every live session of any kind; the first match
	 * refuses the login.
	 */
	public void chekifABSADMisAlreadyConnected(SysUserProfile sysUserProfile) throws ServerArchipelException {
		Iterator<Session> it = new ArrayList<>(serverSessionMgr.getAllSessions()).iterator();
		while (it.hasNext()) {
			Session session = it.next();
			if (session.getSysUserProfile().getName().equals(sysUserProfile.getName())) {
				throw new ServerArchipelException("ABSADM user is already connected! You are not allowed to login.", "");
			}
		}

	}

	/**
	 * Method used for performing verifications on the password of the user with
	 * which is being logged in.
	 * 
	 * @param sysUserProfile
	 * @param firstPlant
	 */

	public void doChecksForPasswordChange(SysUserProfile sysUserProfile, Plant firstPlant) throws ServerArchipelException {
		// Runs first, so a pending forced change throws code 7 before any expiry date is computed.
		checkIfUserShouldBeForecedToChangeItsPassword(sysUserProfile);
		// A non-positive passwordExpires disables the expiry and warning checks.
		if (sysUserProfile.getPasswordExpires() > 0) {
			// With no recorded change, ABSDateUtils.getABSMinDate() serves as the change date.
			Date passwordChangeDate = sysUserProfile.getPasswordChangeTimeStamp() == null ? ABSDateUtils.getABSMinDate() : new Date(sysUserProfile.getPasswordChangeTimeStamp().getTime());
			Date expirationDate = ABSDateUtils.getDatePlusDays(passwordChangeDate, sysUserProfile.getPasswordExpires());
			Date currentDate = Date.valueOf(LocalDate.now());
			// Expiry is tested before the warning, so an expired password throws code 8 rather
			// than the warning code 1.
			checkIfPasswordExpired(expirationDate, currentDate);
			checkIfUserShouldBeProposedToChangePassword(firstPlant, expirationDate, currentDate);
		}
	}

	/**
	 * Function used for checking if the password of the user has expired.
	 * 
	 * @param expirationDate
	 *            Date on which the old password expires.
	 * 
	 * @param currentDate
	 *            Current date.
	 * @throws ChangePasswordException
	 *             if old password expired.
	 */

	public void checkIfPasswordExpired(Date expirationDate, Date currentDate) throws ChangePasswordException {
		// A non-negative comparison means today is on or after the expiration date. With a change
		// on day 0 and 90 days allowed, the password is already expired on day 90.
		if (ABSDateUtils.compareSQLDates(currentDate, expirationDate) >= 0) {
			throw new ChangePasswordException(8);
		}
	}

	/**
	 * Function used for checking if it is enforced to change the
	 * password of the user <i>sysUserProfile<i>.
	 * 
	 * @param sysUserProfile
	 *            to whom the password is changed.
	 *
	 * @throws ChangePasswordException
	 *             if password must be changed.
	 */
	public void checkIfUserShouldBeForecedToChangeItsPassword(SysUserProfile sysUserProfile) throws ChangePasswordException {
		// Code 7 is thrown whenever the profile is flagged to change its password at next login.
		if (sysUserProfile.isChangePasswordNexLogin()) {
			throw new ChangePasswordException(7);
		}
	}

	/**
	 * Method used for verifying if the user should be asked to change his
	 * password, i.e. if the warning period before the expiration has started.
	 * 
	 * @param firstPlant
	 * @param expirationDate
	 * @param currentDate
	 */
	public void checkIfUserShouldBeProposedToChangePassword(Plant firstPlant, Date expirationDate, Date currentDate) throws ServerArchipelException {
		// Length of the warning period in days, read per plant from the system setting.
		int sysSettingPwdExpirDateWarning = systemSettingsAndModulesMgr.getIntSettingValue(firstPlant, "WARNPERIODPASSWEXPIRATION");
		// The warning starts that many days before expiry: expiry on day 90 with a 10-day setting
		// gives a warning from day 80.
		Date warningDate = ABSDateUtils.getDatePlusDays(expirationDate, -1 * sysSettingPwdExpirDateWarning);;
		if (ABSDateUtils.compareSQLDates(currentDate, warningDate) >= 0) {
			ChangePasswordException cpe = new ChangePasswordException(1);
			// Adds one to the day count. If getDaysBetween gives 5 on day 85, the user is told 6
			// days.
			int days = ABSDateUtils.getDaysBetween(currentDate, expirationDate) + 1;
			// Negative results are turned positive so the reported count is never below zero.
			if (days < 0) {
				days = -1 * days;
			}
			cpe.setNumberOfExpirationDays(days);
			// The warning travels as a ChangePasswordException with code 1 carrying the day count.
			throw cpe;
		}
	}

	public Session createSession(String ipAddress, int portClient, boolean isConversion, SysUserProfile sysUserProfile, Workstation ws, long sessionID) {
		// authenticationMgr builds the login session; this method adds its type, its expired flag
		// and its registration.
		Session session = authenticationMgr.createSessionForLogin(sessionID, sysUserProfile, isConversion, ws, ipAddress, portClient);

		// Full task session or single task session
		session.setType(sysUserProfile.isSingleTaskSysUser() ? SessionType.SINGLE_TASK : SessionType.FULL_TASK);

		// Set session expired if at least one day passed from the expire date.
		Calendar expireDate = ABSCalendar.getInstance();
		// Clears all fields before loading serverMgr's expire date into the calendar.
		expireDate.clear();
		expireDate.setTime(serverMgr.getExpireDate());
		// Shifts the limit one day past the expire date, so the session is flagged expired only
		// once today is after that day.
		expireDate.add(Calendar.DAY_OF_YEAR, 1);
		Calendar today = ABSCalendar.getInstance();
		session.setExpired(today.after(expireDate) ? true : false);
		// Registers the session in the shared list, so the lookups above can find it.
		serverSessionMgr.getAllSessions().add(session);

		logger.info("Session LOGIN. {}", session);
		return session;
	}


	/**
	 * RA sessions bind the mobile device and are TRANSPARENT. PA and ECA sessions key on the UUID
	 * with a placeholder workstation and are TRANSPARENT. BPA and TLA sessions key on the UUID and
	 * take their type from the user group. Any other app code returns null.
	 */
	public Session createMobileSession(DTOMobileDeviceInfo mobileDeviceInfo, SysUserProfile sysUserProfile, MobileDevice mobileDevice, long sessionID) {
		Session session = null;
		// RA session
		if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
			session = new MobileUserSession(sessionID, sysUserProfile, mobileDevice);
			session.setType(SessionType.TRANSPARENT);
		} else if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.PA.getCode()) || mobileDeviceInfo.getAppCode().equals(MobileAppCode.ECA.getCode())) {
			session = new MobileUserSession(sessionID, sysUserProfile, mobileDeviceInfo.getUuid());
			Workstation dummyWorkstation = new Workstation();
			// valueOf needs the app code to equal an enum constant name, otherwise it throws
			// IllegalArgumentException.
			dummyWorkstation.setCode(MobileAppCode.valueOf(mobileDeviceInfo.getAppCode()).getCode());
			session.setWorkstation(dummyWorkstation);
			session.setType(SessionType.TRANSPARENT);
		} else if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.BPA.getCode()) || mobileDeviceInfo.getAppCode().equals(MobileAppCode.TLA.getCode())) {
			session = new MobileUserSession(sessionID, sysUserProfile, mobileDeviceInfo.getUuid());
			// Unlike createSession, the single-task choice here comes from the user group, not
			// from the profile.
			session.setType(sysUserProfile.getUserGroup().isSingleTask() ? SessionType.SINGLE_TASK : SessionType.FULL_TASK);
		}
		return session;
	}

	/**
	 * Firebase sessions are TRANSPARENT and carry a placeholder workstation whose code is the
	 * Firebase service code.
	 */
	public Session createFirebaseSession(FirebaseInfoDTO firebaseInfoDTO, SysUserProfile sysUserProfile, long sessionID) {
		Session session = new FirebaseSession(sessionID, sysUserProfile, firebaseInfoDTO.getSessionUUID());
		session.setType(SessionType.TRANSPARENT);

		Workstation dummyWorkstation = new Workstation();
		dummyWorkstation.setCode(MobileServices.FIREBASE.getCode());

		session.setWorkstation(dummyWorkstation);
		return session;
	}

	/**
	 * The session type follows the profile's single-task flag. Business unit and workstation come
	 * from the IDs in the DTO.
	 */
	public Session createAngularAppSession(AngularSessionInfoDTO angularSessionInfo, SysUserProfile sysUserProfile, long sessionID, Session restSession) throws ServerArchipelException {
		Session session = new AngularAppSession(sessionID, sysUserProfile, angularSessionInfo.getUuid());
		if (sysUserProfile.isSingleTaskSysUser()) {
			session.setType(SessionType.SINGLE_TASK);
		} else {
			session.setType(SessionType.FULL_TASK);
		}
		setBusinessUnitAndWokstation(angularSessionInfo, restSession, session);
		return session;
	}

	/**
	 * Loads the business unit and workstation by their DTO IDs and gives the same instances to
	 * both sessions. userSession may be null, but restSession must not be.
	 */
	public void setBusinessUnitAndWokstation(AngularSessionInfoDTO angularSessionInfo, Session restSession, Session userSession) throws ServerArchipelException {
		BusinessUnit bu = new BusinessUnit(angularSessionInfo.getBusinessUnitID());
		Workstation ws = new Workstation(angularSessionInfo.getWorkstationID());

		pdBusinessUnit.loadInfo(bu);
		pdWorkstation.loadInfo(ws);

		if (userSession != null) {
			userSession.setBusinessUnit(bu);
			userSession.setWorkstation(ws);
		}

		restSession.setBusinessUnit(bu);
		restSession.setWorkstation(ws);
	}

	/**
	 * Stamps the workstation's last-used date. When the workstation has no timezone, it loads the
	 * plant and writes the plant's timezone into the WORKSTATION.TIMEZONE column.
	 */
	public void updateWorkstationTimezone(Session session) throws ServerArchipelException {
		if (session.getWorkstation() != null) {
			pdWorkstation.updateDateLastUsed(session.getWorkstation().getID());
			if (session.getWorkstation().getTimezone() == null) {
				pdPlant.loadInfo(session.getWorkstation().getPlant());
				pdWorkstation.updateColumn("WORKSTATION", "TIMEZONE", session.getWorkstation().getID(), session.getWorkstation().getPlant().getTimezone());
			}
		}
	}

	/**
	 * Gives the device description for RA with a known device, and the UUID for PA, BPA, TLA and
	 * ECA. Desktop sessions get the workstation description. Every other case gives the empty
	 * string.
	 */
	public String getStationName(DTOMobileDeviceInfo mobileDeviceInfo, MobileDevice mobileDevice, Workstation ws, boolean mobileSession) {
		String stationName = "";
		if (mobileSession) {
			// RA without a device falls to the else branch, which does not list RA, so the name
			// stays empty.
			if (mobileDevice != null && mobileDeviceInfo != null && mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
				stationName = mobileDevice.getDescription();
			} else {
				if (mobileDeviceInfo != null && (mobileDeviceInfo.getAppCode().equals(MobileAppCode.PA.getCode()) || mobileDeviceInfo.getAppCode().equals(MobileAppCode.BPA.getCode())
				        || mobileDeviceInfo.getAppCode().equals(MobileAppCode.TLA.getCode()) || mobileDeviceInfo.getAppCode().equals(MobileAppCode.ECA.getCode()))) {
					stationName = mobileDeviceInfo.getUuid();
				}
			}
		} else {
			if (ws != null) {
				stationName = ws.getDescription();
			}
		}
		return stationName;
	}

	/**
	 * Runs only under cumulative licensing. A refused login gives mobile clients an error code and
	 * desktop clients a localized message.
	 */
	public void checkLogin(ABSResourceBundle res, SysUserProfile sysUserProfile, boolean mobileSession) throws Exception {
		if (ServerConfig.isLicenseCummulative()) {
			int result = 0;
			try {
				// Calls the transactional overload through runThroughProxy rather than directly,
				// so the call passes through the proxy that applies its AbsTransactional settings.
				result = runThroughProxy(this).checkLogin(sysUserProfile);
			} catch(NoDataFoundException ex) {
				// With no peak-user data yet, stores the peak users and retries once; a second
				// NoDataFoundException propagates.
				serverMgr.storePeakUsersLicenses();
				result = runThroughProxy(this).checkLogin(sysUserProfile);
			}
			if (result == CANNOT_LOG) {
				if (mobileSession) {
					throw new LicenseException("ERR_LOGIN_015");
				}
				throw new LicenseException(res.getString("msgCannot_log_on_at_this2"));
			}
		}

	}

	/**
	 * Runs in a new transaction that is committed on its own, apart from the caller's.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public int checkLogin(SysUserProfile sysUserProfile) throws ServerArchipelException {
		try {
			return pdPeakUsers.checkLogin(sysUserProfile.isSingleTaskSysUser());
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		}
		// If ExceptionHandlerServer.handle returns instead of throwing, the result is CANNOT_LOG,
		// so a failed check refuses the login.
		return CANNOT_LOG;
	}

	public void updateTotalPeakUsers() throws ServerArchipelException {
		// Cleans up sessions before the count; peak totals are updated only when licensing is not
		// cumulative.
		serverSessionMgr.cleanUpSessions();
		if (!ServerConfig.isLicenseCummulative()) {
			pdPeakUsers.updateTotalPeakUsers();
		}
	}

	/**
	 * Looks up the plant ID by code; an unknown code becomes ERR_LOGIN_002.
	 */
	public long validatePlant(DTOMobileDeviceInfo mobileDeviceInfo) throws ServerArchipelException, WebServicesException {
		long plantId = -1;
		try {
			plantId = HelperService.getIDByCode("PLANT", "CODE", "PLANT_ID", mobileDeviceInfo.getPlantCode());
		} catch (ExhaustedResultSetException exh) {
			throw new WebServicesException("ERR_LOGIN_002", exh);
		}
		return plantId;
	}

	public long validateBusinessUnit(String businessUnitCode) throws ServerArchipelException, WebServicesException {
		long buID = -1;
		try {
			// An unknown business unit code also reports ERR_LOGIN_002.
			buID = HelperService.getIDByCode("BUSINESSUNIT", "CODE", "BUSINESSUNIT_ID", businessUnitCode);
		} catch (ExhaustedResultSetException exh) {
			throw new WebServicesException("ERR_LOGIN_002");
		}
		return buID;
	}

	/**
	 * Resolves the device by plant and code (ERR_LOGIN_003) and loads it. It then requires an
	 * employee in that plant assigned to the device (ERR_LOGIN_004); the employee ID is not kept.
	 */
	public MobileDevice validateMobileDevice(DTOMobileDeviceInfo mobileDeviceInfo, long plantId) throws ServerArchipelException, WebServicesException {
		long mobileDeviceID = -1;
		try {
			mobileDeviceID = HelperService.getIDByCode("MOBILEDEVICE", "MOBILEDEVICE_ID", "PLANT_ID", plantId, "CODE",
			        mobileDeviceInfo.getMobileDeviceCode());
		} catch (ExhaustedResultSetException exh) {
			throw new WebServicesException("ERR_LOGIN_003", exh);
		}

		MobileDevice mobileDevice = new MobileDevice(mobileDeviceID);

		pdMobileDevice.loadInfo(mobileDevice);
		try {
			HelperService.getIDByCode("EMPLOYEE", "EMPLOYEE_ID", "PLANT_ID", plantId, "MOBILEDEVICE_ID", mobileDeviceID);
		} catch (ExhaustedResultSetException exh) {
			throw new WebServicesException("ERR_LOGIN_004", exh);
		}

		return mobileDevice;
	}

	public void setBuAndPlantData(DTOMobileDeviceInfo mobileDeviceInfo, Session session, long plantId, MobileDevice mobileDevice, long bussinessUnitID) throws ServerArchipelException {
		// Leaves a session that already has a business unit untouched.
		if (session.toUserSession().getBusinessUnit() == null) {


			// Loads the device's business unit details first, so the fallback branch can assign
			// that loaded object.
			if (mobileDevice != null && mobileDevice.getBusinessUnit() != null) {
				pdBusinessUnit.loadInfo(mobileDevice.getBusinessUnit());
			}

			// ECA uses the explicitly validated business unit ID, and BPA uses the business unit
			// code when one is given.
			if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.ECA.getCode())) {

				BusinessUnit bu = new BusinessUnit(bussinessUnitID);
				pdBusinessUnit.loadInfo(bu);
				session.setBusinessUnit(bu);
			}

			else if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.BPA.getCode()) && !ABSStringUtils.isEmpty(mobileDeviceInfo.getBuCode())) {
				session.setBusinessUnit(pdBusinessUnit.getBusinessUnitByCode(mobileDeviceInfo.getBuCode()));
			} else {
				// Otherwise uses the device's business unit, or the plant's first one. The plant
				// code from the request is then written onto that unit's plant.
				session.setBusinessUnit(
				        mobileDevice != null && mobileDevice.getBusinessUnit() != null ? mobileDevice.getBusinessUnit() : pdBusinessUnit.getFirstBusinessUnitOfPlant(plantId));
				session.getCurrentBusinessUnit().getPlant().setCode(mobileDeviceInfo.getPlantCode());
			}

		}
	}

	/**
	 * Fallback for sessions without a business unit: the first plant's first business unit, with
	 * that plant's code copied onto it.
	 */
	public void setBuAndPlantDataForSession(Session session) throws ServerArchipelException {
		if (session.toUserSession().getBusinessUnit() == null) {
			Plant plant = pdPlant.getFirstPlant();
			session.setBusinessUnit(pdBusinessUnit.getFirstBusinessUnitOfPlant(plant.getID()));
			session.getCurrentBusinessUnit().getPlant().setCode(plant.getCode());
		}
	}

	/**
	 * Two-argument variant: RA with a device gives its description, and PA, BPA and TLA give the
	 * UUID. ECA and any other code give the empty string; mobileDeviceInfo must not be null.
	 */
	public String getStationName(DTOMobileDeviceInfo mobileDeviceInfo, MobileDevice mobileDevice) {
		String stationName = "";
		if (mobileDevice != null && mobileDeviceInfo.getAppCode().equals(MobileAppCode.RA.getCode())) {
			stationName = mobileDevice.getDescription();
		} else if (mobileDeviceInfo.getAppCode().equals(MobileAppCode.PA.getCode()) || mobileDeviceInfo.getAppCode().equals(MobileAppCode.BPA.getCode())
		        || mobileDeviceInfo.getAppCode().equals(MobileAppCode.TLA.getCode())) {
			stationName = mobileDeviceInfo.getUuid();
		}
		return stationName;
	}

}
