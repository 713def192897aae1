/*
 * Checks the mails sent by IContactMgr. One goes to a web user when a contact they created is
 * stored with a change; the other goes to the laundry employee who follows up a contact. The
 * contact helper writes a customer, its link, a category and the contact. If plant 1 has no e-mail
 * setting for the document type yet, it also adds one whose subject and body carry placeholders
 * such as {CALLNUMBER} and {STATUS}. Every manager call goes through inServerSession, which points
 * MAILPORT at GreenMail only for that call. The tests then read what GreenMail received.
 */
package obvatia.bl.contact;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.mail.internet.MimeMessage;

import obvatia.ServerTestBase;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.Contact;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.exceptions.ServerArchipelException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.jdbc.core.JdbcTemplate;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The contact manager as the office (desktop client) calls it through IContactMgr in a server
 * session: storing a contact a web user made mails the web user, and the laundry employee who
 * follows a contact up is mailed on request; the mails go to GreenMail.
 */
class ContactMgrTest extends ServerTestBase {

	/**
	 * The SMTP port is picked when the server starts, so inServerSession reads it from GreenMail
	 * instead of using a fixed number.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("obvatia", "obvatia"));

	/** A contact of customer id (category id) in business unit BU1, and the e-mail setting of the document type for plant P1. */
	private void contact(JdbcTemplate jdbc, long id, int origin, String followUpBy, int documentType, String subject) {
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (?, ?, 'Contact customer', 1)", id, id);
		jdbc.update("insert into CUSTOMER_LINK (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (?, ?, 'Contact customer')", id, id);
		jdbc.update("insert into CONTACTCATEGORY (CONTACTCATEGORY_ID, CODE) values (?, 'COMPLAINT')", id);
		jdbc.update("insert into CONTACT (CONTACT_ID, CALLNUMBER, TITLE, ORIGIN, PRIORITY, STATUS, BUSINESSUNIT_ID, CUSTOMER_LINK_ID, CONTACTCATEGORY_ID, "
				+ "NEWDATE, CREATEDBYWEBUSER_ID, FOLLOWUPDATE, FOLLOWUPBYUSERNAME, CONTACTNOTES) "
				+ "values (?, ?, 'Torn towels', ?, 2, 1, 1, ?, ?, SYSTIMESTAMP, ?, TIMESTAMP '2026-12-31 00:00:00', ?, 'Three towels torn')",
				id, id, origin, id, id, id, followUpBy);
		// The guard keeps only the first setting per document type. In the follow-up test, contact
		// 40003 shares type 38 with 40002, so its empty subject is never stored and the earlier
		// subject is used.
		jdbc.update("insert into EMAILSETTING (EMAILSETTING_ID, PLANT_ID, DOCUMENTTYPE, FROMACCOUNT, TOCC, SUBJECT, BODY) "
				+ "select ?, 1, ?, 'contacts@laundry.test', null, ?, 'Status {STATUS}: {CONTACTNOTES}' from DUAL "
				+ "where not exists (select 1 from EMAILSETTING where PLANT_ID = 1 and DOCUMENTTYPE = ?)", id, documentType, subject, documentType);
	}

	/**
	 * MAILPORT points at GreenMail only while the work runs, and the setting is closed when the
	 * block ends, even if the work throws.
	 */
	private void inServerSession(ServerSessionMgr.ServerSessionRunnable work) throws Exception {
		try (AutoCloseable port = setting("MAILPORT", 'I', String.valueOf(greenMail.getSmtp().getPort()))) {
			Main.getBean(ServerSessionMgr.class).runInServerSession(work);
		}
	}

