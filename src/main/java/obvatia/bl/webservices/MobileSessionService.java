package obvatia.bl.webservices;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.bl.session.SessionManagementService;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.proxy.MobileAppCode;
import obvatia.util.ABSStringUtils;

import java.util.concurrent.atomic.AtomicLong;

import org.springframework.stereotype.Service;

/**
 * Logs the users of the assistant apps in: the app's session is taken over (same device or
 * installation) or opened, in which case it has to pass the licensed users check. The app's later
 * calls run in that session.
 */
@Service
public class MobileSessionService extends GenericService {

	/** Unknown user, inactive user or wrong password. */
	public static final String ERR_WRONG_USER = "ERR_LOGIN_001";

	/**
	 * The number handed to each mobile session this process creates. It is shared by all apps and
	 * starts at 1 again after a restart.
	 */
	private static final AtomicLong SESSION_IDS = new AtomicLong();

	private PDSysUserProfile pdSysUserProfile;
	private ServerSessionMgr serverSessionMgr;

	/**
	 * The active system user with this user name and password.
	 */
	public SysUserProfile checkUser(String userName, String password) throws ServerArchipelException, WebServicesException {
		// An empty user name fails without a lookup. The stored password must equal the given one
		// exactly, so a user without a stored password can never log in.
		SysUserProfile sysUserProfile = ABSStringUtils.isEmpty(userName) ? null : pdSysUserProfile.getSysUserProfileByUsername(userName);
		if (sysUserProfile == null || !sysUserProfile.isActive() || sysUserProfile.getPassword() == null
				|| !sysUserProfile.getPassword().equals(password)) {
			throw new WebServicesException(ERR_WRONG_USER);
		}
		return sysUserProfile;
	}

	/**
	 * The session of the app for the user: plant (ERR_LOGIN_002), for the route assistant its mobile
	 * device and driver (ERR_LOGIN_003/004), for the exchange cart assistant (and the bulk packing
	 * assistant that names one) its business unit are checked first. A new session counts as a logged-in user (ERR_LOGIN_015 when no licence is left).
	 */
	public Session login(DTOMobileDeviceInfo mobileDeviceInfo, SysUserProfile sysUserProfile) throws ServerArchipelException, WebServicesException {
		SessionManagementService sessionManagementService = getBean(SessionManagementService.class);
		long plantID = sessionManagementService.validatePlant(mobileDeviceInfo);
		MobileDevice mobileDevice = null;
		// Only app RA's mobile device is validated; for other apps mobileDevice stays null in the
		// session calls below.
		if (MobileAppCode.RA.getCode().equals(mobileDeviceInfo.getAppCode())) {
			mobileDevice = sessionManagementService.validateMobileDevice(mobileDeviceInfo, plantID);
		}
		long businessUnitID = -1;
		// && binds before ||: ECA always checks its business unit, BPA only when it sent a code.
		// For every other case -1 is passed on.
		if (MobileAppCode.ECA.getCode().equals(mobileDeviceInfo.getAppCode())
				|| MobileAppCode.BPA.getCode().equals(mobileDeviceInfo.getAppCode()) && !ABSStringUtils.isEmpty(mobileDeviceInfo.getBuCode())) {
			businessUnitID = sessionManagementService.validateBusinessUnit(mobileDeviceInfo.getBuCode());
		}
		Session session = sessionManagementService.getExistingMobileSession(mobileDeviceInfo, sysUserProfile, mobileDevice);
		// Only a new session goes through the licence check; a taken-over session skips it.
		if (session == null) {
			try {
				sessionManagementService.checkLogin(getResourceBundle(), sysUserProfile, true);
			} catch (ServerArchipelException e) {
				throw e;
			} catch (Exception e) {
				throw new ServerArchipelException("The licensed users check failed: " + e.getMessage(), e);
			}
			session = sessionManagementService.createMobileSession(mobileDeviceInfo, sysUserProfile, mobileDevice, SESSION_IDS.incrementAndGet());
			if (session == null) {
				throw new ServerArchipelException("No session of app " + mobileDeviceInfo.getAppCode() + " can be opened.");
			}
			session.updateCurrentLanguage(sysUserProfile.getLanguage());
			serverSessionMgr.getAllSessions().add(session);
		}
		// Also runs for taken-over sessions, so plant and business unit follow the latest login.
		sessionManagementService.setBuAndPlantData(mobileDeviceInfo, session, plantID, mobileDevice, businessUnitID);
		session.updateTimer();
		return session;
	}

	/**
	 * Runs the call in the app's session (bound on top of the caller's).
	 */
	public <T> T callInSession(Session session, MobileCall<T> call) throws ServerArchipelException, WebServicesException {
		// The finally ends the nested session even when the call throws, so the caller's session
		// is bound again.
		ServerSessionMgr.startNestedSession(session);
		try {
			return call.call();
		} finally {
			ServerSessionMgr.endNestedSession();
		}
	}

	/**
	 * The work an app call does in its session.
	 */
	@FunctionalInterface
	public interface MobileCall<T> {
		T call() throws ServerArchipelException, WebServicesException;
	}
}
