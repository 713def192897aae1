package obvatia.rest.gateway.dtos;

/**
 * The system user to add or modify, with the password to set.
 */
public class SystemUserRequestDTO extends SystemUserDTO {

	/**
	 * The password to set, held as the String received; the getter returns it unchanged.
	 */
	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
