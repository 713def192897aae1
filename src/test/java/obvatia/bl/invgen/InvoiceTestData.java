package obvatia.bl.invgen;

import java.sql.Date;
import java.time.LocalDate;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The rows the invoice tests share: the invoice line types of plant P1 (once; the residual value
 * type with turnover group 910) and, per test, one customer of business unit 1 with a cost center
 * and distribution point, a product (linen or garment) with size and finishing method, its
 * contract line (PLPC) and its replacement price. All IDs count from the test's base.
 */
public final class InvoiceTestData {

	/** The period of the invoices: a week of the past. */
	public static final Date START = Date.valueOf(LocalDate.of(2026, 3, 2));
	/**
	 * MID (2026-03-04) of the generator tests falls inside this period.
	 */
	public static final Date END = Date.valueOf(LocalDate.of(2026, 3, 8));

	/**
	 * The line types the generators need. Each is inserted with its type as its ID, and only type
	 * 10 gets turnover group 910.
	 */
	private static final int[] LINE_TYPES = { 1, 2, 5, 7, 8, 9, 10, 12, 16 };

	/**
	 * Both equal the base, as do all the IDs of the base's rows, so tests refer to the customer's
	 * rows through them.
	 */
	public final long customer;
	public final long plpc;

	private InvoiceTestData(long base) {
		customer = base;
		plpc = base;
	}

