package obvatia.bl.session;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.MobileDevice;

/**
 * Session of a mobile app: the route assistant is known by its mobile device, the other apps by the
 * uuid of the installation.
 */
public class MobileUserSession extends UserSession {

	/**
	 * Each constructor sets only one of mobileDevice and uuid; the other stays null.
	 */
	private MobileDevice mobileDevice;
	private String uuid;

	public MobileUserSession(long objectID, SysUserProfile sysUserProfile, MobileDevice mobileDevice) {
		super(objectID, sysUserProfile);
		this.mobileDevice = mobileDevice;
	}

	public MobileUserSession(long objectID, SysUserProfile sysUserProfile, String uuid) {
		super(objectID, sysUserProfile);
		this.uuid = uuid;
	}

	public MobileDevice getMobileDevice() {
		return mobileDevice;
	}

	public String getUuid() {
		return uuid;
	}
}
