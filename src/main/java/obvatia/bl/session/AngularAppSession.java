package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;

/**
 * Session of the web client, known by its uuid.
 */
public class AngularAppSession extends UserSession {

	/**
	 * Fixed at construction; the web client's session is found by this value.
	 */
	private final String uuid;

	public AngularAppSession(long objectID, SysUserProfile sysUserProfile, String uuid) {
		super(objectID, sysUserProfile);
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}
}
