/*
 * Carries three strings for a password change: the wearer's e-mail address, the current password
 * and the new one. None of them is checked or trimmed in this class.
 */
package obvatia.dto.mua.request;

/**
 * A wearer's new password for the wearer app, with the current one.
 */
public class SaveNewPasswordRequestDTO {

	private String emailAddress;
	private String password;
	private String newPassword;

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

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
