package obvatia.rest.client.entities;

import obvatia.bl.applicationaccess.SysUserProfile;

/**
 * The system user that logged in, as the login answer hands it to a REST client.
 */
public class SystemUserResource extends PersistentResource<SysUserProfile> {

	/**
	 * Login name, kept apart from the inherited id and from the full name shown.
	 */
	private String userName;
	private String fullName;

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String pUserName) {
		this.userName = pUserName;
	}

	public String getFullName() {
		return this.fullName;
	}

	public void setFullName(String pFullName) {
		this.fullName = pFullName;
	}

}
