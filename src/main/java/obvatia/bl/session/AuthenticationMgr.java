package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.spring.IABSInjectable;

import org.springframework.stereotype.Component;

/**
 * Builds the session of a user logging in.
 */
@Component
public class AuthenticationMgr implements IABSInjectable {

	/**
	 * A user session for the login at the workstation from the client's address and port, in the
	 * language of the user and the plant department of the workstation. The business unit is chosen
	 * afterwards.
	 */
	public Session createSessionForLogin(long sessionID, SysUserProfile sysUserProfile, boolean isConversion, Workstation ws,
			String ipAddress, int portClient) {
		UserSession session = new UserSession(sessionID, sysUserProfile, isConversion, ws, ipAddress, portClient);
		// A user without a language leaves the session language unset, because null is ignored.
		session.updateCurrentLanguage(sysUserProfile.getLanguage());
		// Without a workstation or its plant department, the plant department ID stays 0.
		if (ws != null && ws.getPlantDepartment() != null) {
			session.setCurrentPlantDepartmentID(ws.getPlantDepartment().getID());
		}
		return session;
	}
}
