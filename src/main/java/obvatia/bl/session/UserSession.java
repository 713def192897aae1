package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.plant.BusinessUnit;

/**
 * The session of a user logged in through a client or an app.
 */
public class UserSession extends Session {

	/**
	 * Workstation, address, port and conversion stay unset with this constructor.
	 */
	public UserSession(long objectID, SysUserProfile sysUserProfile) {
		super(objectID, sysUserProfile);
	}

	public UserSession(long objectID, SysUserProfile sysUserProfile, boolean conversion, Workstation workstation,
			String ipAddress, int portClient) {
		super(objectID, sysUserProfile);
		setConversion(conversion);
		setWorkstation(workstation);
		setIPAddress(ipAddress);
		setPortClient(portClient);
	}

	/**
	 * Copies the content of another session.
	 */
	UserSession(Session source) {
		// Only the fields listed here carry over, so a field added to Session needs a line here
		// too.
		super(source.getObjectID(), source.getSysUserProfile());
		setBusinessUnit(source.getCurrentBusinessUnit());
		updateCurrentLanguage(source.getCurrentLanguage());
		setWorkstation(source.getWorkstation());
		setCurrentPlantDepartmentID(source.getCurrentPlantDepartmentID());
		setType(source.getType());
		setConversion(source.isConversion());
		setIPAddress(source.getIPAddress());
		setPortClient(source.getPortClient());
		setCurrentBatchJob(source.getCurrentBatchJob());
	}

	/**
	 * The business unit chosen for this session, null until one is set.
	 */
	public BusinessUnit getBusinessUnit() {
		// The same value as getCurrentBusinessUnit.
		return getCurrentBusinessUnit();
	}

	@Override
	public UserSession toUserSession() {
		// Already a user session, so no copy is made.
		return this;
	}
}
