/*
 * Drives the workstation container flows through the /client REST calls of ClientTestBase, using
 * its fixture rows: container C6600, product TOWEL and distribution point 6600. Each result is
 * checked straight from the tables over JDBC. newBundle creates a unique bundle and reads it back
 * whole. containerStay returns the STAYNR of container 6600's current stay, and the tests follow
 * the container through each step by the stay number they expect it to reach.
 */
package obvatia.rest.client.controllers;

import java.util.List;
import java.util.Map;

import obvatia.rest.client.ClientTestBase;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Containers at the workstation: unique bundles (/client/uniqueBundles, /client/singleReadUniqueBundles),
 * the workstation's queue (/client/workstationContainers), containers and their check scan
 * (/client/containers, /client/containersValidationInfo, /client/containerCheckScan,
 * /client/containerContentBundles) and production queues (/client/productionQueues,
 * /client/productionCustomers, /client/productionCustomerValidationInfo).
 */
class ContainerControllersTest extends ClientTestBase {

	/**
	 * The quantity serves as both quantity and maxQuantity. The bundle is read back by the
	 * primaryID the create call returns, which gives the full map with its ID that later calls
	 * send back.
	 */
	private Map newBundle(int quantity) {
		fixture();
		Map<String, Object> bundle = Map.of("product", Map.of("id", ID), "sizeDefinition", Map.of("id", ID), "finishingMethod", Map.of("id", ID),
				"quantity", quantity, "maxQuantity", quantity, "distributionPointID", ID, "customer", Map.of("id", ID));
		Map created = post("/client/uniqueBundles", bundle).getBody();
		return get("/client/uniqueBundles/idCode:" + created.get("primaryID")).getBody();
	}

	private long containerStay() {
		// Returns the stay number rather than STAY_ID, so expected values are stay numbers, not
		// row keys.
		return jdbc().queryForObject("select S.STAYNR from CONTAINER C join STAY S on S.STAY_ID = C.STAY_ID where C.CONTAINER_ID = ?", Long.class, ID);
	}

	@Test
	void bundlesAreCollectedInAContainerPackedAndSentToTheCustomer() {
		Map bundle = newBundle(10);
		assertEquals("TOWEL", ((Map) bundle.get("product")).get("code"));

		// Scanning the container queues it at the workstation. The answer holds the new
		// workstation container ID and the container map, and the container moves to stay 51.
		Map queued = post("/client/workstationContainers/processScannedContainer", Map.of("containerID", ID, "distributionPointID", ID)).getBody();
		long workstationContainerID = ((Number) queued.get("id")).longValue();
		assertEquals(51, containerStay());
		Map container = (Map) queued.get("container");
		// The bundle is linked to the queued container by its workstation container ID, so the
		// container now holds one content bundle.
		Map linked = post("/client/workstationContainers/processScannedBundle",
				Map.of("workstationContainerID", workstationContainerID, "container", container, "uniqueBundle", bundle)).getBody();
		assertEquals(1, ((List) ((Map) linked.get("container")).get("containerContentBundles")).size());

		// Reads the queue of workstation 1 with its content bundles. The new entry must be among
		// them.
		List queue = getList("/client/workstationContainers/workstationId:1?loadContainerContentBundles=true").getBody();
		assertTrue(queue.stream().anyMatch(wc -> ((Number) ((Map) wc).get("id")).longValue() == workstationContainerID));
		Map scanned = get("/client/containers/idCode:C6600?loadContainerTotalWeight=true").getBody();
		// 17.5 is the tare weight 12.5 of C6600 plus the content weight, 10 towels times the
		// theoretical weight 0.5, which is 5.
		assertEquals(17.5, ((Number) scanned.get("totalWeight")).doubleValue());
		Map content = (Map) getList("/client/bundleProducts?containerID=" + ID).getBody().get(0);
		assertEquals(1, content.get("numberOfBundles"));
		// The content summary of the container counts one bundle holding 10 pieces.
		assertEquals(10, content.get("packedQty"));

		// Packing moves the container to stay 53 and deletes its workstation queue entry.
		post("/client/workstationContainers/" + workstationContainerID + "/pack", Map.of("id", workstationContainerID, "container", container));
		assertEquals(53, containerStay());
		assertEquals(0, jdbc().queryForObject("select count(*) from WORKSTATIONCONTAINER where WORKSTATIONCONTAINER_ID = ?", Integer.class,
				workstationContainerID));

		Map check = get("/client/containerCheckScan/idCode:C6600").getBody();
		assertEquals(false, check.get("emptyContainer"));
		assertEquals("Kitchen rack", check.get("distributionPointDescription"));

		// Sending to the customer answers with a packing note ID. The note gets status code 30 and
		// a line delivered with the bundle's 10 pieces; the container moves to stay 21 and the
		// bundle to stay 20.
		ResponseEntity<Map> sent = post("/client/containerCheckScan/" + ID + "/sendToCustomer", Map.of("id", ID));
		long noteID = ((Number) sent.getBody().get("id")).longValue();
		assertEquals("30", statusCode(noteID));
		assertEquals(10, jdbc().queryForObject("select DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTE_ID = ?", Integer.class, noteID));
		assertEquals(21, containerStay());
		assertEquals(20, jdbc().queryForObject("select S.STAYNR from UNIQUEBUNDLE U join STAY S on S.STAY_ID = U.STAY_ID where U.UNIQUEBUNDLE_ID = ?",
				Long.class, bundle.get("id")));
	}

