/*
 * Tests the ERP customer import by calling PDErp_I_Customer.getAbsObjectForErpObject inside
 * clientCall with a transfer ID equal to the TRANSFER_ID of a staging row inserted just before.
 * Each test first writes the reference rows it needs over JDBC. It then collects the returned
 * PersistentObject in a list, because a lambda can only capture effectively final locals. Finally
 * it casts the object to CustomerAndCoverPage and checks its fields, reading some private ones
 * through ReflectionTestUtils.
 */
package obvatia.dal.erp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestBase;
import obvatia.bl.Main;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Address;
import obvatia.bl.customer.CustomerCoverPageInfo;
import obvatia.bl.erp.CustomerAndCoverPage;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * The ERP customer import: a row of ERP_I_CUSTOMER becomes the customer with its cover page, codes
 * turned into the IDs of existing records and addresses matched against ADDRESS.
 */
class ErpCustomerImportTest extends ServerTestBase {

	@Test
	void stagingRowBecomesTheCustomerWithItsCoverPage() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// These ADDRESS values match the staging row's MAILADDRESS, MAILADDRESS2, MAILZIPCODE,
		// MAILCITY and MAILSTATE, so the import is expected to load this row (ID 9291) rather than
		// build a new mail address.
		jdbc.update("insert into ADDRESS (ADDRESS_ID, STREET, STREET2, ZIPCODE, CITY, STATE) values (9291, 'Mill Lane 1', 'Unit B', '9291', 'Leeds', 'WY')");
		// The staging row's CURRENCYCODE 'E91' must resolve to this row, which is why the test
		// expects currency ID 9291.
		jdbc.update("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (9291, 'E91', 2)");
		// BILLTOCUSTOMERNUMBER equals CUSTOMERNUMBER (9291), so the customer bills itself. The
		// visit fields ('Dock Road 7', '9292', 'York') match no ADDRESS row.
		jdbc.update("insert into ERP_I_CUSTOMER (TRANSFER_ID, CUSTOMERNUMBER, CUSTOMERNAME, BILLTOCUSTOMERNUMBER, BUSINESSUNIT, ACTIVE, "
				+ "MAILADDRESS, MAILADDRESS2, MAILZIPCODE, MAILCITY, MAILSTATE, VISITADDRESS, VISITZIPCODE, VISITCITY, CURRENCYCODE, "
				+ "COVERPAGE_NAME, COVERPAGE_CITY) values (9291, 9291, 'Imported', 9291, 'BU1', 'Y', "
				+ "'Mill Lane 1', 'Unit B', '9291', 'Leeds', 'WY', 'Dock Road 7', '9292', 'York', 'E91', 'Head office', 'York')");

		List<PersistentObject> imported = new ArrayList<>();
		clientCall(() -> imported.add(Main.getBean(PDErp_I_Customer.class).getAbsObjectForErpObject(9291)));
		CustomerAndCoverPage customer = (CustomerAndCoverPage) imported.get(0);

		assertEquals(9291, customer.getNumber());
		// The business unit code 'BU1' is expected to resolve to the existing business unit with
		// ID 1.
		assertEquals(1, customer.getDefaultBU().getID());
		assertEquals(9291, customer.getCurrency().getID());
		// its own debtor: no debtor apart, but its billing info
		assertNull(customer.getDebtor());
		assertNotNull(customer.getCustomerBillingInfo());
		// the mail address exists: that one, loaded; the visit address is new
		Address mail = (Address) ReflectionTestUtils.getField(customer, "mailAddress");
		assertEquals(9291, mail.getID());
		assertEquals("Leeds", mail.getCity());
		// The visit address matched no stored address, so it comes back as a new object whose ID
		// is zero or less.
		assertTrue(customer.getVisitAddress().getID() <= 0);
		assertEquals("Dock Road 7", customer.getVisitAddress().getStreet());
		assertEquals(1, customer.getUseMasterAccount());
		assertEquals(true, ReflectionTestUtils.getField(customer, "useCoverPage"));
		// The cover page name comes from COVERPAGE_NAME 'Head office' of the staging row.
		assertEquals("Head office", ((CustomerCoverPageInfo) ReflectionTestUtils.getField(customer, "customerCoverPageInfo")).getName());
	}

	@Test
	void billedToAnotherCustomerTakesThatCustomerAsDebtor() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// Both customers must exist before the import, since the staging row only carries the
		// bill-to number 9294 and the import has to find that customer by number.
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9293, 9293, 'Branch', 'Y')");
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9294, 9294, 'Head office', 'Y')");
		// The staging row has no address, currency or cover page columns, because this test checks
		// only how the bill-to number is resolved.
		jdbc.update("insert into ERP_I_CUSTOMER (TRANSFER_ID, CUSTOMERNUMBER, CUSTOMERNAME, BILLTOCUSTOMERNUMBER, BUSINESSUNIT, ACTIVE) "
				+ "values (9293, 9293, 'Branch', 9294, 'BU1', 'Y')");

		List<PersistentObject> imported = new ArrayList<>();
		clientCall(() -> imported.add(Main.getBean(PDErp_I_Customer.class).getAbsObjectForErpObject(9293)));
		CustomerAndCoverPage customer = (CustomerAndCoverPage) imported.get(0);

		// the bill-to customer is the debtor, and the customer has no billing info of its own
		assertEquals(9294, customer.getDebtor().getID());
		// The matching ID, number and name together show that the debtor is the stored CUSTOMER
		// row 9294, loaded in full.
		assertEquals(9294, customer.getDebtor().getNumber());
		assertEquals("Head office", customer.getDebtor().getName());
		assertNull(customer.getCustomerBillingInfo());
	}
}
