/*
 * Checks the wearer app's authentication endpoints: login, reading the password rules, changing
 * the password and having a forgotten password replaced by mail. Each test calls wearer() to
 * create its own customer and wearer, with an e-mail address made unique by the customer sequence,
 * so no test sees another's rows. Settings are changed through setting() in try-with-resources, so
 * they are closed when the block ends. A GreenMail SMTP server on a dynamic port collects the
 * mail, and its port is written into MAILPORT so that the server sends there.
 */
package obvatia.rest.mua.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

import obvatia.ServerTestBase;
import obvatia.util.ABSCripto;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The wearer app (MUA): a wearer logs in with the e-mail address and wearer app password (as the
 * system user its customer names), reads the password rules, changes the password, and has a new
 * one mailed.
 */
class WearerAppAccessTest extends ServerTestBase {

	/**
	 * dynamicPort lets GreenMail choose a free SMTP port; the test reads that port from the
	 * extension and does not assume a fixed one.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("obvatia", "obvatia"));

	@Test
	void aWearerLogsInWithTheWearerAppPassword() {
		String email = wearer("login", "Start123");
		ResponseEntity<Map> login = loginMUA(email, "Start123");
		assertEquals(HttpStatus.OK, login.getStatusCode());
		// The token in the answer is checked only for being present.
		assertNotNull(login.getBody().get("authToken"));
		// the JWT is the one of the customer's system user
		assertEquals("admin", ((Map) login.getBody().get("systemUser")).get("userName"));
		// A wrong password and an unknown address both give 401, not an error code in the body.
		assertEquals(HttpStatus.UNAUTHORIZED, loginMUA(email, "Wrong123").getStatusCode());
		assertEquals(HttpStatus.UNAUTHORIZED, loginMUA("nobody@example.com", "Start123").getStatusCode());
	}

	@Test
	void aWearerChangesThePasswordWithinThePlantsRules() throws Exception {
		String email = wearer("change", "Start123");
		// Both settings hold only inside this block: passwords need at least 8 characters and must
		// meet the complexity rules.
		try (AutoCloseable length = setting("MINPASSWORDLENGTH", 'I', "8"); AutoCloseable complexity = setting("USEPASSWORDCOMPLEXITY", 'I', "1")) {
			Map rules = rest.postForObject("/authentication/getMUAPasswordComplexity", Map.of("emailAddress", email), Map.class);
			assertEquals("OK", rules.get("errorCode"));
			assertEquals(8, rules.get("minPasswordLength"));
			assertEquals(true, rules.get("usePasswordComplexity"));
			// An address that belongs to no wearer gives MUA001.
			assertEquals("MUA001", rest.postForObject("/authentication/getMUAPasswordComplexity", Map.of("emailAddress", "nobody@example.com"), Map.class)
					.get("errorCode"));

			// A wrong current password gives MUA002 before the new password is checked.
			assertEquals("MUA002", savePassword(email, "Wrong123", "Changed123"));
			// "Short1" has 6 characters, fewer than the 8 required; "nodigitsorcaps" is long
			// enough but fails complexity; both give MUA003.
			assertEquals("MUA003", savePassword(email, "Start123", "Short1"));
			assertEquals("MUA003", savePassword(email, "Start123", "nodigitsorcaps"));
			assertEquals("OK", savePassword(email, "Start123", "Changed123"));
			// After the change, only the new password logs in.
			assertEquals(HttpStatus.OK, loginMUA(email, "Changed123").getStatusCode());
			assertEquals(HttpStatus.UNAUTHORIZED, loginMUA(email, "Start123").getStatusCode());
		}
	}

	@Test
	void aForgottenPasswordIsReplacedAndMailedToTheWearer() throws Exception {
		String email = wearer("forgot", "Start123");
		// MAILPORT points at GreenMail only while the request runs.
		try (AutoCloseable port = setting("MAILPORT", 'I', String.valueOf(greenMail.getSmtp().getPort()))) {
			Map response = rest.postForObject("/authentication/forgotMUAPassword", Map.of("emailAddress", email), Map.class);
			assertEquals("OK", response.get("errorCode"));
		}
		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		assertEquals(email, mails[0].getAllRecipients()[0].toString());
		// The new password is the text after the last space of the trimmed first body part; if
		// there is no space, lastIndexOf gives -1 and the whole body is used.
		String body = ((String) ((MimeMultipart) mails[0].getContent()).getBodyPart(0).getContent()).trim();
		String newPassword = body.substring(body.lastIndexOf(' ') + 1);
		assertEquals(HttpStatus.OK, loginMUA(email, newPassword).getStatusCode());
		assertEquals(HttpStatus.UNAUTHORIZED, loginMUA(email, "Start123").getStatusCode());
		assertEquals("MUA001", rest.postForObject("/authentication/forgotMUAPassword", Map.of("emailAddress", "nobody@example.com"), Map.class)
				.get("errorCode"));
	}

	/**
	 * A wearer with this wearer app password, of a new customer of business unit BU1 whose wearers
	 * log in as the admin user; its e-mail address.
	 */
	private String wearer(String name, String password) {
		long customerID = jdbc().queryForObject("select SEQ_CUSTOMER.NEXTVAL from DUAL", Long.class);
		String email = name + customerID + "@example.com";
		jdbc().update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEFAULTBUSINESSUNIT_ID) values (?, ?, ?, 1)", customerID, customerID, name);
		// The password is stored in the form ABSCripto.encryptPassword returns, and login is then
		// tried with the plain text.
		jdbc().update("insert into WEARER (WEARER_ID, CUSTOMER_ID, FULLNAME, EMAILADDRESS, MUAPASSWORD) values (SEQ_WEARER.NEXTVAL, ?, ?, ?, ?)",
				customerID, name, email, ABSCripto.encryptPassword(password));
		// The customer's SYSTEMUSERNAME setting is given the value '1'.
		jdbc().update("insert into MUACUSTOMERSETTINGS (MUACUSTOMERSETTINGS_ID, MUASETTINGS_ID, CUSTOMER_ID, SETTINGVALUE) "
				+ "values (SEQ_MUACUSTOMERSETTINGS.NEXTVAL, (select MUASETTINGS_ID from MUASETTINGS where NAME = 'SYSTEMUSERNAME'), ?, '1')", customerID);
		return email;
	}

	private ResponseEntity<Map> loginMUA(String email, String password) {
		// Returns the whole response so that callers can check 200 against 401.
		return rest.postForEntity("/authentication/authenticateMUA", Map.of("username", email, "password", password, "application", "MUA"), Map.class);
	}

	private String savePassword(String email, String password, String newPassword) {
		// Only the errorCode of the answer is returned, "OK" on success.
		return (String) rest.postForObject("/authentication/saveNewMUAPassword",
				Map.of("emailAddress", email, "password", password, "newPassword", newPassword), Map.class).get("errorCode");
	}
}