	@Test
	void containerGoesToTheBufferAndBundlesLeaveIt() {
		Map bundle = newBundle(4);
		Map queued = post("/client/workstationContainers/processScannedContainer", Map.of("containerID", ID, "distributionPointID", ID)).getBody();
		// Links the bundle without a workstation container ID. The answer's ID is the
		// CONTAINERCONTENTBUNDLE row that the DELETE call below removes.
		Map linked = post("/client/workstationContainers/processContainerContentBundle",
				Map.of("container", queued.get("container"), "uniqueBundle", bundle)).getBody();
		// Looking up the container by bundle ID returns container 6600, which confirms the link.
		assertEquals(ID, ((Number) get("/client/containers/uniqueBundleID:" + bundle.get("id")).getBody().get("id")).longValue());

		// sendToBuffer needs no body. It puts the container back in stay 30, where the fixture
		// first placed it, and the validation info then names the fixture customer in the
		// expedition zone.
		post("/client/containerCheckScan/" + ID + "/sendToBuffer", null);
		assertEquals(30, containerStay());
		Map info = get("/client/containersValidationInfo/idCode:C6600").getBody();
		assertEquals("Hotel North", ((Map) info.get("customerInExpeditionZone")).get("name"));

		// The same count checks two ways of removing a link: deleting the content bundle row, then
		// relinking and disconnecting the bundle from the container.
		String links = "select count(*) from CONTAINERCONTENTBUNDLE where UNIQUEBUNDLE_ID = ?";
		call(HttpMethod.DELETE, "/client/containerContentBundles/" + linked.get("id"), client(), null, Map.class);
		assertEquals(0, jdbc().queryForObject(links, Integer.class, bundle.get("id")));
		post("/client/workstationContainers/processContainerContentBundle", Map.of("container", queued.get("container"), "uniqueBundle", bundle));
		assertEquals(1, jdbc().queryForObject(links, Integer.class, bundle.get("id")));
		post("/client/uniqueBundles/" + bundle.get("id") + "/disconnectUniqueBundleFromContainer?containerID=" + ID, null);
		assertEquals(0, jdbc().queryForObject(links, Integer.class, bundle.get("id")));

		long workstationContainerID = ((Number) queued.get("id")).longValue();
		// Deleting the queue entry moves the container to stay 10, the same stay that
		// removeWorkstationContainers leads to in the next test.
		call(HttpMethod.DELETE, "/client/workstationContainers/" + workstationContainerID, client(), null, Map.class);
		assertEquals(0, jdbc().queryForObject("select count(*) from WORKSTATIONCONTAINER where WORKSTATIONCONTAINER_ID = ?", Integer.class,
				workstationContainerID));
		assertEquals(10, containerStay());
	}

