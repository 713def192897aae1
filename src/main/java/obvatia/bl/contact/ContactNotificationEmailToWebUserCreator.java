package obvatia.bl.contact;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.applicationaccess.EmailSetting;
import obvatia.bl.customer.ContactPerson;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.PDContact;
import obvatia.dal.customer.PDContactPerson;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.util.ABSEmailUtil;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Service;

/**
 * The mail that tells the web user who made a contact on the web portal that the laundry changed
 * it: sent to the e-mail address of the web user's contact person of the customer, with the
 * e-mail setting of document type 39.
 */
@Service
public class ContactNotificationEmailToWebUserCreator implements MethodObject {

	/** E-mail setting document type of the contact updates mailed to web users. */
	private static final int DOCUMENTTYPE_CONTACT_UPDATE_TO_WEBUSER = 39;

	private PDContact pdContact;
	private PDContactPerson pdContactPerson;
	private ContactNotificationEmailValidator emailValidator;
	private ContactNotificationMailParametersReplacer emailParametersReplacer;

	/**
	 * Mails the web user about the contact; nothing when the contact was not made by a web user or
	 * the web user has no contact person with an address. A failed send is logged.
	 */
	public void createABSNotificationMailToWebUser(Contact contact) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("id", 1, Long.valueOf(contact.getID()), SelectionCriteria.AND);
		// The where 0=0 gives the criteria's AND condition on the contact ID a clause to join.
		Object webUserID = pdContact.selectOneColumnGeneric(Transaction.getConnection(), "select C.CREATEDBYWEBUSER_ID from CONTACT C where 0=0", sc);
		// A contact not made by a web user has no web user ID, which is not a Number, so no mail
		// is sent. Without a customer no contact person can be found.
		if (!(webUserID instanceof Number) || contact.getCustomerLink() == null) {
			return;
		}
		ContactPerson contactPerson = pdContactPerson.getContactPersonForWebContact(((Number) webUserID).longValue(), contact.getCustomerLink().getID());
		if (contactPerson == null || contactPerson.getEMail() == null || contactPerson.getEMail().isBlank()) {
			return;
		}
		// The settings are checked only after a recipient is found, so a contact without one never
		// fails on the mail settings.
		emailValidator.validateEmailSystemSettings();
		// Throws when neither the business unit nor its plant has a setting of this type, so
		// nothing is sent.
		EmailSetting emailSetting = emailValidator.getEmailSettingForCurrentBUAndDocumentType(DOCUMENTTYPE_CONTACT_UPDATE_TO_WEBUSER,
				contact.getBusinessUnit());

		ABSEmailUtil emailUtil = Main.getBean(ABSEmailUtil.class);
		MailSender mailSender = new MailSender();
		mailSender.setMailPort(getIntSettingValue("MAILPORT"));
		mailSender.setUserName(getStringSettingValue("MAILUSERNAME"));
		mailSender.setPassword(getStringSettingValue("MAILUSERPASSWORD"));
		mailSender.setSmtpServer(getStringSettingValue("SMTPSERVERNAME"));
		mailSender.setUseSTARTTLS(getBooleanSettingValue("EMAILVIASECURESMTPS"));
		// Any debug level but 0 turns mail debugging on.
		mailSender.setDebug(getIntSettingValue(getCurrentPlant(), "DEBUG_LEVEL") != 0);
		try {
			// The subject and body take the same parameters as the mails to laundry employees.
			mailSender.sendEmail(emailUtil.getEmailAddresses(contactPerson.getEMail()), emailUtil.getEmailAddresses(emailSetting.getToCC()),
					emailUtil.getEmailAddresses(emailSetting.getToBCC()), emailSetting.getFromAccount(),
					emailParametersReplacer.replaceForMailTextToLaundryEmployee(emailSetting.getSubject(), contact),
					emailParametersReplacer.replaceForMailTextToLaundryEmployee(emailSetting.getBody(), contact));
		} catch (SendEmailException e) {
			// The failure is only logged, so the caller does not get an exception for it.
			ExceptionHandlerServer.handleWithLogOnly(e, "The contact update mail to the web user could not be sent");
		}
	}
}
