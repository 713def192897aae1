/*
 * Checks the test e-mail that TestEmailService sends for plant 1, using a GreenMail SMTP server
 * that the class registers. Every test goes through sendTestMail. It points MAILPORT at
 * GreenMail's port and PDFEXPORTPATH at a JUnit temporary folder, runs the service in a server
 * session, and returns the callback that gathered the service's messages. The before-each step
 * adds the invoice e-mail setting, whose from-account the received mail must carry. Each test then
 * checks what GreenMail received, what lies in the folder, or what the callback reports.
 */
package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import obvatia.ServerTestBase;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.callback.CallbackObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

/**
 * The e-mail test of the system settings screen (desktop client: TestEmailService in a server
 * session) sends over plant P1's SMTP settings, here pointed at GreenMail.
 */
class TestEmailServiceTest extends ServerTestBase {

	/**
	 * The port is picked when the server starts, so sendTestMail reads it from GreenMail instead
	 * of using a fixed number.
	 */
	@RegisterExtension
	static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP.dynamicPort())
			.withConfiguration(GreenMailConfiguration.aConfig().withUser("obvatia", "obvatia"));

	/**
	 * JUnit gives each test a new empty folder, so a file written by one test cannot affect the
	 * size check of another.
	 */
	@TempDir
	Path pdfExportPath;

	@BeforeEach
	void invoiceEmailSettingOfPlantP1() {
		// This runs before every test, so the not-exists guard keeps key 30001 from being inserted
		// twice.
		jdbc().update("insert into EMAILSETTING (EMAILSETTING_ID, PLANT_ID, DOCUMENTTYPE, FROMACCOUNT) select 30001, 1, 1, 'invoices@laundry.test' from DUAL "
				+ "where not exists (select 1 from EMAILSETTING where EMAILSETTING_ID = 30001)");
	}

	private CallbackObject sendTestMail(int attachmentSizeMB) throws Exception {
		CallbackObject callback = new CallbackObject("TestEmail");
		// Both settings are closed when the try block ends, right after the session work, even if
		// that work throws.
		try (AutoCloseable port = setting("MAILPORT", 'I', String.valueOf(greenMail.getSmtp().getPort()));
				AutoCloseable folder = setting("PDFEXPORTPATH", 'S', pdfExportPath.toString())) {
			Main.getBean(ServerSessionMgr.class).runInServerSession(
					session -> Main.getBean(TestEmailService.class).sendTestMail(callback, new Plant(1), "tester@laundry.test", attachmentSizeMB));
		}
		return callback;
	}

	@Test
	void theTestMailIsSentWithoutAttachment() throws Exception {
		sendTestMail(0);

		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		assertEquals("tester@laundry.test", received[0].getAllRecipients()[0].toString());
		assertEquals("invoices@laundry.test", received[0].getFrom()[0].toString());
	}

	@Test
	void theTestMailCarriesARandomPdfOfTheGivenSize() throws Exception {
		sendTestMail(1);

		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		Multipart parts = (Multipart) received[0].getContent();
		// The attachment is the last body part, and its name carries the size asked for: 1 gives
		// 1MB_RandomFile.pdf.
		assertEquals("1MB_RandomFile.pdf", parts.getBodyPart(parts.getCount() - 1).getFileName());
		long size = pdfExportPath.resolve("1MB_RandomFile.pdf").toFile().length();
		// The check is a range, not an exact size: asking for 1 MB must give a file of more than
		// 1,000,000 and less than 1,200,000 bytes.
		assertTrue(size > 1_000_000 && size < 1_200_000, "size " + size);
	}

	@Test
	void withoutThePdfFolderNothingIsSentAndTheErrorIsReported() throws Exception {
		// Deleting the empty temporary folder leaves PDFEXPORTPATH naming a path that no longer
		// exists.
		pdfExportPath.toFile().delete();

		CallbackObject callback = sendTestMail(1);

		assertEquals(0, greenMail.getReceivedMessages().length);
		// The reported error must contain the folder path, and the full message list becomes the
		// failure text.
		assertTrue(callback.getMessages().stream().anyMatch(m -> m.contains(pdfExportPath.toString())), callback.getMessages().toString());
	}
}
