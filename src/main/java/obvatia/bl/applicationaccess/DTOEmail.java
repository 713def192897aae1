/*
 * Plain holder with one getter and setter per field and no logic of its own. Every field starts at
 * its Java default until it is set, so a new instance reads null strings, port 0, checkPassed
 * false and no mail sender.
 */
package obvatia.bl.applicationaccess;

import obvatia.mail.MailSender;

/**
 * The mail server settings of a plant and the recipient, checked before sending.
 */
public class DTOEmail {
	private String smtpServerName;
	private int mailPort;
	private String mailUserName;
	private String mailUserPass;
	/**
	 * Stored as given; nothing in this class ties the flag to mailPort or changes either one when
	 * the other is set.
	 */
	private boolean emailViaSecureSMTPs;
	/**
	 * The sender travels with the settings. This class only holds it and never calls it.
	 */
	private MailSender mailSender;
	private String mailTo;
	/**
	 * Nothing here computes this flag. It stays false until a caller records a result through
	 * setCheckPassed.
	 */
	private boolean checkPassed;

	public String getSmtpServerName() {
		return smtpServerName;
	}

	public void setSmtpServerName(String smtpServerName) {
		this.smtpServerName = smtpServerName;
	}

	public int getMailPort() {
		return mailPort;
	}

	public void setMailPort(int mailPort) {
		this.mailPort = mailPort;
	}

	public String getMailUserName() {
		return mailUserName;
	}

	public void setMailUserName(String mailUserName) {
		this.mailUserName = mailUserName;
	}

	public String getMailUserPass() {
		return mailUserPass;
	}

	public void setMailUserPass(String mailUserPass) {
		this.mailUserPass = mailUserPass;
	}

	public boolean isEmailViaSecureSMTPs() {
		return emailViaSecureSMTPs;
	}

	public void setEmailViaSecureSMTPs(boolean emailViaSecureSMTPs) {
		this.emailViaSecureSMTPs = emailViaSecureSMTPs;
	}

	public MailSender getMailSender() {
		return mailSender;
	}

	public void setMailSender(MailSender mailSender) {
		this.mailSender = mailSender;
	}

	public String getMailTo() {
		return mailTo;
	}

	public void setMailTo(String mailTo) {
		this.mailTo = mailTo;
	}

	public boolean isCheckPassed() {
		return checkPassed;
	}

	public void setCheckPassed(boolean checkPassed) {
		this.checkPassed = checkPassed;
	}
}
