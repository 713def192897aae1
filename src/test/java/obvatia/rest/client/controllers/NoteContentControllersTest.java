/*
 * Covers the look-ups a client uses while filling a note. These are the products still offered for
 * a note, bundle products, weighing categories, delivery schemes with the next planned delivery,
 * and packing status per customer and per route. Most tests insert their own rows with JDBC before
 * the REST call, then read the result as plain maps and lists. Some tests start from a new note
 * and one added line, so their answers depend on that note's contents.
 */
package obvatia.rest.client.controllers;

import java.util.List;
import java.util.Map;

import obvatia.rest.client.ClientTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * What the client offers for a note: products to add (/client/products), bundle products
 * (/client/bundleProducts), weighing categories (/client/weighingCategories), delivery schemes and
 * the next delivery date (/client/customerDeliverySchemes), packing status (/client/packingStatus).
 */
class NoteContentControllersTest extends ClientTestBase {

	@Test
	void productsForANoteLeaveOutWhatIsOnIt() {
		long id = newNote();
		// The same query string is reused after a line is added, so both calls ask about the same
		// note, distribution point, day and customer.
		String path = "/client/products/productsForPackingNote?packingNoteID=" + id + "&distributionPointID=" + ID + "&deliveryDate=" + DELIVERY
				+ "&customerID=" + ID;
		List products = getList(path).getBody();
		// Before any line exists exactly one product is offered: TOWEL, type 1, with a bundle
		// quantity of 5.
		assertEquals(1, products.size());
		Map product = (Map) products.get(0);
		assertEquals(1, product.get("type"));
		assertEquals("TOWEL", ((Map) product.get("product")).get("code"));
		assertEquals(5, product.get("bundleQty"));

		// Adding a line with that product removes it from the offer, so the list comes back empty.
		post("/client/packingNoteLines?packingNoteID=" + id, List.of(line(0, 10, 0)));
		assertTrue(getList(path).getBody().isEmpty());
	}

	@Test
	void bundleProductsOfADistributionPoint() {
		fixture();
		List products = getList("/client/bundleProducts?distributionPointID=" + ID).getBody();
		assertEquals(1, products.size());
		assertEquals("Bath towel", ((Map) ((Map) products.get(0)).get("product")).get("description"));
	}

	@Test
	void weighingCategoriesOfTheCustomerAndTheNoteDefault() {
		long id = newNote();
		// The category is tied to activity 66 and given a language 1 description. The customer
		// activity row links the customer to activity 66 with business unit 1 as both process and
		// invoice unit.
		jdbc().update("insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE, ACTIVE, ACTIVITY_ID) values (?, 'FLAT', 'Y', 66)", ID);
		jdbc().update("insert into WEIGHINGCATEGORY_DESC (WEIGHINGCATEGORY_ID, LANGUAGE_ID, DESCRIPTION) values (?, 1, 'Flat linen')", ID);
		jdbc().update("insert into CUSTOMERACTIVITIES (CUSTOMERACTIVITIES_ID, CUSTOMER_ID, ACTIVITY_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID) "
				+ "values (?, ?, 66, 1, 1)", ID, ID);
		// The per-customer row is valid across the test's dates and sets only WEIGHTCLEAN.
		jdbc().update("insert into WEIGHINGCATEGPERCUSTOMER (WEIGHINGCATEGORY_ID, CUSTOMER_ID, DATEACTIVE, DATEINACTIVE, WEIGHTCLEAN) "
				+ "values (?, ?, DATE '2020-01-01', DATE '2099-01-01', 'Y')", ID, ID);
		jdbc().update("insert into STANDARDDELIVERY (STANDARDDELIVERY_ID, DISTRIBUTIONPOINT_ID, WEIGHINGCATEGORY_ID) values (?, ?, ?)", ID, ID, ID);

		// The clean query returns the category. The soil query, with the same customer and units,
		// comes back empty.
		List categories = getList("/client/weighingCategories?customerID=" + ID + "&selectClean=true&invoiceBusinessUnitID=1&processBusinessUnitID=1").getBody();
		assertEquals("Flat linen", ((Map) categories.get(0)).get("description"));
		assertTrue(getList("/client/weighingCategories?customerID=" + ID + "&selectSoil=true&invoiceBusinessUnitID=1&processBusinessUnitID=1").getBody()
				.isEmpty());
		// The per-note look-up returns FLAT, the category on the STANDARDDELIVERY row inserted
		// above.
		assertEquals("FLAT", get("/client/weighingCategories/packingNoteID:" + id).getBody().get("code"));
	}

	@Test
	void deliverySchemesAndNextDeliveryDate() {
		fixture();
		// The route stops at the customer as stop 4. The scheme W2 has frequency 2 and offset week
		// 1.
		jdbc().update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID, DRIVINGDAY_ID) values (?, 66, 'North loop', 1, 3)", ID);
		jdbc().update("insert into ROUTESTOP (ROUTESTOP_ID, ROUTE_ID, STOPNUMBER, CUSTOMER_ID, ACTIVE) values (?, ?, 4, ?, 'Y')", ID, ID, ID);
		jdbc().update("insert into DELIVERYSCHEME (DELIVERYSCHEME_ID, CODE, DESCRIPTION, FREQUENCY, OFFSETWEEK) values (?, 'W2', 'Every other week', 2, 1)", ID);
		jdbc().update("insert into CUSTOMERDELIVERYSCHEME (CUSTOMER_ID, DELIVERYSCHEME_ID, DAY_ID, ACTIVE) values (?, ?, 5, 'Y')", ID, ID);

