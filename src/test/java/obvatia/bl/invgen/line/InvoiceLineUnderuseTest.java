/*
 * Checks underuse line generation against one prepared customer whose product line gets a minimum
 * turnaround of 50, a rent price of 1.5 and a rental adjustment of 20 at a distribution point.
 * Inside one server session the generator builds an invoice header, the underuse bean is
 * initialised from that generator and given a wash helper, and then the periodical path and the
 * weekly path are each called on the same header. The periodical path must add nothing while the
 * module check fails, and the direct weekly call must then add one line.
 */
package obvatia.bl.invgen.line;

import static obvatia.bl.invgen.InvoiceTestData.END;
import static obvatia.bl.invgen.InvoiceTestData.START;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import obvatia.ServerTestBase;
import obvatia.bl.Main;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceTestData;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.invgen.cust.CustomerInvoiceGenerator;
import obvatia.bl.invgen.line.wash.InvoiceEntitiesWash;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.customer.PricesPDHelper;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Underuse is a module: without its licence the periodical lines of a rented contract line make no
 * underuse line; behind the check the weekly underuse charges the rent of the minimum turnaround of
 * the garments rented that was not washed.
 */
class InvoiceLineUnderuseTest extends ServerTestBase {

	@Test
	void underuseIsAModuleAndChargesTheMinimumTurnaroundNotWashed() throws Exception {
		JdbcTemplate jdbc = jdbc();
		InvoiceTestData data = InvoiceTestData.customer(jdbc, 85000, 1, 2);
		// The rows below link distribution point 85000 to a department and to a product-per-point
		// row for product 85000, and the adjustment of 20 is recorded against that row.
		jdbc.update("update PRODUCTLISTPERCUSTOMER set MINIMUMTURNAROUND = 50 where PRODUCTLISTPERCUSTOMER_ID = 85000");
		jdbc.update("insert into CUSTOMERRENTPRICE (CUSTOMERRENTPRICE_ID, PRODUCTLISTPERCUSTOMER_ID, PRICE, STARTDATE) values (85000, 85000, 1.5, "
				+ "DATE '2026-01-01')");
		jdbc.update("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DESCRIPTION, ACTIVE) values (85000, 85000, 'D', 'Y')");
		jdbc.update("update DISTRIBUTIONPOINT set DEPARTMENT_ID = 85000 where DISTRIBUTIONPOINT_ID = 85000");
		jdbc.update("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, "
				+ "FINISHINGMETHOD_ID) values (85000, 85000, 85000, 85000, 85000)");
		jdbc.update("insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, ADJUSTMENTDATE, QUANTITY) "
				+ "values (85000, 85000, DATE '2026-03-03', 20)");

		// The underuse method setting is only in force inside this try block, whose resource is
		// closed when the block ends.
		try (AutoCloseable weekly = setting("UNDERUSEMETHOD", 'I', "2")) {
			InvoiceHeader invoice = Main.getBean(ServerSessionMgr.class).callInServerSession(access -> {
				CustomerInvoiceGenerator run = Main.getBean(CustomerInvoiceGenerator.class);
				InvoiceHeader header = run.newInvoice(new Customer(data.customer), START, END, END, null, null);
				// The first entry of the generator's initial product-line collection is taken as
				// the rented line, and init and the wash helper are set on the bean before any
				// generation call.
				ProductListPerCustomer plpc = (ProductListPerCustomer) run.getInitialCollection(CustomerCollection.PLPC).get(0);
				InvoiceLineUnderuse underuse = Main.getBean(InvoiceLineUnderuse.class);
				underuse.init(run, header.getCustomer());
				underuse.setInvoiceEntityWash(new InvoiceEntitiesWash(Main.getBean(PricesPDHelper.class)));
				// The module state is asserted after the call, so an empty header here is tied to
				// the missing module.
				underuse.doGeneratePeriodicalLines(plpc, header, 0);
				assertFalse(run.getSettingOrModule().hasUnderUseModule());
				assertEquals(0, header.getInvoiceLines().size());

				// Calling the weekly creator directly skips the module check and must add exactly
				// one line to the same header.
				underuse.createUNDERUSELinePerWeek(header, plpc, 0, -1);
				return header;
			});
			// The header returned from the session still holds the line added inside it.
			InvoiceLine line = (InvoiceLine) invoice.getInvoiceLines().get(0);
			assertEquals(1, line.getInvoiceLineType().getType());
			assertEquals(6, line.getInvoiceLineSubType());
			assertEquals(10.0, line.getBilledQty());
			// The amount is the billed 10 times the rent price 1.5, which gives 15.0.
			assertEquals(15.0, line.getAmount());
		}
	}
}
