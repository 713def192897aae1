package obvatia.bl.applicationaccess;

/**
 * The login details of a system user: its ID, name and plain password.
 */
public class SystemUserDTO {
	/**
	 * 0 and null until set. The password is carried as plain text.
	 */
	private long id;
	private String userName;
	private String password;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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
}
