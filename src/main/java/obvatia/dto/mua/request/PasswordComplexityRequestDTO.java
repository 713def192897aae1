package obvatia.dto.mua.request;

/**
 * Asks which password rules hold for the wearer with this e-mail address.
 */
public class PasswordComplexityRequestDTO {

	/**
	 * Only the address is sent; the rules are asked per wearer.
	 */
	private String emailAddress;

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}
}
