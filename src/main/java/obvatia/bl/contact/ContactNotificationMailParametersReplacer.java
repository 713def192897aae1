/*
 * Turns a mail subject or body template into the final text for one contact by plain string
 * replacement. The notification mail code calls it once for the subject and once for the body.
 * Every occurrence of a placeholder is replaced, not only the first, and text without placeholders
 * comes back unchanged.
 */
package obvatia.bl.contact;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.Contact;
import obvatia.spring.IABSInjectable;
import obvatia.util.ABSDateUtils;

import java.sql.Timestamp;

import org.springframework.stereotype.Service;

/**
 * Fills the parameters of a contact notification mail's subject and body with the contact's
 * values: {CALLNUMBER}, {TITLE}, {CUSTOMERNUMBER}, {CUSTOMERNAME}, {CATEGORY}, {STATUS},
 * {PRIORITY}, {NEWDATE}, {FOLLOWUPDATE}, {FOLLOWUPUSER}, {CREATEDBY}, {CONTACTNOTES} and
 * {FOLLOWUPNOTES}. A value the contact does not have becomes empty.
 */
@Service
public class ContactNotificationMailParametersReplacer implements MethodObject, IABSInjectable {

	/**
	 * Null text returns null, so a setting without a subject or body passes through. The contact
	 * itself must not be null, since its call number is read first. For example, with call number
	 * 42 and no follow-up date, "Call {CALLNUMBER} due {FOLLOWUPDATE}" becomes "Call 42 due ".
	 */
	public String replaceForMailTextToLaundryEmployee(String text, Contact contact) {
		if (text == null) {
			return null;
		}
		// The replacements run in the order written, so a contact value that itself contains a
		// later placeholder is filled in as well. Status and priority go in as String.valueOf
		// renders them.
		return text.replace("{CALLNUMBER}", String.valueOf(contact.getCallNumber()))
				.replace("{TITLE}", value(contact.getTitle()))
				.replace("{CUSTOMERNUMBER}", contact.getCustomerLink() != null ? String.valueOf(contact.getCustomerLink().getCustomerNumber()) : "")
				.replace("{CUSTOMERNAME}", contact.getCustomerLink() != null ? value(contact.getCustomerLink().getName()) : "")
				.replace("{CATEGORY}", contact.getContactCategory() != null ? value(contact.getContactCategory().getCode()) : "")
				.replace("{STATUS}", String.valueOf(contact.getStatus()))
				.replace("{PRIORITY}", String.valueOf(contact.getPriority()))
				.replace("{NEWDATE}", date(contact.getNewDate()))
				.replace("{FOLLOWUPDATE}", date(contact.getFollowUpDate()))
				.replace("{FOLLOWUPUSER}", contact.getFollowUpByUser() != null ? value(contact.getFollowUpByUser().getName()) : "")
				.replace("{CREATEDBY}", value(contact.getCreatedByUserName()))
				.replace("{CONTACTNOTES}", value(contact.getContactNotes()))
				.replace("{FOLLOWUPNOTES}", value(contact.getFollowUpNotes()));
	}

	/**
	 * Maps a missing text to empty, so the word "null" never appears in the mail.
	 */
	private static String value(String value) {
		return value == null ? "" : value;
	}

	/**
	 * Uses the shared default date format from ABSDateUtils, and a missing date becomes empty.
	 */
	private static String date(Timestamp timestamp) {
		return timestamp == null ? "" : ABSDateUtils.getDefaultDateFormat().format(timestamp);
	}
}