	@Test
	void storingAWebContactWithAChangeTheWebUserSeesMailsTheWebUser() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// CREATEDBYWEBUSER_ID ties the contact to web user 40001, and the contact person below
		// links that web user to the address that is mailed.
		contact(jdbc, 40001, 3, null, 39, "Your contact {CALLNUMBER} was updated");
		jdbc.update("insert into CUSTOMERINTERNETOPTIONS (CUSTOMER_ID, CONTACTSWEBPORTAL, AUTOMATICCONTACTUPDATES) values (40001, 'Y', 'Y')");
		jdbc.update("insert into CONTACTPERSON (CONTACTPERSON_ID, CUSTOMER_ID, CONTACTPERSONNUMBER, NAME, EMAIL, ACTIVE, WEBUSER_ID) "
				+ "values (40001, 40001, 1, 'Web user', 'webuser@customer.test', 'Y', 40001)");
		IContactMgr contactMgr = Main.getBean(IContactMgr.class);

		// unchanged: stored without a mail
		inServerSession(session -> contactMgr.storeContact(contactMgr.loadContactDetails(contactMgr.getContactInfoForId(40001))));
		// Storing the contact exactly as loaded changes nothing, so no mail is sent.
		assertEquals(0, greenMail.getReceivedMessages().length);

		inServerSession(session -> {
			Contact contact = contactMgr.loadContactDetails(contactMgr.getContactInfoForId(40001));
			// Changing the status from 1 to 3 is the change that must trigger the mail.
			contact.setStatus(3);
			contactMgr.storeContact(contact);
		});

		assertEquals(3, jdbc.queryForObject("select STATUS from CONTACT where CONTACT_ID = 40001", Integer.class));
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("webuser@customer.test", received[0].getAllRecipients()[0].toString());
		// {CALLNUMBER} in the subject is filled with 40001.
		assertEquals("Your contact 40001 was updated", received[0].getSubject());
	}

	@Test
	void theLaundryEmployeeFollowingAContactUpIsMailed() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// The clerk's system user points at employee 40002, and that employee's EMAIL is where the
		// mail goes.
		jdbc.update("insert into EMPLOYEE (EMPLOYEE_ID, EMPLOYEENUMBER, NAME, PLANT_ID, EMAIL) values (40002, 40002, 'Clerk', 1, 'clerk@laundry.test')");
		jdbc.update("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, FULLNAME, ACTIVE, LANGUAGE_ID, EMPLOYEE_ID) values (40002, 'clerk40002', 'Clerk', 'Y', 1, 40002)");
		// This system user has no EMPLOYEE_ID, so there is no address to mail it at.
		jdbc.update("insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, FULLNAME, ACTIVE, LANGUAGE_ID) values (40003, 'driver40003', 'Driver', 'Y', 1)");
		contact(jdbc, 40002, 1, "clerk40002", 38, "Contact {CALLNUMBER} for {FOLLOWUPUSER}");
		contact(jdbc, 40003, 1, "driver40003", 38, "");
		IContactMgr contactMgr = Main.getBean(IContactMgr.class);

		// Only contact 40002, followed up by clerk40002, is mailed here.
		inServerSession(session -> contactMgr.sendNotificationToLaundryEmployeeAfterDetailsLoad(contactMgr.getContactInfoForId(40002)));

		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("clerk@laundry.test", received[0].getAllRecipients()[0].toString());
		// {FOLLOWUPUSER} is filled with the user name clerk40002, not the employee name.
		assertEquals("Contact 40002 for clerk40002", received[0].getSubject());
		// The body placeholders take status 1 and the notes from the contact row.
		assertTrue(GreenMailUtil.getBody(received[0]).contains("Status 1: Three towels torn"));

		// a follow-up user without an employee cannot be mailed
		ServerArchipelException noEmployee = assertThrows(ServerArchipelException.class,
				() -> inServerSession(session -> contactMgr.sendNotificationToLaundryEmployeeAfterDetailsLoad(contactMgr.getContactInfoForId(40003))));
		// Mailing driver40003 throws an exception whose message names that user.
		assertTrue(noEmployee.getMessage().contains("driver40003"), noEmployee.getMessage());
	}
}