		Map scheme = (Map) getList("/client/customerDeliverySchemes?customerID=" + ID).getBody().get(0);
		assertEquals("W2", ((Map) scheme.get("deliveryScheme")).get("deliverySchemeCode"));
		assertEquals(3, scheme.get("day"));
		List weeks = (List) scheme.get("deliveryWeeks");
		// Only a range of week count is checked, not an exact count.
		assertTrue(weeks.size() > 20 && weeks.size() < 30);

		// the route drives on Wednesdays: from Sunday 13 December the next delivery is Wednesday 16 December
		Map info = get("/client/customerDeliverySchemes/nextDeliveryDate?customerID=" + ID + "&departmentID=" + ID + "&distributionPointID=" + ID
				+ "&deliveryDate=" + DELIVERY + "&deliveryPointID=" + ID).getBody();
		// 3 * 86,400,000 ms is 259,200,000 ms, so the planned date is exactly three whole days
		// after DELIVERY.
		assertEquals(DELIVERY + 3 * 86_400_000L, ((Number) info.get("plannedOutDate")).longValue());
		assertEquals(ID, ((Number) info.get("plannedOutRouteID")).longValue());
		assertEquals(4, info.get("plannedOutRouteStopNumber"));
	}

	@Test
	void packingStatusOfACustomerOnADay() {
		long id = newNote();
		post("/client/packingNoteLines?packingNoteID=" + id, List.of(line(0, 10, 0)));
		String day = "deliveryDate=" + DELIVERY + "&customerID=" + ID;
		// Packing status is read as workstation ID.
		Map customer = call(org.springframework.http.HttpMethod.GET, "/client/packingStatus/customerInfo?" + day, at(ID), null, Map.class).getBody();
		assertEquals("Hotel North", customer.get("customerName"));
		int total = ((Number) customer.get("totalNotes")).intValue();
		// Only a lower bound is checked, since other notes of the same customer and day may be
		// counted too.
		assertTrue(total >= 1);

		List toPack = call(org.springframework.http.HttpMethod.GET, "/client/packingStatus/notesForCustomer?" + day + "&noteStatus=1", at(ID), null,
				List.class).getBody();
		long number = jdbc().queryForObject("select NOTENUMBER from PACKINGNOTE where PACKINGNOTE_ID = ?", Long.class, id);
		// The row is found by note number, and orElseThrow fails the test when the note is missing
		// from the list.
		Map row = (Map) toPack.stream().filter(n -> ((Number) ((Map) n).get("noteNumber")).longValue() == number).findFirst().orElseThrow();
		assertEquals("Kitchen rack", row.get("consumptionPointDesc"));
		assertEquals(5, ((Number) row.get("theoreticalWeight")).intValue());
	}

	@Test
	void packingStatusOfARoute() {
		long id = newNote();
		post("/client/packingNoteLines?packingNoteID=" + id, List.of(line(0, 10, 0)));
		// Route control 6640 gives the route a driving date. Linking the note to it puts the note
		// on that route.
		jdbc().update("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DESCRIPTION, PLANT_ID, DRIVINGDAY_ID) values (6640, 70, 'Ring road', 1, 7)");
		jdbc().update("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID, PLANT_ID, DRIVINGDATE) values (6640, 6640, 1, DATE '2026-12-13')");
		post("/client/truckLoad/linkNoteToRoute?packingNoteID=" + id + "&routeControlID=6640", null);
		long number = jdbc().queryForObject("select NOTENUMBER from PACKINGNOTE where PACKINGNOTE_ID = ?", Long.class, id);

		List<Map> customers = call(HttpMethod.GET, "/client/packingStatus/customerRouteDetails?routeControlID=6640&showCompletedCustomers=true",
				at(ID), null, List.class).getBody();
		assertEquals(1, customers.size());
		assertEquals("Hotel North", customers.get(0).get("customerName"));
		// One customer with one note still to pack is on the route.
		assertEquals(1, customers.get(0).get("notesToPack"));

		List<Map> notes = call(HttpMethod.GET, "/client/packingStatus/notesForRoute?routeControlID=6640&noteStatus=1", at(ID), null, List.class).getBody();
		assertEquals(number, ((Number) notes.get(0).get("noteNumber")).longValue());
		// The products summary joins the amount 10 with the product description.
		assertEquals("10 Bath towel", notes.get(0).get("products"));
		// Asked by delivery date instead of route control, the list leaves out the note that is
		// now on a route.
		List<Map> unrouted = call(HttpMethod.GET, "/client/packingStatus/notesForRoute?deliveryDate=" + DELIVERY + "&noteStatus=1", at(ID), null,
				List.class).getBody();
		assertTrue(unrouted.stream().noneMatch(n -> ((Number) n.get("noteNumber")).longValue() == number));
	}
}
