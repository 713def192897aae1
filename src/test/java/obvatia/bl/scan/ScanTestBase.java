package obvatia.bl.scan;

import obvatia.ServerTestBase;
import obvatia.bl.Main;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.plant.PDPlant;
import obvatia.exceptions.ServerArchipelException;

import org.junit.jupiter.api.BeforeEach;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The rows the scan job tests share, written once: customer 7700 (number 7700) with department,
 * delivery point and distribution point 7700, product COAT in size L, finishing method HANG
 * (all 7700), wearer 7700 (number 12) employed at the distribution point with dispenser GD7700
 * (interface 2) and inventory line 7700 (max 3, circulating 3), and workstation WS7700 with a label
 * printer. The desktop client runs the scan jobs in its session at a workstation: inWorkstation
 * runs the job so, in a transaction of its own.
 */
public abstract class ScanTestBase extends ServerTestBase {

	/**
	 * Primary key of nearly every fixture row: customer, department, wearer, employment, inventory
	 * line, product and workstation all use 7700.
	 */
	protected static final long ID = 7700;

	/**
	 * Static, so one flag serves every subclass in the JVM: the rows are written once, not before
	 * each test.
	 */
	private static boolean written;

	@FunctionalInterface
	protected interface Job<R> {
		R run() throws Exception;
	}

	@BeforeEach
	void fixture() {
		// Locked on the class so that test classes running at the same time never both write the
		// rows.
		synchronized (ScanTestBase.class) {
			if (written)
				return;
			JdbcTemplate jdbc = jdbc();
			jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, LANGUAGE_ID, DEFAULTBUSINESSUNIT_ID) values (?, ?, 'Clinic', 'Y', 1, 1)", ID, ID);
			jdbc.update("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER, DESCRIPTION, ACTIVE) values (?, ?, 1, 'Ward', 'Y')", ID, ID);
			jdbc.update("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE, DESCRIPTION, ACTIVE) values (?, ?, 'D7700', 'Gate', 'Y')", ID, ID);
			jdbc.update("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, DESCRIPTION, ACTIVE, DELIVERYPOINT_ID) "
					+ "values (?, ?, 1, 'Ward locker', 'Y', ?)", ID, ID, ID);
			jdbc.update("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID) values (?, 'G7700', 1)", ID);
			jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, SHORTDESCRIPTION, PRODUCTGROUP_ID, ACTIVE) values (?, 'COAT', 'Coat', ?, 'Y')", ID, ID);
			jdbc.update("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (?, 1, 'Lab coat')", ID);
			jdbc.update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (?, 'L')", ID);
			jdbc.update("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (?, 'HANG', 'Y')", ID);
			jdbc.update("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, CUSTOMEREMPLOYEENUMBER) values (?, ?, 12, 'Ann Lee', 'E12')", ID, ID);
			jdbc.update("insert into GARMENTDISPENSER (GARMENTDISPENSER_ID, CODE, PLANT_ID, CUSTOMER_ID, INTERFACEI) values (?, 'GD7700', 1, ?, 2)", ID, ID);
			jdbc.update("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID, GARMENTDISPENSER_ID) "
					+ "values (?, ?, 1, ?, ?)", ID, ID, ID, ID);
			jdbc.update("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
					+ "MAXINVENTORY, CIRCINVENTORY) values (?, ?, ?, ?, ?, 3, 3)", ID, ID, ID, ID, ID);
			jdbc.update("insert into WORKSTATION (WORKSTATION_ID, CODE, DESCRIPTION, PLANT_ID, BUSINESSUNIT_ID) values (?, 'WS7700', 'Scan table', 1, 1)", ID);
			jdbc.update("insert into PRINTERPERWORKSTATION (PRINTERPERWORKSTATION_ID, WORKSTATION_ID, PRINTERNAME, LABELPRINTER) values (?, ?, 'ZEBRA', 'Y')",
					ID, ID);
			// Set only after every insert succeeded. If an insert fails, the flag stays false and
			// the next test writes again.
			written = true;
		}
	}

	/** A garment of wearer 7700 (inventory line 7700) with the ID code, issued on 2026-11-02. */
	protected void garment(long id, String primaryID) {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into UNIQUEITEM (UNIQUEITEM_ID, BUSINESSUNIT_ID, PRIMARYID, IDCODESEQUENCENUMBER, POOLITEM, PRODUCT_ID, SIZEDEFINITION_ID, "
				+ "FINISHINGMETHOD_ID, RELATEDCUSTOMER_ID) values (?, 1, ?, 1, 0, ?, ?, ?, ?)", id, primaryID, ID, ID, ID, ID);
		jdbc.update("insert into UNIQUEITEMNONPOOL (UNIQUEITEM_ID, WEAREREMPLOYMENT_ID, WEARERINVENTORY_ID) values (?, ?, ?)", id, ID, ID);
		// The end-of-rent test counts its weeks from this last issue date.
		jdbc.update("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEM_ID, FIRSTISSUEDATE, LASTISSUEDATE) values (?, DATE '2026-11-02', DATE '2026-11-02')", id);
	}

	/** Links the flag (made when missing) to the automatic flag number, set by the event type. */
	protected void automaticFlag(long automaticFlagID, int eventType, long flagID) {
		JdbcTemplate jdbc = jdbc();
		// The where-not-exists inserts let tests share IDs. An AUTOMATICFLAG row that already
		// exists keeps its first event type and flag, even when a later call passes others.
		jdbc.update("insert into FLAG (FLAG_ID, CODE, FLAGTYPE) select ?, ?, 1 from DUAL where not exists (select 1 from FLAG where FLAG_ID = ?)",
				flagID, "F" + flagID, flagID);
		jdbc.update("insert into AUTOMATICFLAG (AUTOMATICFLAG_ID, EVENTTYPE, FLAG_ID) select ?, ?, ? from DUAL "
				+ "where not exists (select 1 from AUTOMATICFLAG where AUTOMATICFLAG_ID = ?)", automaticFlagID, eventType, flagID, automaticFlagID);
	}

	/** Runs the job as the desktop client at workstation WS7700 (plant P1, business unit BU1) does. */
	protected <R> R inWorkstation(Job<R> job) throws ServerArchipelException {
		return inWorkstation("WS7700", job);
	}

	protected <R> R inWorkstation(String workstationCode, Job<R> job) throws ServerArchipelException {
		ServerSessionMgr serverSessionMgr = Main.getBean(ServerSessionMgr.class);
		// Each call gets a new dummy session of the first plant, with the named workstation set on
		// it.
		return serverSessionMgr.callInServerSession(app -> {
			Plant plant = Main.getBean(PDPlant.class).getFirstPlant();
			Session session = serverSessionMgr.createDummySession(plant);
			// The workstation is found by its code. WS1 comes from the seed and has no label
			// printer.
			session.setWorkstation(Main.getBean(PDWorkstation.class).getWorkstationForResource(workstationCode));
			ServerSessionMgr.startNestedSession(session);
			// The nested session always ends, even when the job throws.
			try {
				return job.run();
			} catch (ServerArchipelException e) {
				// Passed through unchanged so that tests can assert its message. Other exceptions
				// are wrapped with their message kept.
				throw e;
			} catch (Exception e) {
				throw new ServerArchipelException(e.getMessage(), e);
			} finally {
				ServerSessionMgr.endNestedSession();
			}
		});
	}
}
