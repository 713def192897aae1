/*
 * Two database tests of contract code. The first seeds a customer linked to a contract and to
 * purchase order 9281, then creates a replacement order through HelperMgr.genericCreate inside
 * clientCall. It checks the customer link and the old order's expiration. The second calls
 * ContractCompliancyHelper.isCompliant three times on one wearer function line, changing one pair
 * between calls, and keeps each result and failure text.
 */
package obvatia.dal.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import obvatia.ServerTestBase;
import obvatia.bl.HelperMgr;
import obvatia.bl.Main;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCompliancyHelper;
import obvatia.bl.contract.ContractCompliancyHelper.ComponentGroup;
import obvatia.bl.contract.ContractCompliancyHelper.ContractPair;
import obvatia.bl.contract.ContractPurchaseOrder;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * A contract purchase order that replaces an older one, created as the client creates it (through a
 * manager): PACK_CONTRACT.REPLACEPURCHASEORDER moves the customers over and closes the old order.
 * And the contract compliancy check of a customer's line against its contract line.
 */
class ContractPurchaseOrderReplacementTest extends ServerTestBase {

	@Test
	void newPurchaseOrderTakesTheCustomersOfTheOldOneWhichExpires() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9281, 9281, 'PO customer', 'Y')");
		jdbc.update("insert into CONTRACT (CONTRACT_ID, CODE, DESCRIPTION) values (9281, 'K9281', 'Contract')");
		jdbc.update("insert into CONTRACTCUSTOMER (CONTRACTCUSTOMER_ID, CONTRACT_ID, CUSTOMER_LINK_ID) values (9281, 9281, 9281)");
		jdbc.update("insert into CONTRACTPURCHASEORDER (CONTRACTPURCHASEORDER_ID, CONTRACT_ID, PURCHASEORDERNUMBER, STARTDATE, BUSINESSUNIT_ID) "
				+ "values (9281, 9281, 'PO-OLD', DATE '2026-01-01', 1)");
		jdbc.update("insert into CONTRACTPOCUSTOMER (CONTRACTPURCHASEORDER_ID, CONTRACTCUSTOMER_ID, STARTDATE) values (9281, 9281, DATE '2026-01-01')");

		// Built with id 0; the created row is found afterwards by its number PO-NEW and not
		// through the object.
		ContractPurchaseOrder newOrder = new ContractPurchaseOrder(0);
		newOrder.setContract(new Contract(9281));
		newOrder.setPurchaseOrderNumber("PO-NEW");
		newOrder.setStartDate(Date.valueOf("2026-04-01"));
		// the client sends which order the new one replaces
		ReflectionTestUtils.setField(newOrder, "replacePONumber", true);
		// 9281L is the id of the old order seeded above.
		ReflectionTestUtils.setField(newOrder, "oldContractPurchaseOrderID", 9281L);
		clientCall(() -> Main.getBean(HelperMgr.class).genericCreate(newOrder));

		long newID = jdbc.queryForObject("select CONTRACTPURCHASEORDER_ID from CONTRACTPURCHASEORDER where PURCHASEORDERNUMBER = 'PO-NEW'", Long.class);
		// After the create only the new order is linked to contract customer 9281, so the link was
		// moved and not copied.
		assertEquals(List.of(newID), jdbc.queryForList("select CONTRACTPURCHASEORDER_ID from CONTRACTPOCUSTOMER where CONTRACTCUSTOMER_ID = 9281", Long.class));
		// The old order is expected to expire on the day before the new order's start date.
		assertEquals(Date.valueOf("2026-03-31"), jdbc.queryForObject("select EXPIRATIONDATE from CONTRACTPURCHASEORDER where CONTRACTPURCHASEORDER_ID = 9281",
				Date.class));
	}

	@Test
	void aWearerFunctionLineThatDiffersFromTheContractIsReportedWithTheCodesOfItsRecords() throws Exception {
		JdbcTemplate jdbc = jdbc();
		jdbc.update("insert into PRODUCT (PRODUCT_ID, CODE, ACTIVE) values (9282, 'PK9282', 'Y')");
		jdbc.update("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (9282, 'FK9282', 'Y')");
		jdbc.update("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE, ACTIVE) values (9283, 'FK9283', 'Y')");
		// The first value of each pair is the customer's and the second the contract's: the
		// failure text reports the first value, FK9283, and ID_NOT_EXISTS in the first slot
		// produces the missing customer line text.
		Map<String, ContractPair> line = new HashMap<>();
		line.put(ContractCompliancyHelper.WEARERFUNCTION, new ContractPair<>(1L, 2L));
		line.put(ContractCompliancyHelper.STANDARDINVENTORY, new ContractPair<>(3L, 4L));
		line.put(ContractCompliancyHelper.CODE, new ContractPair<>("WF9282", "WF9282"));
		line.put(ContractCompliancyHelper.PRODUCT_ID, new ContractPair<>(9282L, 9282L));
		line.put("FINISHINGMETHOD_ID", new ContractPair<>(9282L, 9282L));
		List<Boolean> compliant = new ArrayList<>();
		// One buffer per call, so each failure text is checked on its own; a compliant call leaves
		// its buffer empty.
		List<StringBuilder> failed = List.of(new StringBuilder(), new StringBuilder(), new StringBuilder());

		clientCall(() -> {
			compliant.add(ContractCompliancyHelper.isCompliant(List.of(line), ComponentGroup.WF, failed.get(0)));
			// Only the finishing method differs now, 9283 on the customer side against 9282.
			line.put("FINISHINGMETHOD_ID", new ContractPair<>(9283L, 9282L));
			compliant.add(ContractCompliancyHelper.isCompliant(List.of(line), ComponentGroup.WF, failed.get(1)));
			// the customer has no line for the contract line
			line.put(ContractCompliancyHelper.STANDARDINVENTORY, new ContractPair<>(ContractCompliancyHelper.ID_NOT_EXISTS, 4L));
			compliant.add(ContractCompliancyHelper.isCompliant(List.of(line), ComponentGroup.WF, failed.get(2)));
		});

		// A failure is written as the differing field with the code of the customer's record, or
		// the missing line marker, then WFUNCT with the wearer function code and then the product
		// code, joined by " / ".
		assertEquals(List.of(true, false, false), compliant);
		assertEquals(List.of("", "Finishingmethod=FK9283 / WFUNCT=WF9282 / PK9282", "<Missing Customer line> / WFUNCT=WF9282 / PK9282"),
				failed.stream().map(StringBuilder::toString).toList());
	}
}