	/**
	 * A customer with a contract line of a product of the type of merchandise (1 linen, 2 garment)
	 * billed by the billing method, its replacement price 12.50 from the start of 2026.
	 */
	public static InvoiceTestData customer(JdbcTemplate jdbc, long base, int typeOfMerchandise, int billingMethod) {
		// Shared rows are inserted only when missing, so every test can call this.
		lineTypes(jdbc);
		// A currency and country per base, with codes made distinct by the base ("C82000",
		// "K82000").
		jdbc.update("insert into CURRENCY (CURRENCY_ID, CODE, DECIMALS, INVOICEAMOUNTDECIMALS) values (?, ?, 2, 2)", base, "C" + base);
		jdbc.update("insert into COUNTRY (COUNTRY_ID, CODE) values (?, ?)", base, "K" + base);
		// Active from 2025, before the period, and set to charge loss and residual value.
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE, DATEACTIVE, CURRENCY_ID, COUNTRY_ID, LANGUAGE_ID, "
				+ "DEFAULTBUSINESSUNIT_ID, PAYMENTMETHOD, SPLITINVOICES, CHARGELOSSCHARGE, CHARGERESIDUALVALUE) "
				+ "values (?, ?, ?, 'Y', DATE '2025-01-01', ?, ?, 1, 1, 1, 0, 'Y', 'Y')", base, base, "Customer " + base, base, base);
		// The link has the customer's ID; the tests find the invoices through
		// DELTOCUSTOMER_LINK_ID = base.
		jdbc.update("insert into CUSTOMER_LINK (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (?, ?, ?)", base, base, "Customer " + base);
		jdbc.update("insert into COSTCENTER (COSTCENTER_ID, CUSTOMER_ID, CODE) values (?, ?, 'CC')", base, base);
		jdbc.update("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DESCRIPTION, ACTIVE, COSTCENTER_ID) values (?, 'DP', 'Y', ?)", base, base);
		jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, SHORTDESCRIPTION, TYPEOFMERCHANDISE, ACTIVE) values (?, ?, ?, ?, 'Y')", base, "P" + base,
				"Product " + base, typeOfMerchandise);
		jdbc.update("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (?, 'M')", base);
		jdbc.update("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, PRICEFACTOR, ACTIVE) values (?, 'FM', 1, 'Y')", base);
		// Valid 2025-01-01 to 2099-12-31, so the contract line covers any period of the tests.
		jdbc.update("insert into PRODUCTLISTPERCUSTOMER (PRODUCTLISTPERCUSTOMER_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DATEACTIVE, DATEINACTIVE, BILLINGMETHOD, PROCESSBUSINESSUNIT_ID) values (?, ?, ?, ?, ?, DATE '2025-01-01', DATE '2099-12-31', ?, 1)",
				base, base, base, base, base, billingMethod);
		// 12.50 applies in the March 2026 period; for instance, 2 replaced give 25.0.
		jdbc.update("insert into CUSTOMERREPLACEMENTPRICE (CUSTOMERREPLACEMENTPRICE_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, PRICE, STARTDATE) "
				+ "values (?, ?, ?, ?, 12.5, DATE '2026-01-01')", base, base, base, base);
		return new InvoiceTestData(base);
	}

	/** The invoice line types the generators use, defined for plant P1 (their IDs are their types). */
	private static synchronized void lineTypes(JdbcTemplate jdbc) {
		jdbc.update("insert into TURNOVERGROUP (TURNOVERGROUP_ID, CODE) select 910, 'TG10' from DUAL where not exists "
				+ "(select 1 from TURNOVERGROUP where TURNOVERGROUP_ID = 910)");
		for (int type : LINE_TYPES) {
			// The select from DUAL inserts the row only when the ID doesn't exist yet; the ID is
			// bound twice, once for the insert and once for the check.
			jdbc.update("insert into INVOICELINETYPE (INVOICELINETYPE_ID, TYPE, CODE, TURNOVERGROUP_ID) select ?, ?, ?, ? from DUAL "
					+ "where not exists (select 1 from INVOICELINETYPE where INVOICELINETYPE_ID = ?)", type, type, "LT" + type, type == 10 ? 910 : null,
					type);
			jdbc.update("insert into PLANTINVOICELINETYPE (PLANT_ID, INVOICELINETYPE_ID, SEQUENCENUMBER) select 1, ?, ? from DUAL "
					+ "where not exists (select 1 from PLANTINVOICELINETYPE where PLANT_ID = 1 and INVOICELINETYPE_ID = ?)", type, type, type);
		}
	}

	/** A garment of the customer out of circulation on the date, its residual value to charge in full. */
	public void outOfCirculation(JdbcTemplate jdbc, long id, Date date, double residualValue) {
		// The amount equals the residual value at a charge percentage of 100, so 20 is charged as
		// 20.0.
		jdbc.update("insert into OUTOFCIRCULATIONHISTORY (OUTOFCIRCULATIONHISTORY_ID, CUSTOMER_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DISTRIBUTIONPOINT_ID, FORBUSINESSUNIT_ID, PROCESSBUSINESSUNIT_ID, OUTOFCIRCDATE, QUANTITY, RESIDUALVALUE, TOBECHARGEPERCENTAGE, "
				+ "AMOUNT, STATUS, RESTOCKING) values (?, ?, ?, ?, ?, ?, 1, 1, ?, 1, ?, 100, ?, 0, 'N')", id, customer, customer, customer, customer,
				customer, date, residualValue, residualValue);
	}

	/** A delivery note of the customer on the date with a line of the product replaced and auto-replaced. */
	public void deliveryNote(JdbcTemplate jdbc, long id, Date date, int replaced, int autoReplaced) {
		// The note number is the note's ID; distribution point and customer are the base.
		jdbc.update("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE, PROCESSBUSINESSUNIT_ID) "
				+ "values (?, ?, ?, ?, ?, 1)", id, id, customer, customer, date);
		// Always 10 delivered, so two notes give 20 delivered.
		jdbc.update("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DELIVEREDAMOUNT, REPLACEMENTQTY, AUTOREPLACEMENTQTY) values (?, ?, ?, ?, ?, 10, ?, ?)", id, id, customer, customer, customer, replaced,
				autoReplaced);
	}

	/**
	 * A wearer of the customer with an inventory of the product, inactive from the date (none: in
	 * use), with garments in circulation; wearer, employment and inventory have the ID.
	 */
	public void wearerInventory(JdbcTemplate jdbc, long id, Date dateInactive, int inCirculation) {
		// The wearer number is the ID.
		jdbc.update("insert into WEARER (WEARER_ID, CUSTOMER_ID, WEARERNUMBER, FULLNAME, DATEACTIVE) values (?, ?, ?, 'Wearer', DATE '2025-01-01')", id,
				customer, id);
		jdbc.update("insert into WEAREREMPLOYMENT (WEAREREMPLOYMENT_ID, WEARER_ID, SEQUENCENUMBER, DISTRIBUTIONPOINT_ID) values (?, ?, 1, ?)", id, id,
				customer);
		// Maximum and circulating inventory are both inCirculation; a null dateInactive keeps the
		// inventory in use.
		jdbc.update("insert into WEARERINVENTORY (WEARERINVENTORY_ID, WEAREREMPLOYMENT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, "
				+ "DATEACTIVE, DATEINACTIVE, MAXINVENTORY, CIRCINVENTORY) values (?, ?, ?, ?, ?, DATE '2025-01-01', ?, ?, ?)", id, id, customer, customer,
				customer, dateInactive, inCirculation, inCirculation);
	}
}