	@Test
	void queueLosesContainersWithTheWrongStayAndThoseRemoved() {
		Map bundle = newBundle(4);
		Map queued = post("/client/workstationContainers/processScannedContainer", Map.of("containerID", ID, "distributionPointID", ID)).getBody();
		long workstationContainerID = ((Number) queued.get("id")).longValue();
		post("/client/workstationContainers/processScannedBundle",
				Map.of("workstationContainerID", workstationContainerID, "container", queued.get("container"), "uniqueBundle", bundle));
		// Looking up the queue by bundle ID must find the entry the bundle was scanned into.
		assertEquals(workstationContainerID,
				((Number) get("/client/workstationContainers/uniqueBundleId:" + bundle.get("id")).getBody().get("id")).longValue());

		// the container left the workstation elsewhere (buffer zone): the queue drops it and its content
		jdbc().update("update CONTAINER set STAY_ID = (select STAY_ID from STAY where STAYTYPE = 2 and STAYNR = 30) where CONTAINER_ID = ?", ID);
		// With the container's stay changed behind the queue's back, this call is expected to drop
		// both the queue entry and its bundle link.
		post("/client/workstationContainers/removeWorkstationContainersWithWrongStay", 1);
		String queue = "select count(*) from WORKSTATIONCONTAINER where WORKSTATIONCONTAINER_ID = ?";
		assertEquals(0, jdbc().queryForObject(queue, Integer.class, workstationContainerID));
		assertEquals(0, jdbc().queryForObject("select count(*) from CONTAINERCONTENTBUNDLE where UNIQUEBUNDLE_ID = ?", Integer.class, bundle.get("id")));

		// The container is queued again to get a new entry, which is then removed through the call
		// that takes a list of entry IDs.
		queued = post("/client/workstationContainers/processScannedContainer", Map.of("containerID", ID, "distributionPointID", ID)).getBody();
		post("/client/workstationContainers/removeWorkstationContainers", List.of(queued.get("id")));
		assertEquals(0, jdbc().queryForObject(queue, Integer.class, queued.get("id")));
		assertEquals(10, containerStay());
	}

	@Test
	void singleReadBundleIsScannedOntoANoteAndUnlinked() {
		Map bundle = newBundle(6);
		long id = newNote();
		// The bundle is read by its primary ID code with the note's customer passed as
		// packingNoteCustomerID.
		Map read = get("/client/singleReadUniqueBundles/idCode:" + bundle.get("primaryID") + "?packingNoteCustomerID=" + ID).getBody();
		assertEquals(bundle.get("id"), ((Map) read.get("uniqueBundle")).get("id"));

		// Scanning the bundle onto the note fills the first line with 6 delivered pieces and gives
		// the note status code 20. The bundle also takes the note's NOTENUMBER as its
		// DELIVERYNOTENUMBER.
		Map note = post("/client/singleReadUniqueBundles/" + bundle.get("id") + "/scan?packingNoteID=" + id, Map.of()).getBody();
		Map line = (Map) ((List) note.get("packingNoteLines")).get(0);
		assertEquals(6, line.get("deliveredAmount"));
		assertEquals("20", statusCode(id));
		long number = jdbc().queryForObject("select NOTENUMBER from PACKINGNOTE where PACKINGNOTE_ID = ?", Long.class, id);
		assertEquals(number, jdbc().queryForObject("select DELIVERYNOTENUMBER from UNIQUEBUNDLE where UNIQUEBUNDLE_ID = ?", Long.class, bundle.get("id")));

		// Unlinking by line ID undoes both effects: the delivered amount drops to 0 and
		// DELIVERYNOTENUMBER becomes NULL.
		post("/client/singleReadUniqueBundles/" + bundle.get("id") + "/unlink?packingNoteLineID=" + line.get("id"), null);
		assertEquals(0, jdbc().queryForObject("select DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTE_ID = ?", Integer.class, id));
		// queryForObject with Long.class yields null for a SQL NULL column, so this compares null
		// with null.
		assertEquals(null, jdbc().queryForObject("select DELIVERYNOTENUMBER from UNIQUEBUNDLE where UNIQUEBUNDLE_ID = ?", Long.class, bundle.get("id")));
	}

