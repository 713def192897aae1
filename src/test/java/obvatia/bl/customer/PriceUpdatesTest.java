/*
 * Tests price updates end to end against the database: each test inserts its own rows through
 * JdbcTemplate with IDs in the 9100s, runs PriceUpdates.updatePrices or updatePricePerChain inside
 * a client call, then reads the prices back ordered by start date. Existing prices start on
 * OLD_START and an update adds a row from NEW_START, so a raised price shows as a second list
 * element and a kept one as a single element. The updatePrices helpers cut the long argument list
 * down to the values a test varies and derive the matching switches from them. priceUpdate fetches
 * the bean again for each run.
 */
package obvatia.bl.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Date;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import obvatia.ServerTestBase;
import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ContextAbsLogProcessJobCreation;
import obvatia.bl.applicationaccess.LogProcessJob;
import obvatia.callback.CallbackObject;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ProxyCallbackProgressListener;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The price update the desktop client runs through the PriceUpdates bean in a server session:
 * general price lists and customer prices, test run or final, undo, and the list types a module
 * gates.
 */
class PriceUpdatesTest extends ServerTestBase {

	/**
	 * Every update passes NEW_START as its start date; prices dated after it, as in the rent and
	 * special charge tests, count as starting after the start date.
	 */
	private static final Date OLD_START = Date.valueOf("2025-01-01");
	private static final Date NEW_START = Date.valueOf("2026-01-01");

	/** Currency (2 decimals), product, size and finishing method, all with the given ID. */
	private void product(JdbcTemplate jdbc, long id) {
		// All four rows share one ID, so the list and price rows can use that single ID for
		// currency, product, size and finishing method; each CODE is a letter followed by the ID,
		// e.g. C9101.
		jdbc.update("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS) values (?, 'C' || ?, 2)", id, id);
		jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (?, 'PU' || ?, 'Y')", id, id);
		jdbc.update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (?, 'S' || ?)", id, id);
		jdbc.update("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (?, 'F' || ?, 'Y')", id, id);
	}

	/** A general price list (code PU<id>, price type 1) with a complete wash price of 10. */
	private void generalWashPrice(JdbcTemplate jdbc, long id, Long chainID) {
		// A null chainID leaves the list in no chain; the chain tests pass the ID of their chain.
		product(jdbc, id);
		jdbc.update("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, USAGE, CURRENCY_ID, CHAIN_ID, ACTIVE) "
				+ "values (?, 'PU' || ?, 'Wash', 1, 0, ?, ?, 'Y')", id, id, id, chainID);
		jdbc.update("insert into GENERALWASHPRICE (GENERALWASHPRICE_ID, GENERALPRICELIST_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "PRICETYPE, PRICE, STARTDATE) values (?, ?, ?, ?, ?, 1, 10, ?)", id, id, id, id, id, OLD_START);
	}

