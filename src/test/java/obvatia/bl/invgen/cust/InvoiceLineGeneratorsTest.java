/*
 * Checks the invoice lines made by the customer invoice run. Each test seeds its own customer
 * through InvoiceTestData at a distinct base ID and adds the rows the generator under test reads.
 * run makes the whole invoice for START to END and returns its header, or null where the tests
 * expect no invoice. generate instead builds a new invoice, lets a Before callback change it and
 * calls one generator's doGenerateDirectLines on it. lines reads the stored lines back as
 * "type/subtype/quantity/amount" strings for exact comparison, and settings are switched on with
 * try-with-resources so they close at the end of the block.
 */
package obvatia.bl.invgen.cust;

import static obvatia.bl.invgen.InvoiceTestData.END;
import static obvatia.bl.invgen.InvoiceTestData.START;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import obvatia.ServerTestBase;
import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceTestData;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator;
import obvatia.bl.invgen.line.InvoiceLineMerchandiseBuyoutCharge_Garments;
import obvatia.bl.invgen.line.InvoiceLineReplace;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.exceptions.ServerArchipelException;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The lines of an invoice run (the desktop client's: the run's bean in a server session) made
 * from the rows each generator charges, and the rules they rest on. Module-gated generators show
 * their gate in the run and are then called behind it on the run's data.
 */
class InvoiceLineGeneratorsTest extends ServerTestBase {

	/**
	 * Falls inside the invoice period (2026-03-02 to 2026-03-08), so notes and histories dated on
	 * it are picked up.
	 */
	private static final Date MID = Date.valueOf("2026-03-04");

	@Test
	void replacementsAndAutoReplacementsOfTheDeliveryNotesAreCharged() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// Linen billed by method 2, with a replacement price of 12.50.
		InvoiceTestData data = InvoiceTestData.customer(jdbc, 82000, 1, 2);
		jdbc.update("update PRODUCTLISTPERCUSTOMER set SRCMETHOD = 1 where PRODUCTLISTPERCUSTOMER_ID = 82000");
		data.deliveryNote(jdbc, 82001, MID, 2, 1);

		run(data.customer);

