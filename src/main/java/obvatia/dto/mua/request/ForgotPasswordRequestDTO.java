package obvatia.dto.mua.request;

/**
 * A wearer who forgot the password of the wearer app, known by e-mail address.
 */
public class ForgotPasswordRequestDTO {

	/**
	 * The only field, so the address alone names the wearer.
	 */
	private String emailAddress;

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
}