	@Test
	void validatedBundleKeepsTheRejectedQuantity() {
		// The quantity is lowered from 10 to 3 before processValidated. The stored quantity then
		// becomes 3, and one VALIDATEDBUNDLE row is written under the bundle's primary ID.
		Map bundle = new java.util.HashMap<>(newBundle(10));
		bundle.put("quantity", 3);
		post("/client/uniqueBundles/" + bundle.get("id") + "/processValidated", bundle);
		assertEquals(3, jdbc().queryForObject("select QUANTITY from UNIQUEBUNDLE where UNIQUEBUNDLE_ID = ?", Integer.class, bundle.get("id")));
		assertEquals(1, jdbc().queryForObject("select count(*) from VALIDATEDBUNDLE where PRIMARYID = ?", Integer.class, bundle.get("primaryID")));
	}

	@Test
	void productionQueueOfAMachineIsCreatedStartedAndProcessed() {
		fixture();
		// A production customer for the fixture's distribution point with internal number 6677. It
		// must be found both by distribution point with business unit 1 and by that number.
		jdbc().update("insert into PRODUCTIONCUSTOMER (PRODUCTIONCUSTOMER_ID, BUSINESSUNIT_ID, DISTRIBUTIONPOINT_ID, INTERNALCUSTOMERNUMBER, DIRECTLOAD) "
				+ "values (?, 1, ?, 6677, 'Y')", ID, ID);
		assertEquals(ID, ((Number) get("/client/productionCustomers?distributionPointID=" + ID + "&businessUnitID=1").getBody().get("id")).longValue());
		assertEquals("Kitchen rack", get("/client/productionCustomerValidationInfo/productionCustomerNumber:6677").getBody()
				.get("distributionPointDescription"));

		// A queue for machine 66 is created with process status 0 and patched to status 1. It is
		// then found by machine and status 1.
		ResponseEntity<Map> created = post("/client/productionQueues", Map.of("plantDepartmentMachineID", 66, "productionCustomerID", ID, "processStatus", 0));
		assertEquals(HttpStatus.CREATED, created.getStatusCode());
		long queueID = ((Number) created.getBody().get("id")).longValue();
		call(HttpMethod.PATCH, "/client/productionQueues/" + queueID, client(), Map.of("id", queueID, "processStatus", 1), Map.class);
		Map machine = get("/client/productionQueues/plantDepartmentMachineId:66?productionQueueStatus=1").getBody();
		assertEquals(6677, ((Number) ((Map) machine.get("productionCustomer")).get("internalCustomerNumber")).intValue());

		// Passing productionQueueID ties the new queue entry to the production queue, so the queue
		// can then be looked up by the workstation container ID.
		Map queued = post("/client/workstationContainers/processScannedContainer", Map.of("containerID", ID, "distributionPointID", ID,
				"productionQueueID", queueID)).getBody();
		Map forContainer = get("/client/productionQueues/workstationContainerID:" + queued.get("id")).getBody();
		assertEquals(6677, ((Number) ((Map) forContainer.get("productionCustomer")).get("internalCustomerNumber")).intValue());

		// Processing the queue with the list of entry IDs deletes those entries and sets
		// PROCESSSTATUS to 2.
		post("/client/productionQueues/" + queueID + "/process", List.of(queued.get("id")));
		assertEquals(0, jdbc().queryForObject("select count(*) from WORKSTATIONCONTAINER where WORKSTATIONCONTAINER_ID = ?", Integer.class,
				queued.get("id")));
		assertEquals(2, jdbc().queryForObject("select PROCESSSTATUS from PRODUCTIONQUEUE where PRODUCTIONQUEUE_ID = ?", Integer.class, queueID));
	}
}
