package obvatia.dto.mua.response;

/**
 * The credentials a wearer logs in to the wearer app with.
 */
public class WearerCredentialsDTO {

	private String emailAddress;
	/**
	 * The password the wearer logs in with, returned together with the address.
	 */
	private String password;

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
