package obvatia.bl.applicationaccess;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestBase;
import obvatia.bl.Main;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.applicationaccess.PDSysUserProfile;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The processes that bring outside data in: the tax areas of the invoice addresses from the tax
 * service (103, its stand-in) and the teleservice requests into contacts (172).
 */
class TaxAreaAndTeleserviceProcessesTest extends ServerTestBase {

	/**
	 * The address, its tax area row and the customer all share one id, and the address is the
	 * customer's invoice address.
	 */
	private void customerWithTaxArea(JdbcTemplate jdbc, long id, String zipCode, String taxAreaID, String manuallySet) {
		jdbc.update("insert into ADDRESS (ADDRESS_ID, STREET, ZIPCODE, CITY) values (?, 'Main street', ?, 'Town')", id, zipCode);
		// MANUALLYSET 'Y' marks a tax area set by hand, which the process must leave as it is.
		jdbc.update("insert into ADDRESSTAXAREAID (ADDRESS_ID, TAXAREAID, MANUALLYSET) values (?, ?, ?)", id, taxAreaID, manuallySet);
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, INVOICEADDRESS_ID, DEFAULTBUSINESSUNIT_ID) values (?, ?, 'Tax', 'Y', ?, 1)",
				id, id, id);
	}

	@Test
	void taxAreasAreTakenFromTheTaxServiceUnlessSetByHand() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// The answer for postal code 12345 is 123450000, and it replaces 999999999.
		customerWithTaxArea(jdbc, 10301, "12345", "999999999", "N");
		customerWithTaxArea(jdbc, 10302, "12345", "888888888", "Y");
		// no postal code: the service answers with a fault, the customer is logged as failed
		customerWithTaxArea(jdbc, 10303, null, "777777777", "N");

		// A customer that failed is logged, but the run still ends with 2.
		assertEquals(2, runProcess(103));

		// 10301 takes the answer, 10302 keeps its hand-set value and 10303 keeps its old value
		// after the fault.
		assertEquals("123450000,888888888,777777777", String.join(",", jdbc.queryForList("select TAXAREAID from ADDRESSTAXAREAID "
				+ "where ADDRESS_ID between 10301 and 10303 order by ADDRESS_ID", String.class)));
	}

	@Test
	void teleserviceImportStopsWhenActiveElsewhereAndFailsAtTheDatabaseLinkOnH2() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into TELESERVICESIMPORT (INCIDENT_ID, NOTE_ID, TASK_ID, SR_NUMBER, MARKET_CENTER, SUBJECT, PROCESSED) "
				+ "values (17201, 17201, 17201, '17201', 'BU1', 'Torn sheets', 0)");
		jdbc.update("insert into PLANT (PLANT_ID, CODE, NAME) values (17201, 'P172', 'Plant 172')");
		// An active process 172 on a second plant, P172, is what keeps the first run from
		// importing.
		jdbc.update("insert into PLANTPROCESS (PLANTPROCESS_ID, PLANT_ID, PROCESS_ID, ACTIVE, STATUS) values (17201, 17201, 172, 'Y', 0)");

		// also set up for plant P172: the import does not start
		assertEquals(2, runProcess(172));

		// alone: the import reads the teleservices database over @TELESRLINK, which H2 cannot
		jdbc.update("update PLANTPROCESS set ACTIVE = 'N' where PLANTPROCESS_ID = 17201");
		// The result is 3 because the run fails at the database link.
		assertEquals(3, runProcess(172));

		// After the failure the note is still unprocessed and no contact exists for it.
		assertEquals(0, jdbc.queryForObject("select PROCESSED from TELESERVICESIMPORT where NOTE_ID = 17201", Integer.class));
		assertEquals(0, jdbc.queryForObject("select count(*) from CONTACT where CALLNUMBER = 17201", Integer.class));
	}

	@Test
	void importedNotesBecomeAContactWithFollowUpsClosedWithItsTask() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// Notes 1 and 2 belong to incident 17202. The first becomes the contact, and the second
		// becomes its follow-up note, whose CLOSED task closes the contact.
		jdbc.update("insert into TELESERVICESIMPORT (INCIDENT_ID, NOTE_ID, TASK_ID, SR_NUMBER, MARKET_CENTER, SUBJECT, SR_NOTE_DETAILS1, TASK_STATUS, PROCESSED) "
				+ "values (17202, 1, 17202, '17202', 'BU1', 'Missing bags', 'Two bags short', 'OPEN', 0)");
		jdbc.update("insert into TELESERVICESIMPORT (INCIDENT_ID, NOTE_ID, TASK_ID, SR_NUMBER, MARKET_CENTER, SUBJECT, SR_NOTE_DETAILS1, TASK_STATUS, PROCESSED) "
				+ "values (17202, 2, 17203, '17202', 'BU1', 'Missing bags', 'Delivered on Friday', 'CLOSED', 0)");
		// Market center XX is not known, so this note must stay with PROCESSED 0.
		jdbc.update("insert into TELESERVICESIMPORT (INCIDENT_ID, NOTE_ID, TASK_ID, SR_NUMBER, MARKET_CENTER, PROCESSED) values (17204, 3, 17204, '17204', 'XX', 0)");

		// the second half of process 172, as it runs on the data the first half brings
		Main.getBean(ServerSessionMgr.class).runInServerSession(session -> Main.getBean(ContactTeleServicesProcessing.class)
				.processTeleserviceDataIntoContact(new ScheduledProcessLogFile("TeleserviceImportContact", "test", -1, 1),
						Main.getBean(PDSysUserProfile.class).getMinSystemUser()));

		// The title comes from SUBJECT and the contact notes from the first note's details. Status
		// 6 comes from the closed task.
		assertEquals("Missing bags,Two bags short,6,4", jdbc.queryForObject("select TITLE || ',' || CONTACTNOTES || ',' || STATUS || ',' || ORIGIN "
				+ "from CONTACT where CALLNUMBER = 17202", String.class));
		assertEquals("Delivered on Friday", jdbc.queryForObject("select F.NOTE from CONTACTFOLLOWUPNOTE F, CONTACT C "
				+ "where F.CONTACT_ID = C.CONTACT_ID and C.CALLNUMBER = 17202", String.class));
		// a note of an unknown market center stays to be processed
		assertEquals("1,1,0", String.join(",", jdbc.queryForList("select PROCESSED from TELESERVICESIMPORT where NOTE_ID in (1, 2, 3) order by NOTE_ID",
				String.class)));
	}
}
