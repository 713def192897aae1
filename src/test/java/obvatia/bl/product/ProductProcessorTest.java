/*
 * Drives the product conversion twice against rows it inserts: an old product 9271 and a new
 * product 9272, each in its own product group, one customer line on the old item, another
 * customer's line already on the new item, and a pending old-to-new mapping with status 1. The
 * first run, with no table listed for conversion, must only report the empty list and leave the
 * mapping pending. After PRODUCTLISTPERCUSTOMER is listed, the second run must move the customer
 * line to the new product, inactivate the old product, give the customer the new product group,
 * move the mapping off status 1 and end the process. Both runs are judged by the messages
 * collected in a CallbackObject.
 */
package obvatia.bl.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestBase;
import obvatia.bl.Main;
import obvatia.callback.CallbackObject;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The conversion of old products to new ones the desktop client runs through the ProductProcessor
 * bean: per pending item, every table of CONVERTPRODUCTTABLELIST.
 */
class ProductProcessorTest extends ServerTestBase {

	@Test
	void oldItemIsConvertedInTheListedTablesAndTheOldProductInactivated() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// Ids 9271 and 9272 each serve as both product and product group id, with codes CV9271 and
		// CV9272 built by string concatenation in the SQL.
		for (long id = 9271; id <= 9272; id++) {
			jdbc.update("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE, ACTIVITY_ID, ACTIVE) values (?, 'CV' || ?, 1, 'Y')", id, id);
			jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE, PRODUCTGROUP_ID) values (?, 'CV' || ?, 'Y', ?)", id, id, id);
		}
		jdbc.update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9271, 'S9271')");
		jdbc.update("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (9271, 'F9271', 'Y')");
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9271, 9271, 'Convert', 'Y')");
		jdbc.update("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "PROCESSBUSINESSUNIT_ID) values (9271, 9271, 9271, 9271, 9271, 1)");
		// another customer already has the new item: no clash with this customer's line
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9273, 9273, 'Has new', 'Y')");
		jdbc.update("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "PROCESSBUSINESSUNIT_ID) values (9273, 9273, 9272, 9271, 9271, 1)");
		// Status 1 marks the mapping as still to convert, and old and new share size 9271 and
		// finishing method 9271, so only the product changes.
		jdbc.update("insert into OLDITEMTONEWITEM (OLDITEMTONEWITEM_ID, OLDPRODUCT_ID, OLDSIZEDEFINITION_ID, OLDFINISHINGMETHOD_ID, NEWPRODUCT_ID, "
				+ "NEWSIZEDEFINITION_ID, NEWFINISHINGMETHOD_ID, STATUS) values (9271, 9271, 9271, 9271, 9272, 9271, 9271, 1)");

		// without tables to convert the run stops and the item stays to be converted
		CallbackObject empty = new CallbackObject("convert");
		// Each run goes through clientCall, the way a client would call the bean.
		clientCall(() -> Main.getBean(ProductProcessor.class).convertOldProductToNewProduct(empty));
		// The message list is passed as the failure text, so a failed check shows everything the
		// run reported.
		assertTrue(empty.getMessages().stream().anyMatch(m -> m.contains("CONVERTPRODUCTTABLELIST is empty")), empty.getMessages().toString());
		assertEquals(1, jdbc.queryForObject("select STATUS from OLDITEMTONEWITEM where OLDITEMTONEWITEM_ID = 9271", Integer.class));

		// Table type 3 and sequence number 1 list the single table to convert, and the row is
		// inserted only after the first run so that run sees an empty list.
		jdbc.update("insert into CONVERTPRODUCTTABLELIST (TABLENAME, TABLETYPE, SEQUENCENUMBER) values ('PRODUCTLISTPERCUSTOMER', 3, 1)");
		CallbackObject converted = new CallbackObject("convert");
		clientCall(() -> Main.getBean(ProductProcessor.class).convertOldProductToNewProduct(converted));

		assertTrue(converted.getMessages().stream().anyMatch(m -> m.endsWith("Table PRODUCTLISTPERCUSTOMER: 1 rows updated")),
				converted.getMessages().toString());
		// The check fails if either the duplicate-item message or the follow-up about reported
		// items appears.
		assertTrue(converted.getMessages().stream().noneMatch(m -> m.contains("already have the new item") || m.contains("for the reported")),
				converted.getMessages().toString());
		assertEquals(9272L, jdbc.queryForObject("select PRODUCT_ID from PRODUCTLISTPERCUSTOMER where PRODUCTLISTPERCUSTOMER_ID = 9271", Long.class));
		assertEquals("N", jdbc.queryForObject("select ACTIVE from PRODUCT where PRODUCT_ID = 9271", String.class));
		// the customer gets the product group of the new product
		assertEquals(1, jdbc.queryForObject("select count(*) from PRODUCTGROUPPERCUSTOMER where PRODUCTGROUP_ID = 9272 and CUSTOMER_ID = 9271", Integer.class));
		// Any status other than 1 is accepted, so the test does not fix which value marks a
		// converted mapping.
		assertTrue(jdbc.queryForObject("select STATUS from OLDITEMTONEWITEM where OLDITEMTONEWITEM_ID = 9271", Integer.class) != 1);
		assertTrue(converted.isProcessEnded());
	}
}
