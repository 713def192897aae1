package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A user of the REST resources: an account the API gateway signs its callers in with.
 */
public class RestResourceUser extends PersistentObject {

	/**
	 * The name and password are stored and returned as the given text.
	 */
	private String userName;
	private String password;
	/**
	 * false until set, so a new user is inactive until setActive(true) is called.
	 */
	private boolean active;

	public RestResourceUser() {
	}

	public RestResourceUser(long id) {
		super(id);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
