/*
 * Exposes truck-load operations to the client under /client/truckLoad: reading routes, delivery
 * days, packing-note containers and counts, linking and unlinking packing notes to routes, and
 * closing or reopening a truck. Each endpoint passes its request parameters straight to one
 * collaborator and returns that result without a mapper. Most reads go to pdTruckLoad, consignment
 * notes come from pdConsignmentNote, route links, reopening and route details go to
 * truckLoadService, and closing goes to truckLoadCloseProcesses. The three endpoints that change
 * route links or reopen a truck override the class-level @AbsTransactional with doCommit = true.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.delivery.NumberOfNotesAndContainersDTO;
import obvatia.bl.delivery.TruckLoadCloseProcesses;
import obvatia.bl.delivery.TruckLoadService;
import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDConsignmentNote;
import obvatia.dal.delivery.PDTruckLoad;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.DeliveryDayInfo;
import obvatia.rest.client.dtos.truckload.DeliveryNoteDetailsForMoveContainer;
import obvatia.rest.client.dtos.truckload.TruckLoadCloseResponseDTO;
import obvatia.rest.client.dtos.truckload.TruckLoadManagerPNContainer;
import obvatia.rest.client.dtos.truckload.TruckLoadManagerRouteInfo;
import obvatia.rest.client.dtos.truckload.TruckLoadRouteDetails;
import obvatia.rest.client.dtos.truckload.UnlinkedContainersAndNotesInfo;
import obvatia.rest.client.dtos.truckload.UnlinkedNote;
import obvatia.rest.controllers.GenericController;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/truckLoad")
@AbsTransactional
public class TruckLoadController implements GenericController {

	/**
	 * Serves linking, unlinking, reopening and both route-detail reads.
	 */
	private TruckLoadService truckLoadService;
	private PDTruckLoad pdTruckLoad;
	private PDConsignmentNote pdConsignmentNote;
	/**
	 * Used only by closeTruckLoad. Its response DTO is returned to the client as is.
	 */
	private TruckLoadCloseProcesses truckLoadCloseProcesses;
	
	/**
	 * linkToRoute is forwarded as a flag alongside the packing note ID.
	 */
	@GetMapping("/deliveryNoteDetailsForMoveContainer")
	public DeliveryNoteDetailsForMoveContainer getDeliveryNoteDetailsForMoveContainer(@RequestParam long packingNoteID,
																					  @RequestParam boolean linkToRoute) throws ServerArchipelException {				
		return pdTruckLoad.getDeliveryNoteDetailsForMoveContainer(packingNoteID, linkToRoute);
	}
	
	/**
	 * All four parameters go through unchanged to pdTruckLoad, which returns the route info
	 * entries for the move.
	 */
	@GetMapping("/possibleVisitsForMove")
	public List<TruckLoadManagerRouteInfo> getPossibleVisitsForMoveContainer(@RequestParam long customerID,
																    @RequestParam long deliveryPointID,
																	@RequestParam long packingNoteID,
																	@RequestParam boolean planned) throws ServerArchipelException {	
		return pdTruckLoad.getPossibleVisitsForMoveContainer(customerID, deliveryPointID, packingNoteID, planned);
	}

	@AbsTransactional(doCommit = true)
	@PostMapping("/unlinkPackingNoteFromRoute")
	public void unlinkPackingNoteFromRoute(@RequestParam long packingNoteID) throws ServerArchipelException {		
		truckLoadService.unlinkPackingNoteFromRoute(packingNoteID);
	}

	@AbsTransactional(doCommit = true)
	@PostMapping("/linkNoteToRoute")
	public void linkPackingNoteToRoute(@RequestParam long packingNoteID,
									   @RequestParam long routeControlID) throws ServerArchipelException {
		truckLoadService.linkPackingNoteToRoute(packingNoteID, routeControlID);
	}
	
	/**
	 * The request carries no route filter, unlike the partially-loaded and not-loaded counts,
	 * which both take a routeControlID.
	 */
	@GetMapping("/numberOfUnlinkedContainersAndNotes")
	public UnlinkedContainersAndNotesInfo getNumberOfUnlinkedContainersAndNotes() throws ServerArchipelException {
		return pdTruckLoad.getNumberOfUnlinkedContainersAndNotes();
	}

	@GetMapping("/numberOfPartiallyLoadedNotes")
	public int getNumberOfPartiallyLoadedNotes(@RequestParam long routeControlID) throws ServerArchipelException {
		return pdTruckLoad.getNumberOfPartiallyLoadedNotes(routeControlID);
	}
	
	@GetMapping("/deliveryDays")
	public List<DeliveryDayInfo> getDeliveryDays() throws ServerArchipelException {
		return pdTruckLoad.getDeliveryDays();
	}
	
	@GetMapping("/packingNoteContainers")
	public List<TruckLoadManagerPNContainer> getPackingNoteContainersPerRoute(@RequestParam long routeControlID, @RequestParam boolean showOnlyPacked) throws ServerArchipelException {
		return pdTruckLoad.getPackingNoteContainersPerRoute(routeControlID, showOnlyPacked);
	}
	
	/**
	 * Returns plain consignment note IDs, not resources.
	 */
	@GetMapping("/consignmentNotes")
	public List<Long> getConsignmentNotes(@RequestParam long routeControlID) throws ServerArchipelException {
		return pdConsignmentNote.getConsignmentNotesForRouteControl(routeControlID);
	}
	
	@GetMapping("/unlinkedNotes")
	public List<UnlinkedNote> getUnlinkedNotes() throws ServerArchipelException {
		return pdTruckLoad.getUnlinkedNotes();	
	}
	
	/**
	 * deliveryDate is forwarded as the raw long the client sends, and showLoaded as a flag.
	 */
	@GetMapping("/routesPerDeliveryDay")
	public List<TruckLoadRouteDetails> getRoutesDetailsPerDeliveryDay(@RequestParam long deliveryDate, @RequestParam boolean showLoaded) throws ServerArchipelException {
		return truckLoadService.getRoutesDetailsPerDeliveryDay(deliveryDate, showLoaded);		
	}
	
	@GetMapping("/numberOfNotLoadedNotesOrContainers")
	public NumberOfNotesAndContainersDTO getNumberOfNotLoadedNotesOrContainers(@RequestParam long routeControlID) throws ServerArchipelException {
		return pdTruckLoad.getNumberOfNotLoadedNotesOrContainers(routeControlID);		
	}
	
	/**
	 * Returns the TruckLoadCloseResponseDTO built by truckLoadCloseProcesses rather than void, so
	 * the client receives the close result.
	 */
	@PostMapping("/closeTruck")
	public TruckLoadCloseResponseDTO closeTruckLoad(@RequestParam long routeControlID) throws ServerArchipelException {
		return truckLoadCloseProcesses.closeTruckLoad(routeControlID);		
	}
	
	/**
	 * Takes the same routeControlID as closeTruck, and all the work is done in truckLoadService.
	 */
	@AbsTransactional(doCommit = true)
	@PostMapping("/reopenTruck")
	public void reopenTruck(@RequestParam long routeControlID) throws ServerArchipelException {
		truckLoadService.reopenTruck(routeControlID);		
	}
	
	@GetMapping("/routeDetails")
	public TruckLoadRouteDetails getRouteDetails(@RequestParam long routeControlID) throws ServerArchipelException {
		return truckLoadService.getRouteDetails(routeControlID);
	}
}