	/** A customer (number = id, business unit BU1) with one product list line. */
	private void customerLine(JdbcTemplate jdbc, long id, Long chainID) {
		product(jdbc, id);
		// The customer number equals the ID, so tests pass the ID as customerNumber;
		// CUSTOMERWASHPRICE and CUSTOMERRENTPRICE rows hang on the product list line through
		// PRODUCTLISTPERCUSTOMER_ID.
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DEFAULTBUSINESSUNIT_ID, CURRENCY_ID, CHAIN_ID) "
				+ "values (?, ?, 'Price customer', 'Y', 1, ?, ?)", id, id, id, chainID);
		jdbc.update("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DATEACTIVE) values (?, ?, ?, ?, ?, ?)", id, id, id, id, id, OLD_START);
	}

	/**
	 * Like Runnable but allowed to throw, so the lambdas can call updatePrices and getBean code
	 * that declares Exception.
	 */
	private interface Run {
		void run(PriceUpdates priceUpdates) throws Exception;
	}

	/** Runs the price update as the client does: a new PriceUpdates bean in a client call. */
	private void priceUpdate(Run run) throws Exception {
		clientCall(() -> run.run(Main.getBean(PriceUpdates.class)));
	}

	/** updatePrices with everything but the list, the customers or price lists, the change and the run mode. */
	private static void updatePrices(PriceUpdates priceUpdates, ProxyCallbackProgressListener proxyPL, long absLogProcessJobID,
			boolean general, int listType, String code, long customerNumber, double percentage, double fixedAmount, boolean canCommit)
			throws Exception {
		// Passes code as both ends of the price list range, so only that one list is selected, and
		// currency ID 0, which leaves the currency switch off.
		updatePrices(priceUpdates, proxyPL, absLogProcessJobID, general, listType, code, code, customerNumber, percentage, fixedAmount, 0, canCommit);
	}

	private static void updatePrices(PriceUpdates priceUpdates, ProxyCallbackProgressListener proxyPL, long absLogProcessJobID,
			boolean general, int listType, String fromCode, String toCode, long customerNumber, double percentage, double fixedAmount,
			long currencyID, boolean canCommit) throws Exception {
		// Each switch follows its value: percentage, fixed amount and currency are only switched
		// on when nonzero or positive, and the second argument is 0 when a log job ID is given and
		// 1 otherwise.
		priceUpdates.updatePrices(proxyPL, absLogProcessJobID > 0 ? 0 : 1, absLogProcessJobID, 1,
				general, listType, true, null, null, !general, fromCode, toCode, true, null, null, true, null, null,
				general, customerNumber, customerNumber, true, true, true, true, true, true, true, true, true,
				null, null, null, null, null, null, null, null, null, null, -1, 999, 1, 53, null, null, null, null, null, null,
				false, false, percentage != 0, percentage, fixedAmount != 0, fixedAmount, currencyID > 0, currencyID,
				NEW_START, false, false, false, canCommit, true, 0, 0);
	}

	private List<Double> prices(JdbcTemplate jdbc, String table, String key, long id) {
		// Ordering by STARTDATE puts the old price first and the price added from NEW_START after
		// it, which is the order the assertions expect.
		return jdbc.queryForList("select PRICE from " + table + " where " + key + " = ? order by STARTDATE", Double.class, id);
	}

	@Test
	void generalWashPriceTestRunChangesNothingAndFinalRunAddsThePriceWithItsHistory() throws Exception {
		JdbcTemplate jdbc = jdbc();
		generalWashPrice(jdbc, 9101, null);

		CallbackObject testRun = new CallbackObject("test");
		// canCommit false makes this a test run: the price stays 10 and the progress messages
		// count 0 from 1.
		priceUpdate(p -> updatePrices(p, new ProxyCallbackProgressListener(testRun), 0, true, 1, "PU9101", 0, 10, 0, false));
		assertEquals(List.of(10.0), prices(jdbc, "GENERALWASHPRICE", "GENERALPRICELIST_ID", 9101));
		assertTrue(testRun.getMessages().stream().anyMatch(m -> m.contains("0 from 1")), String.join("\n", testRun.getMessages()));

		// final run with the log in the database: the new price from the start date, and its history row
		try (AutoCloseable destination = setting("LOGDESTINATION", 'I', "0")) {
			CallbackObject finalRun = new CallbackObject("final");
			priceUpdate(p -> {
				// The log job is created inside the same client call and its ID passed in, so the
				// helper's second argument becomes 0 and the history row can point to a part of
				// this job's log.
				long job = Main.getBean(LogProcessJob.class).createAbsLogProcessJobObject(new ContextAbsLogProcessJobCreation("PRICEUPDATE")).getID();
				updatePrices(p, new ProxyCallbackProgressListener(finalRun), job, true, 1, "PU9101", 0, 10, 0, true);
			});
			// The try-with-resources closes the LOGDESTINATION setting once the final run is done.
			assertTrue(finalRun.getMessages().stream().anyMatch(m -> m.contains("1 from 1")), String.join("\n", finalRun.getMessages()));
		}
		// 10 raised by 10% gives 11, written as a new row from NEW_START while the row of 10
		// stays.
		assertEquals(List.of(10.0, 11.0), prices(jdbc, "GENERALWASHPRICE", "GENERALPRICELIST_ID", 9101));
		assertEquals(NEW_START, jdbc.queryForObject("select max(STARTDATE) from GENERALWASHPRICE where GENERALPRICELIST_ID = 9101", Date.class));
		// The history row holds the old and new price, adjustment type 1 and the log part whose
		// text must name the price list code.
		var history = jdbc.queryForMap("select * from PRICEUPDATEHISTORY where PRODUCT_LINK_ID = 9101");
		assertEquals(10.0, ((Number) history.get("OLDPRICE")).doubleValue());
		assertEquals(11.0, ((Number) history.get("NEWPRICE")).doubleValue());
		assertEquals(1, ((Number) history.get("ADJUSTMENTTYPE")).intValue());
		String log = jdbc.queryForObject("select LOGTEXT from ABSLOGPROCESSJOBPART where ABSLOGPROCESSJOBPART_ID = ?", String.class,
				history.get("ABSLOGPROCESSJOBPART_ID"));
		assertTrue(log.contains("PU9101"), log);
	}

	@Test
	void customerWashPriceGetsTheFixedAmount() throws Exception {
		JdbcTemplate jdbc = jdbc();
		customerLine(jdbc, 9111, null);
		jdbc.update("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, PRICE, STARTDATE) values (9111, 9111, 1, 5, ?)", OLD_START);

		// A fixed amount of 0.5 and no percentage: 5 becomes 5.5.
		priceUpdate(p -> updatePrices(p, new ProxyCallbackProgressListener(), 0, false, 1, null, 9111, 0, 0.5, true));

		assertEquals(List.of(5.0, 5.5), prices(jdbc, "CUSTOMERWASHPRICE", "PRODUCTLISTPERCUSTOMER_ID", 9111));
	}

	@Test
	void currencyLimitsTheUpdateToItsPriceListsAndRoundsToItsDecimals() throws Exception {
		JdbcTemplate jdbc = jdbc();
		generalWashPrice(jdbc, 9141, null);
		generalWashPrice(jdbc, 9142, null);
		jdbc.update("update CURRENCY set DECIMALS = 0 where CURRENCY_ID = 9141");

		// The range PU9141 to PU9142 covers both lists, but currency 9141 limits the update to the
		// first; with 0 decimals, 10 plus 12% is 11.2, rounded to 11.
		priceUpdate(p -> updatePrices(p, new ProxyCallbackProgressListener(), 0, true, 1, "PU9141", "PU9142", 0, 12, 0, 9141, true));

		assertEquals(List.of(10.0, 11.0), prices(jdbc, "GENERALWASHPRICE", "GENERALPRICELIST_ID", 9141));
		assertEquals(List.of(10.0), prices(jdbc, "GENERALWASHPRICE", "GENERALPRICELIST_ID", 9142));
	}

	@Test
	void customerInsurancePricesPerProductNeedTheirModule() throws Exception {
		JdbcTemplate jdbc = jdbc();
		customerLine(jdbc, 9121, null);
		jdbc.update("insert into PLPCINSURANCEPRICE (PLPCINSURANCEPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE) "
				+ "values (9121, 9121, 9121, 9121, 2, ?)", OLD_START);
		// The gate check below only means something while the test database lacks this module.
		assertFalse(Main.getBean(SystemSettingsAndModulesMgr.class).hasModule(ABSModules.CUSTOMERINSURANCEPRICEPRODUCT));

		// list type 19 (rent insurance) updates them only with the module: without it nothing changes
		assertTimeoutPreemptively(Duration.ofSeconds(60),
				() -> priceUpdate(p -> updatePrices(p, new ProxyCallbackProgressListener(), 0, false, 19, null, 9121, 50, 0, true)));
		assertEquals(List.of(2.0), prices(jdbc, "PLPCINSURANCEPRICE", "CUSTOMER_ID", 9121));

		// what the gate guards: the same update, as list type 27 (user uniform insurance) runs it
		priceUpdate(p -> updatePrices(p, new ProxyCallbackProgressListener(), 0, false, 27, null, 9121, 50, 0, true));
		assertEquals(List.of(2.0, 3.0), prices(jdbc, "PLPCINSURANCEPRICE", "CUSTOMER_ID", 9121));
	}

	@Test
	void rentPriceStartingAfterTheStartDateWithNoEarlierPriceIsReportedAndKept() throws Exception {
		JdbcTemplate jdbc = jdbc();
		customerLine(jdbc, 9171, null);
		// The only rent price starts on a date after NEW_START, so no price is in effect on the
		// start date.
		jdbc.update("insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, TYPEOFRENT, PRICE, STARTDATE) "
				+ "values (9171, 9171, 11, 7, ?)", Date.valueOf("2026-06-01"));

		// list type 29 (rent per changes per week and max inventory), test run: the only price starts after the start date
		CallbackObject run = new CallbackObject("rent");
		// A test run with 10%: the price is counted in the total and reported for having no
		// earlier price.
		priceUpdate(p -> updatePrices(p, new ProxyCallbackProgressListener(run), 0, false, 29, null, 9171, 10, 0, false));

		assertTrue(run.getMessages().stream().anyMatch(m -> m.contains("PU9171") && m.contains("has no price before the start date")),
				String.join("\n", run.getMessages()));
		assertTrue(run.getMessages().stream().anyMatch(m -> m.contains("Total number of prices found: 1")), String.join("\n", run.getMessages()));
		// Still the single price of 7: nothing is added for this price.
		assertEquals(List.of(7.0), prices(jdbc, "CUSTOMERRENTPRICE", "PRODUCTLISTPERCUSTOMER_ID", 9171));
	}

	@Test
	void wearerFunctionPricesOfTheCustomersWearersGetThePercentage() throws Exception {
		JdbcTemplate jdbc = jdbc();
		customerLine(jdbc, 9151, null);
		jdbc.update("insert into WEARERFUNCTION (WEARERFUNCTION_ID, CODE) values (9151, 'WF9151')");
		jdbc.update("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER) values (9151, 9151, 1)");
		jdbc.update("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, WEARERFUNCTION_ID) values (9151, 9151, 9151)");
		// The wearer function reaches the customer only through the wearer and its employment; its
		// default price of 20 is what the update raises.
		jdbc.update("insert into DEFAULTWEARERPRICE (DEFAULTWEARERPRICE_ID, WEARERFUNCTION_ID, STARTDATE, PRICE) values (9151, 9151, ?, 20)", OLD_START);

		// list type 25: the default price of each wearer function the customer's wearers have
		CallbackObject run = new CallbackObject("wearer functions");
		priceUpdate(p -> updatePrices(p, new ProxyCallbackProgressListener(run), 0, false, 25, null, 9151, 10, 0, true));

		// 20 plus 10% is 22, and the messages name the function code.
		assertEquals(List.of(20.0, 22.0), prices(jdbc, "DEFAULTWEARERPRICE", "WEARERFUNCTION_ID", 9151));
		assertTrue(run.getMessages().stream().anyMatch(m -> m.contains("WF9151")), String.join("\n", run.getMessages()));
	}

	@Test
	void wearerEmploymentPricesOfWearersActiveOnTheStartDateGetThePercentage() throws Exception {
		JdbcTemplate jdbc = jdbc();
		customerLine(jdbc, 9161, null);
		// wearer 9161 is active, wearer 9162 went inactive before the start date
		for (long id = 9161; id <= 9162; id++) {
			// DATEINACTIVE is OLD_START for 9162 only, a year before NEW_START, so only wearer
			// 9161 is active on the start date.
			jdbc.update("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEINACTIVE) values (?, 9161, ?, 'Wearer', ?)",
					id, id, id == 9162 ? OLD_START : null);
			jdbc.update("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER) values (?, ?, 1)", id, id);
			jdbc.update("insert into WEAREREMPPRICE (WEAREREMPPRICE_ID, WEAREREMPLOYMENT_ID, PRICE, STARTDATE) values (?, ?, 30, ?)", id, id, OLD_START);
		}

		// list type 11: the prices of the employments of the customer's wearers
		priceUpdate(p -> updatePrices(p, new ProxyCallbackProgressListener(), 0, false, 11, null, 9161, 10, 0, true));

		assertEquals(List.of(30.0, 33.0), prices(jdbc, "WEAREREMPPRICE", "WEAREREMPLOYMENT_ID", 9161));
		// The inactive wearer's employment keeps its single price of 30, while 9161 went from 30
		// to 33.
		assertEquals(List.of(30.0), prices(jdbc, "WEAREREMPPRICE", "WEAREREMPLOYMENT_ID", 9162));
	}

	@Test
	void chainUpdateRaisesChainListsAndCustomersAndUndoRestoresThePrices() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into CHAIN (CHAIN_ID, CODE, NAME) values (9131, 'CH9131', 'Chain')");
		generalWashPrice(jdbc, 9131, 9131L);
		customerLine(jdbc, 9132, 9131L);
		jdbc.update("insert into CUSTOMERWASHPRICE (CUSTOMERWASHPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICETYPE, PRICE, STARTDATE) values (9132, 9132, 1, 5, ?)", OLD_START);
		// The chain owns general list 9131 and customer 9132, and the customer uses that list with
		// index code OLD from OLD_START.
		jdbc.update("insert into PRICELISTPERCUSTOMER (PRICELISTPERCUSTOMER_ID, CUSTOMER_ID, GENERALPRICELIST_ID, PRIORITY, DATEACTIVE, PRICEINDEXCODE) "
				+ "values (9132, 9132, 9131, 1, ?, 'OLD')", OLD_START);
		GeneralPriceList wash = new GeneralPriceList();
		wash.setCode("WASH");
		wash.setPriceType(1);

		// A 20% raise from NEW_START with index code NEW, passing a list object of price type 1 to
		// match the wash rows: 10 becomes 12 and the customer's 5 becomes 6.
		priceUpdate(p -> p.updatePricePerChain(new ProxyCallbackProgressListener(), 1, 0, 1, true, false, "CH9131", "CH9131", 0, true, 0, 0,
				new ArrayList<>(List.of(wash)), null, true, null, true, 20, NEW_START, "NEW", NEW_START, null, false, false, true));
		assertEquals(List.of(10.0, 12.0), prices(jdbc, "GENERALWASHPRICE", "GENERALPRICELIST_ID", 9131));
		assertEquals(List.of(5.0, 6.0), prices(jdbc, "CUSTOMERWASHPRICE", "PRODUCTLISTPERCUSTOMER_ID", 9132));
		// the price lists updated get the new price index code and lock date
		assertEquals(Map.of("PRICEINDEXCODE", "NEW", "PRICEUPDATELOCKDATE", NEW_START),
				jdbc.queryForMap("select PRICEINDEXCODE, PRICEUPDATELOCKDATE from GENERALPRICELIST where GENERALPRICELIST_ID = 9131"));
		assertEquals(Map.of("PRICEINDEXCODE", "NEW", "PRICEUPDATELOCKDATE", NEW_START),
				jdbc.queryForMap("select PRICEINDEXCODE, PRICEUPDATELOCKDATE from PRICELISTPERCUSTOMER where PRICELISTPERCUSTOMER_ID = 9132"));

		// undo of the update of the start date: from a later date the prices before it come back
		Date undoStart = Date.valueOf("2026-02-01");
		// The undo call passes undoStart and NEW_START: from undoStart the price in effect before
		// NEW_START is written again, so the lists read 10, 12, 10 and 5, 6, 5.
		priceUpdate(p -> p.updatePricePerChain(new ProxyCallbackProgressListener(), 1, 0, 1, true, false, "CH9131", "CH9131", 0, true, 0, 0,
				new ArrayList<>(List.of(wash)), null, true, null, false, 0, undoStart, null, null, NEW_START, false, false, true));
		assertEquals(List.of(10.0, 12.0, 10.0), prices(jdbc, "GENERALWASHPRICE", "GENERALPRICELIST_ID", 9131));
		assertEquals(List.of(5.0, 6.0, 5.0), prices(jdbc, "CUSTOMERWASHPRICE", "PRODUCTLISTPERCUSTOMER_ID", 9132));
	}

	@Test
	void residentialRentUndoRestoresThePriceBeforeTheUndoneUpdate() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into CHAIN (CHAIN_ID, CODE, NAME) values (9181, 'CH9181', 'Chain')");
		customerLine(jdbc, 9181, 9181L);
		for (long id = 9181; id <= 9182; id++) {
			// Two rows, 5 from OLD_START and 6 from NEW_START, make up the update that the call
			// below undoes.
			jdbc.update("insert into CUSTOMERRESIDENTIALRENTPRICE (CUSTOMERRESIDENTIALRENTPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
					+ "FINISHINGMETHOD_ID, PRICE, STARTDATE) values (?, 9181, 9181, 9181, 9181, ?, ?)", id, id == 9181 ? 5 : 6, id == 9181 ? OLD_START : NEW_START);
		}
		GeneralPriceList residential = new GeneralPriceList();
		residential.setCode("RESIDENTIAL");
		// Price type 22 on the list object selects the residential rent prices, which are kept per
		// customer rather than per product list line.
		residential.setPriceType(22);

		// undo of the update of the start date: from a later date the price before it comes back
		priceUpdate(p -> p.updatePricePerChain(new ProxyCallbackProgressListener(), 1, 0, 1, true, false, "CH9181", "CH9181", 0, true, 0, 0,
				new ArrayList<>(List.of(residential)), null, true, null, false, 0, Date.valueOf("2026-02-01"), null, null, NEW_START, false, false, true));
		// The price before NEW_START, 5, comes back as a third row from the later date.
		assertEquals(List.of(5.0, 6.0, 5.0), prices(jdbc, "CUSTOMERRESIDENTIALRENTPRICE", "CUSTOMER_ID", 9181));
	}

	@Test
	void generalSpecialChargeWithAPriceAfterTheStartDateIsSkippedOnRequest() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into CHAIN (CHAIN_ID, CODE, NAME) values (9191, 'CH9191', 'Chain')");
		product(jdbc, 9191);
		jdbc.update("insert into GENERALPRICELIST (GENERALPRICELIST_ID, CODE, DESCRIPTION, PRICETYPE, USAGE, CURRENCY_ID, CHAIN_ID, ACTIVE) "
				+ "values (9191, 'PU9191', 'Special charges', 10, 0, 9191, 9191, 'Y')");
		jdbc.update("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE) values (9191, 'SC9191')");
		for (long id = 9191; id <= 9192; id++) {
			jdbc.update("insert into GENERALSPECIALCHARGEPRICE (GENERALSPECIALCHARGEPRICE_ID, GENERALPRICELIST_ID, SPECIALCHARGE_ID, PRICE, STARTDATE) "
					+ "values (?, 9191, 9191, ?, ?)", id, id == 9191 ? 10 : 15, id == 9191 ? OLD_START : Date.valueOf("2026-06-01"));
		}
		GeneralPriceList special = new GeneralPriceList();
		special.setCode("SPECIAL");
		special.setPriceType(20);

		// skip product: a price list whose price already starts after the start date keeps its prices
		priceUpdate(p -> p.updatePricePerChain(new ProxyCallbackProgressListener(), 1, 0, 1, true, false, "CH9191", "CH9191", 0, true, 0, 0,
				new ArrayList<>(List.of(special)), null, true, null, true, 20, NEW_START, null, null, null, true, false, true));
		assertEquals(List.of(10.0, 15.0), prices(jdbc, "GENERALSPECIALCHARGEPRICE", "GENERALPRICELIST_ID", 9191));
	}
}