		// Two replaced at 12.50 give 25.0 on line type 7, and one auto-replaced gives 12.5 on line
		// type 8.
		assertEquals("7/0/2.0/25.0, 8/0/1.0/12.5", lines(data.customer));
	}

	@Test
	void systematicReplacementsChargeTheirPercentageOfTheDeliveredQuantity() throws Exception {
		JdbcTemplate jdbc = jdbc();
		InvoiceTestData data = InvoiceTestData.customer(jdbc, 82050, 1, 2);
		jdbc.update("update PRODUCTLISTPERCUSTOMER set SRCMETHOD = 5, SRCPERCDELIVEREDQTY = 15 where PRODUCTLISTPERCUSTOMER_ID = 82050");
		// Each note delivers 10, fixed by the helper, with no replacements, so only the percentage
		// rule charges.
		data.deliveryNote(jdbc, 82051, MID, 0, 0);
		data.deliveryNote(jdbc, 82052, MID, 0, 0);

		run(data.customer);

		// 15% of the 20 delivered at the replacement price
		assertEquals("8/0/3.0/37.5", lines(data.customer));
	}

	@Test
	void usReplacementsGoWithARentOrWashLineOfTheContractLine() throws Exception {
		JdbcTemplate jdbc = jdbc();
		InvoiceTestData data = InvoiceTestData.customer(jdbc, 82100, 1, 2);
		data.deliveryNote(jdbc, 82101, MID, 2, 0);
		try (AutoCloseable us = setting("DELIVERYDAYS_US", 'B', "Y")) {
			// no rent or wash line: the replacement is ignored
			assertNull(run(data.customer));

			// The callback first puts a product line for the contract line into the header, with
			// the run's invoice line type fetched by get(1), so the replace generator finds the
			// rent or wash line it needs.
			InvoiceHeader invoice = generate(data.customer, InvoiceLineReplace.class, (generator, header) -> {
				InvoiceLineProduct rent = new InvoiceLineProduct();
				rent.setInvoiceLineType(generator.getInvoiceEntities().getInvoiceLineTypes().get(1));
				rent.setProductListPerCustomer(new ProductListPerCustomer(data.plpc));
				header.getInvoiceLines().add(rent);
			});
			// Index 1, because index 0 is the line the callback added; 2 replaced × 12.50 = 25.0.
			InvoiceLine replace = (InvoiceLine) invoice.getInvoiceLines().get(1);
			assertEquals(7, replace.getInvoiceLineType().getType());
			assertEquals(2.0, replace.getBilledQty());
			assertEquals(25.0, replace.getAmount());
		}
	}

	@Test
	void lossOfEndedWearerInventoriesIsChargedOnceWithTheRentTakenOff() throws Exception {
		JdbcTemplate jdbc = jdbc();
		InvoiceTestData data = InvoiceTestData.customer(jdbc, 82200, 2, 1);
		// A rent price of 1.50 on the contract line, which the loss charge takes off again.
		jdbc.update("insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (82200, 82200, 1.5, "
				+ "DATE '2026-01-01')");
		// The inventory ends on MID with 2 garments still in circulation: the loss to charge.
		data.wearerInventory(jdbc, 82201, MID, 2);
		data.outOfCirculation(jdbc, 82202, MID, 20);
		try (AutoCloseable us = setting("DELIVERYDAYS_US", 'B', "Y")) {
			// Expected: loss 2 × 12.50 = 25.0 (type 9, subtype 34), rent 2 × 1.50 taken off as
			// -3.0 (type 1, subtype 49), and the residual value 20 (type 10).
			run(data.customer);
			// the loss at the replacement price, the rent of the lost garments taken off; the
			// residual values (directly, in the US)
			assertEquals("9/34/2.0/25.0, 1/49/-2.0/-3.0, 10/0/1.0/20.0", lines(data.customer));
			// The run zeroes the inventory's circulation count, which is why the second run below
			// finds nothing to charge.
			assertEquals(Integer.valueOf(0), jdbc.queryForObject("select CIRCINVENTORY from WEARERINVENTORY where WEARERINVENTORY_ID = 82201", Integer.class));

			assertNull(run(data.customer));
		}
	}

	@Test
	void merchandiseBuyOutIsAModuleAndChargesTheGarmentsBoughtOut() throws Exception {
		JdbcTemplate jdbc = jdbc();
		InvoiceTestData data = InvoiceTestData.customer(jdbc, 82300, 2, 1);
		jdbc.update("update PRODUCTLISTPERCUSTOMER set ALLOWRETURNTOSTOCK = 4 where PRODUCTLISTPERCUSTOMER_ID = 82300");
		jdbc.update("insert into CUSTOMEREXTRAINFO (CUSTOMER_ID, MERCHANDISEBUYOUTCHARGE) values (82300, 'Y')");
		// An active inventory (no end date) of 3 garments, with one buy-out record on MID.
		data.wearerInventory(jdbc, 82301, null, 3);
		jdbc.update("insert into NONUNIQUEITEMMBYO (NONUNIQUEITEMMBYO_ID, CUSTOMER_ID, WEARERINVENTORY_ID, MBYODATE) values (82301, 82300, 82301, ?)", MID);

		// no licence: the run makes no buy-out line
		assertNull(run(data.customer));

		// Called through generate, the generator runs although neither the setting nor the module
		// is on, as the callback confirms; it charges one garment at 12.50 on type 9, subtype 31.
		InvoiceHeader invoice = generate(data.customer, InvoiceLineMerchandiseBuyoutCharge_Garments.class, (generator, header) -> {
			assertFalse(generator.getSettingOrModule().isModuleMERCHANDISEBUYOUTCHARGE());
			assertFalse(generator.hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE));
		});
		InvoiceLineProduct buyOut = (InvoiceLineProduct) invoice.getInvoiceLines().get(0);
		assertEquals(9, buyOut.getInvoiceLineType().getType());
		assertEquals(31, buyOut.getInvoiceLineSubType());
		assertEquals(1.0, buyOut.getBilledQty());
		assertEquals(12.5, buyOut.getAmount());
		// The line names the inventory's wearer employment, 82301.
		assertEquals(82301, buyOut.getWearerEmployment().getID());
	}

	@Test
	void preparationChargesAndEmblemsAreChargedAndMarkedInvoiced() throws Exception {
		JdbcTemplate jdbc = jdbc();
		InvoiceTestData data = InvoiceTestData.customer(jdbc, 82400, 2, 1);
		// The reason code allows preparation charges; at a price of 4 the 3 issued give 3 × 4 =
		// 12.0 on type 12, subtype 9.
		jdbc.update("insert into REASONCODE (REASONCODE_ID, CODE, ALLOWPREPCHARGES) values (82400, 'R82400', 'Y')");
		jdbc.update("insert into CUSTOMERPREPCHARGE (CUSTOMERPREPCHARGE_ID, CUSTOMER_ID, REASONCODE_ID, STARTDATE, PRICE) "
				+ "values (82400, 82400, 82400, DATE '2026-01-01', 4)");
		jdbc.update("insert into ISSUEHISTORY (ISSUEHISTORY_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, DISTRIBUTIONPOINT_ID, "
				+ "PROCESSBUSINESSUNIT_ID, REASONCODE_ID, ASSIGNDATE, QUANTITY, ISSUESTATUS) values (82400, 82400, 82400, 82400, 82400, 1, 82400, ?, 3, 0)",
				MID);
		// Price list type 7 carries the emblem price 1.25; the 2 emblems of type 3 give 2 × 1.25 =
		// 2.5 on subtype 10.
		jdbc.update("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, ACTIVE) values (82400, 'EMB82400', 7, 'Y')");
		jdbc.update("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRIORITY, DATEACTIVE, DATEINACTIVE) "
				+ "values (82400, 82400, 82400, 1, DATE '2025-01-01', DATE '2099-12-31')");
		jdbc.update("insert into GENERALEMBLEMPRICE (GENERALEMBLEMPRICE_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE, GENERALPRICELIST_ID) "
				+ "values (82400, 82400, 82400, 1.25, DATE '2026-01-01', 82400)");
		jdbc.update("insert into EMBLEMHISTORY (EMBLEMHISTORY_ID, CUSTOMER_ID, EMBLEMPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID, DISTRIBUTIONPOINT_ID, "
				+ "BUSINESSUNIT_ID, ISSUEDATE, EMBLEMTYPE, QUANTITY, STATUS) values (82400, 82400, 82400, 82400, 82400, 82400, 1, ?, 3, 2, 0)", MID);

		InvoiceHeader invoice = run(data.customer);

		assertEquals("12/9/3.0/12.0, 12/10/2.0/2.5", lines(data.customer));
		// Both sources are marked with the new invoice's ID, and the emblem history also keeps the
		// charge 1.25.
		assertEquals(Long.valueOf(invoice.getID()), jdbc.queryForObject("select INVOICEHEADER_ID from ISSUEHISTORY where ISSUEHISTORY_ID = 82400", Long.class));
		assertEquals(Double.valueOf(1.25), jdbc.queryForObject("select EMBLEMCHARGE from EMBLEMHISTORY where EMBLEMHISTORY_ID = 82400 and INVOICEHEADER_ID = ?",
				Double.class, invoice.getID()));
	}

	@Test
	void transportCostsOfDirectlyInvoicedSalesOrdersAreCharged() throws Exception {
		JdbcTemplate jdbc = jdbc();
		InvoiceTestData data = InvoiceTestData.customer(jdbc, 82500, 2, 1);
		// A directly invoiced, unblocked work order with 7.50 transport costs and a line of 2
		// filled at 30.
		jdbc.update("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DIRECTINVOICE, BLOCKEDFORINVOICING, "
				+ "TRANSPORTCOSTS, THEORETICALWEIGHT, DISCOUNTPERCENTAGE) values (82500, 82500, 82500, 82500, 'Y', 'N', 7.5, 3, 0)");
		jdbc.update("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_LINK_ID, QUANTITYORDERED, QUANTITYFILLED, SALESPRICE) "
				+ "values (82500, 82500, 82500, 2, 2, 30)");
		// The delivery note ties to the work order through SALESNOTE_ID and is dated MID.
		jdbc.update("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DELIVERYDATE, SALESNOTE_ID) values (82500, 82500, 82500, ?, 82500)",
				MID);

		run(data.customer);

		// Only the transport cost line is expected: type 16, subtype 2, quantity 0, amount 7.5.
		assertEquals("16/2/0.0/7.5", lines(data.customer));
		// the generator numbers its line itself: numbered once
		assertEquals(1, jdbc.queryForObject("select IL.LINENUMBER from INVOICELINE IL join INVOICEHEADER IH on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID "
				+ "where IH.DELTOCUSTOMER_LINK_ID = 82500", Integer.class));
	}

	@Test
	void turnoverGroupsAreGivenAndAnObligedOneMissingStopsTheRun() throws Exception {
		JdbcTemplate jdbc = jdbc();
		InvoiceTestData data = InvoiceTestData.customer(jdbc, 82600, 2, 1);
		// The residual value makes a type 10 line, whose line type InvoiceTestData links to
		// turnover group 910.
		data.outOfCirculation(jdbc, 82601, MID, 20);
		try (AutoCloseable obliged = setting("USETURNOVERGROUP", 'B', "Y")) {
			run(data.customer);
			assertEquals(Long.valueOf(910), jdbc.queryForObject("select IL.TURNOVERGROUP_ID from INVOICELINE IL join INVOICEHEADER IH on "
					+ "IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID where IH.DELTOCUSTOMER_LINK_ID = 82600", Long.class));

			// preparation charges (line type 12) have no turnover group: nothing is stored
			jdbc.update("insert into CUSTOMERPREPCHARGE (CUSTOMERPREPCHARGE_ID, CUSTOMER_ID, STARTDATE, PRICE) values (82600, 82600, DATE '2026-01-01', 4)");
			// A preparation charge and an issue with no reason code, plus a second residual value,
			// which shows that the failing run stores none of its lines.
			jdbc.update("insert into ISSUEHISTORY (ISSUEHISTORY_ID, CUSTOMER_ID, PRODUCT_ID, DISTRIBUTIONPOINT_ID, PROCESSBUSINESSUNIT_ID, ASSIGNDATE, "
					+ "QUANTITY, ISSUESTATUS) values (82601, 82600, 82600, 82600, 1, ?, 1, 0)", MID);
			data.outOfCirculation(jdbc, 82602, MID, 20);
			assertEquals("Turnover group not defined for invoice line type PREP/EMBLEM.",
					assertThrows(ServerArchipelException.class, () -> run(data.customer)).getMessage());
			// There is still only the first run's header, and the second residual value is left
			// uninvoiced, so the failed run kept nothing.
			assertEquals(Integer.valueOf(1), jdbc.queryForObject("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 82600", Integer.class));
			assertNull(jdbc.queryForObject("select INVOICEHEADER_ID from OUTOFCIRCULATIONHISTORY where OUTOFCIRCULATIONHISTORY_ID = 82602", Long.class));
		}
	}

	@Test
	void everyLineOfAProductGetsItsTurnoverGroupNotOnlyTheFirst() throws Exception {
		JdbcTemplate jdbc = jdbc();
		InvoiceTestData data = InvoiceTestData.customer(jdbc, 82700, 1, 2);
		jdbc.update("insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE) values (82700, 'TG82700')");
		// Replacements of the product book to turnover group 82700.
		jdbc.update("update PRODUCT set REPLACEMENTTURNOVERGROUP_ID = 82700 where PRODUCT_ID = 82700");
		// the product in a second size: a second contract line, replaced on the same note
		jdbc.update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (82701, 'L')");
		jdbc.update("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DATEACTIVE, DATEINACTIVE, BILLINGMETHOD, PROCESSBUSINESSUNIT_ID) values (82701, 82700, 82700, 82701, 82700, DATE '2025-01-01', "
				+ "DATE '2099-12-31', 2, 1)");
		jdbc.update("insert into CUSTOMERREPLACEMENTPRICE (CUSTOMERREPLACEMENTPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE) "
				+ "values (82701, 82700, 82700, 82701, 12.5, DATE '2026-01-01')");
		// The note's first line is size M with 2 replaced; the insert below adds size L with 1
		// replaced on the same note.
		data.deliveryNote(jdbc, 82701, MID, 2, 0);
		jdbc.update("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DELIVEREDAMOUNT, REPLACEMENTQTY, AUTOREPLACEMENTQTY) values (82702, 82701, 82700, 82701, 82700, 10, 1, 0)");

		try (AutoCloseable obliged = setting("USETURNOVERGROUP", 'B', "Y")) {
			run(data.customer);
		}

		// One replace line per contract line, 2 × 12.50 = 25.0 and 1 × 12.50 = 12.5, both on
		// turnover group 82700.
		assertEquals("7/0/2.0/25.0, 7/0/1.0/12.5", lines(data.customer));
		assertEquals(List.of(82700L, 82700L), jdbc.queryForList("select IL.TURNOVERGROUP_ID from INVOICELINE IL join INVOICEHEADER IH on "
				+ "IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID where IH.DELTOCUSTOMER_LINK_ID = 82700 order by IL.LINENUMBER", Long.class));
	}

	@Test
	void genericResidualValuesOfTwoProductsMakeALineEach() throws Exception {
		JdbcTemplate jdbc = jdbc();
		InvoiceTestData data = InvoiceTestData.customer(jdbc, 82800, 2, 1);
		jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, SHORTDESCRIPTION, TYPEOFMERCHANDISE, ACTIVE) values (82801, 'P82801', 'Product 82801', 2, 'Y')");
		data.outOfCirculation(jdbc, 82801, MID, 20);
		// Residual values of 20 and 8; the update moves the second to product 82801, so each
		// product forms its own type 10 line.
		data.outOfCirculation(jdbc, 82802, MID, 8);
		jdbc.update("update OUTOFCIRCULATIONHISTORY set PRODUCT_ID = 82801 where OUTOFCIRCULATIONHISTORY_ID = 82802");
		try (AutoCloseable us = setting("DELIVERYDAYS_US", 'B', "Y")) {
			run(data.customer);
		}

		// the product changes inside the loop: the first group's line is kept
		assertEquals("10/0/1.0/20.0, 10/0/1.0/8.0", lines(data.customer));
	}

	@Test
	void emblemsOfTypeFourAreChargedInThePeriodicalRun() throws Exception {
		JdbcTemplate jdbc = jdbc();
		// Emblem type 4, 2 at 1.25, gives 2.5 on subtype 10 in this run.
		InvoiceTestData data = InvoiceTestData.customer(jdbc, 82900, 2, 1);
		jdbc.update("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, PRICETYPE, ACTIVE) values (82900, 'EMB82900', 7, 'Y')");
		jdbc.update("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRIORITY, DATEACTIVE, DATEINACTIVE) "
				+ "values (82900, 82900, 82900, 1, DATE '2025-01-01', DATE '2099-12-31')");
		jdbc.update("insert into GENERALEMBLEMPRICE (GENERALEMBLEMPRICE_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE, GENERALPRICELIST_ID) "
				+ "values (82900, 82900, 82900, 1.25, DATE '2026-01-01', 82900)");
		jdbc.update("insert into EMBLEMHISTORY (EMBLEMHISTORY_ID, CUSTOMER_ID, EMBLEMPRODUCT_ID, PRODUCT_ID, SIZEDEFINITION_ID, DISTRIBUTIONPOINT_ID, "
				+ "BUSINESSUNIT_ID, ISSUEDATE, EMBLEMTYPE, QUANTITY, STATUS) values (82900, 82900, 82900, 82900, 82900, 82900, 1, ?, 4, 2, 0)", MID);

		run(data.customer);

		assertEquals("12/10/2.0/2.5", lines(data.customer));
	}

	// ------------------------------------------------------------------ helpers

	/** The invoice run of the customer for the period, as the desktop client starts it. */
	private static InvoiceHeader run(long customerID) throws Exception {
		// The whole run in a server session for the customer and period; the header comes back, or
		// null where the tests expect no invoice.
		return Main.getBean(ServerSessionMgr.class).callInServerSession(access -> Main.getBean(CustomerInvoiceGenerator.class)
				.generateInvoice(new Customer(customerID), START, END, END, null, null));
	}

	/** What a generator makes on the run's data (after what "before" did to the run and the new invoice). */
	private static InvoiceHeader generate(long customerID, Class<? extends AbstractInvoiceLineGenerator> generatorClass, Before before)
			throws Exception {
		return Main.getBean(ServerSessionMgr.class).callInServerSession(access -> {
			CustomerInvoiceGenerator run = Main.getBean(CustomerInvoiceGenerator.class);
			// The invoice is made with the same arguments run uses, so the generator sees the
			// run's data.
			InvoiceHeader invoice = run.newInvoice(new Customer(customerID), START, END, END, null, null);
			before.accept(run, invoice);
			AbstractInvoiceLineGenerator generator = Main.getBean(generatorClass);
			// init gives the generator the run and the invoice's customer before it makes its
			// lines.
			generator.init(run, invoice.getCustomer());
			generator.doGenerateDirectLines(invoice);
			return invoice;
		});
	}

	/**
	 * Unlike a BiConsumer, accept may declare ServerArchipelException.
	 */
	private interface Before {
		void accept(CustomerInvoiceGenerator run, InvoiceHeader invoice) throws ServerArchipelException;
	}

	/** The stored lines of the customer's invoices: "type/subtype/billed quantity/amount", by line number. */
	private String lines(long customerID) {
		// Ordered by header, then line number, so the lines of several invoices of the customer
		// come out in a stable order.
		List<Map<String, Object>> rows = jdbc().queryForList("select LT.TYPE, IL.INVOICELINESUBTYPE, IL.BILLEDQTY, IL.AMOUNT from INVOICELINE IL "
				+ "join INVOICEHEADER IH on IH.INVOICEHEADER_ID = IL.INVOICEHEADER_ID join INVOICELINETYPE LT on LT.INVOICELINETYPE_ID = IL.INVOICELINETYPE_ID "
				+ "where IH.DELTOCUSTOMER_LINK_ID = ? order by IH.INVOICEHEADER_ID, IL.LINENUMBER", customerID);
		// Type and subtype print as integers and quantity and amount as doubles, so 2 prints as
		// 2.0 and -3 as -3.0.
		return rows.stream().map(row -> ((Number) row.get("TYPE")).intValue() + "/" + ((Number) row.get("INVOICELINESUBTYPE")).intValue() + "/"
				+ ((Number) row.get("BILLEDQTY")).doubleValue() + "/" + ((Number) row.get("AMOUNT")).doubleValue()).collect(Collectors.joining(", "));
	}
}
