package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;

/**
 * Session of a client registered for Firebase messages, known by its uuid.
 */
public class FirebaseSession extends UserSession {

	/**
	 * Fixed at construction; the Firebase client's session is found by this value.
	 */
	private final String uuid;

	public FirebaseSession(long objectID, SysUserProfile sysUserProfile, String uuid) {
		super(objectID, sysUserProfile);
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}
}
