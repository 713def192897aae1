package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControlExtraInfo;
import obvatia.bl.customer.Customer;
import obvatia.bl.webservices.tla.TruckLoadAssistantMobileWS;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.PDRouteControlExtraInfo;
import obvatia.dal.delivery.PDConsignmentNote;
import obvatia.dal.delivery.PDTruckLoad;
import obvatia.dto.tla.request.TLAMarkReadyForTransferRequestDTO;
import obvatia.dto.tla.response.TLAMarkReadyForTransferResponseDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.truckload.TruckLoadCloseResponseDTO;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.spring.IABSInjectable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * <p>This method object is to be used for the whole process of closing a route.
 * The general method {@link #closeTruckLoad(long)} gathers all other core methods.
 * All important actions are performed in the other methods of this object instead of in the main method.
 *
 * <p><b>A. The first part consists in a CLOSE TRUCK LOAD process:</b>
 * <ol>
 *     <li>{@link #updateOrCreateRceiWhenClosingRoute(long)} - to ensure we have a ROUTECONTROLEXTRAINFO entry
 *     for the route control.</li>
 *     <li>{@link #finishTruckLoad(long)} - processes all open delivery notes linked to the route</li>
 *     <li>{@link #generateConsignmentNotes(long, RouteInfoForFinishingLoadDTO)} - generates the consignment notes</li>
 *     <li>{@link #reverseTruckLoadStatusWhenErrorDuringClosingRoute(long)} - if any errors occur in 'finishTruckLoad',
 *     we revert the RCEI truck load status</li>
 * </ol>
 *
 * <p><b>B. The second part consists in a MARK TRUCK AS READY_FOR_TRANSFER process, with the steps below:</b>
 * <ol>
 *     <li>fill a DTO with the route id and deciding whether to delete not-visited stops or
 *     not based on the current value of DELETENOTVISITEDSTOPS (if value is '0' or '2' we don't delete)</li>
 *     <li>call the web service method from Truckload Assistant</li>
 * </ol>
 *
 * <p><b>Note</b>: The close truck load and the TLA part are kept separate:
 * <ul>
 *     <li>if the close truck load throws an error, we revert it</li>
 *     <li>if the TLA part throws an error, the error code is set on the response without affecting
 *     close truck load</li>
 * </ul>
 */
@Service
public class TruckLoadCloseProcesses implements MethodObject, IABSInjectable {

    /**
     * Injected collaborators; the transactional methods below only take effect when called through
     * runThroughProxy, not on this directly.
     */
    private PDTruckLoad pdTruckLoad;

    private PDRouteControlExtraInfo pdRouteControlExtraInfo;

    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

    private DeliveryService deliveryService;

    private PDConsignmentNote pdConsignmentNote;


    public TruckLoadCloseResponseDTO closeTruckLoad(long routeControlID) throws ServerArchipelException {
        return closeTruckLoad(routeControlID, true);
    }

    public TruckLoadCloseResponseDTO closeTruckLoadForTLA(long routeControlID) throws ServerArchipelException {
        return closeTruckLoad(routeControlID, false);
    }

    /**
     * Closing and marking ready for transfer are independent: a failure in stage 1 is reverted and
     * reported through ExceptionHandlerServer, while a failure in stage 2 only sets an error code
     * on the returned response.
     */
    public TruckLoadCloseResponseDTO closeTruckLoad(long routeControlID, boolean markReadyForTransfer)
            throws ServerArchipelException {

        // we pass through the spring proxy so that this method runs in its own transaction
        runThroughProxy(this).updateOrCreateRceiWhenClosingRoute(routeControlID);

        TruckLoadCloseResponseDTO response = new TruckLoadCloseResponseDTO();

        // stage 1 - close truck load
        try {
            // finishTruckLoad commits in its own transaction, so when it throws, its own work is
            // rolled back while the RCEI row created above stays; the reversal below is needed to
            // undo the status that row got.
            response.setConsNoteNumberList(runThroughProxy(this).finishTruckLoad(routeControlID));

        } catch (ServerArchipelException ex) {

            // we pass through the spring proxy so that this method runs in its own transaction
            runThroughProxy(this).reverseTruckLoadStatusWhenErrorDuringClosingRoute(routeControlID);

            // The reversal runs before the exception is handled, so the RCEI status is restored
            // even if handle rethrows and stage 2 never runs.
            ExceptionHandlerServer.handle(ex);
        }

        // stage 2 - mark ready for transfer
        if (markReadyForTransfer) {
            // Stage 2 runs even after a handled stage 1 failure if handle does not rethrow; the
            // response then carries no consignment note numbers.
            try {
                TLAMarkReadyForTransferResponseDTO markReadyForTransferResponse = runThroughProxy(this).markRouteReadyForTransfer(
                        routeControlID);
                response.setErrorCode(markReadyForTransferResponse.getErrorCode());

            } catch (ServerArchipelException ex) {
                // Any exception from the web service call is turned into code "999" and only
                // logged, so the caller always receives a response from this stage.
                response.setErrorCode("999"); // means we have unknown error
                ExceptionHandlerServer.handleWithLogOnly(ex, ex.getMessage());
            }
        }
        return response;
    }

    /**
     * The main logic of the close truck load process:
     * <ul>
     *     <li>unlink the unloaded packing notes from the route control and update the delivery date of its
     *     packing notes</li>
     *     <li>process the delivery notes of all packing notes of the route control that are not processed yet</li>
     *     <li>mark the truck load as completed and generate the consignment notes</li>
     * </ul>
     *
     * @param routeControlID the id of the route control that we want to close its truck load.
     * @return the numbers of the generated consignment notes
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public List<Long> finishTruckLoad(long routeControlID) throws ServerArchipelException {
        // Route info is read before unlinking and processing, so the container counts and driving
        // date used later reflect the route as it stood when closing started.
        RouteInfoForFinishingLoadDTO routeInfo = pdTruckLoad.getRouteInfoForFinishingLoad(routeControlID);

        // unlink the packing notes having status UNLOADED_PN from the route control
        pdTruckLoad.unlinkUnloadedPNFromRouteControl(routeControlID);

        // update the delivery date of the packing notes to the driving date of the route control
        pdTruckLoad.updateDeliveryDatePNFromRouteControl(routeControlID, routeInfo.getRouteControlDrivingDate());

        // process the delivery notes of the packing notes that are not processed yet
        List<PackingNote> packingNotesNotProcessed = pdTruckLoad.getNotProcessedPackingNotesForRouteControl(
                routeControlID);
        // Each unprocessed packing note gets its delivery note processed; origin 3 is passed as
        // the flag argument, and an empty list simply skips to completion.
        for (PackingNote packingNote : packingNotesNotProcessed) {
            deliveryService.processDeliveryNote(null, packingNote, getCurrentPlant(),
                    packingNote.getOrigin() == 3, true);
        }

        // Completion is recorded before consignment notes are generated; both belong to the same
        // new transaction, so a failure in generation also rolls back the completion.
        markTruckLoadCompleted(routeControlID, routeInfo);

        List<Long> consignmentNoteIdsList = generateConsignmentNotes(routeControlID, routeInfo);
        return consignmentNoteIdsList;
    }

    /**
     * Returns the note numbers of the consignment notes created, one per customer group and level
     * key; an empty input gives an empty list, but empty notes of the route are still cancelled.
     */
    private List<Long> generateConsignmentNotes(long routeControlID, RouteInfoForFinishingLoadDTO routeInfo)
            throws ServerArchipelException {
        List<Long> consNotes = new ArrayList<>();
        List<PackingNote> packingNoteListForConsNote = pdTruckLoad.getPNInfoForConsNote(routeControlID);

        // group the packing notes per customer (customers with consignment note level 0 are skipped), then for each
        // customer group them by the consignment note level (customer, department, delivery point, reference)
        Map<Long, List<PackingNote>> pnPerCustomerMap = packingNoteListForConsNote.stream()
                .filter(pn -> pn.getCustomer()
                        .getConsignmentNoteLevel() != 0)
                .collect(Collectors.groupingBy(pn -> pn.getCustomer()
                        .getID()));

        // Every list in the map is non-empty because groupingBy only creates keys for present
        // elements, so get(0) cannot fail.
        for (Map.Entry<Long, List<PackingNote>> pnPerCustomerEntry : pnPerCustomerMap.entrySet()) {
            List<PackingNote> pnPercustomerList = pnPerCustomerEntry.getValue();
            Customer currentCustomer = pnPercustomerList.get(0)
                    .getCustomer();
            // One RouteStop instance is reused for every group of this customer; only its stop
            // number changes, taken from the first packing note of each group.
            RouteStop routeStop = new RouteStop();
            Route route = new Route(routeInfo.getRouteID());
            final int consignmentLevel = currentCustomer.getConsignmentNoteLevel();

            // A level outside 1 to 4 maps every packing note to the key "", so all of that
            // customer's notes end up on one consignment note.
            Map<String, List<PackingNote>> pnPerConsNoteLevel = pnPercustomerList.stream()
                    .collect(Collectors.groupingBy(pn -> groupByConsignmentNoteLevel(consignmentLevel, pn)));

            for (Map.Entry<String, List<PackingNote>> entry : pnPerConsNoteLevel.entrySet()) {
                List<PackingNote> pnList = entry.getValue();
                routeStop.setStopNumber(pnList.get(0)
                        .getStopNumber());
                ConsignmentNote consNote = deliveryService.createConsNoteAndLinkPackingNotes(null,
                        routeInfo.getRouteControlDrivingDate(), currentCustomer, route,
                        routeStop, null, pnList);

                consNotes.add(Long.valueOf(consNote.getNoteNumber()));
            }
        }
        // Runs after creation, so any consignment note of this route and driving date left without
        // packing notes is cancelled.
        pdConsignmentNote.cancelEmptyConsNotesBelongingToRoute(routeInfo.getRouteID(),
                routeInfo.getRouteControlDrivingDate());

        return consNotes;
    }

    // runs in a new transaction, committing its changes independently of the calling transaction
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void updateOrCreateRceiWhenClosingRoute(long routeControlID) throws ServerArchipelException {
        pdRouteControlExtraInfo.updateOrCreateRceiWhenClosingRoute(routeControlID);
    }

    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public void reverseTruckLoadStatusWhenErrorDuringClosingRoute(long routeControlID) throws ServerArchipelException {
        pdRouteControlExtraInfo.reverseTruckLoadStatusWhenErrorDuringClosingRoute(routeControlID);
    }

    /**
     * Runs in its own committed transaction, so a failure here cannot roll back the already
     * committed truck load close.
     */
    @AbsTransactional(propagation = AbsPropagation.REQUIRES_NEW, doCommit = true)
    public TLAMarkReadyForTransferResponseDTO markRouteReadyForTransfer(long routeControlID)
            throws ServerArchipelException {
        TLAMarkReadyForTransferRequestDTO tlaMarkReadyForTransferRequestDTO = new TLAMarkReadyForTransferRequestDTO();
        tlaMarkReadyForTransferRequestDTO.setRouteControlID(routeControlID);
        int ssDeleteNotVisistedStops = systemSettingsAndModulesMgr.getIntSettingValue(
                "DELETENOTVISITEDSTOPS");
        // setting values 0 and 2 mean the not-visited stops are kept
        tlaMarkReadyForTransferRequestDTO.setDeleteNotVisitedStops(
                ssDeleteNotVisistedStops != 0
                        && ssDeleteNotVisistedStops != 2);
        // The bean is looked up at call time rather than injected.
        return getBean(TruckLoadAssistantMobileWS.class).markReadyForTransfer(tlaMarkReadyForTransferRequestDTO);
    }

    /**
     * Level 4 keys by reference number; a missing reference number maps to the key "", since
     * groupingBy rejects a null key with a NullPointerException.
     */
    private static String groupByConsignmentNoteLevel(int consignmentNoteLevel, PackingNote pn) {
        String s;
        switch (consignmentNoteLevel) {
            case 1: // by customer
                s = String.valueOf(pn.getCustomer()
                        .getID());
                break;
            case 2: // by department
                s = String.valueOf(pn.getDepartment()
                        .getID());
                break;
            case 3: // by delivery point
                s = String.valueOf(pn.getDeliveryPoint()
                        .getID());
                break;
            case 4: // by reference number
                s = pn.getReferenceNumber() != null ? pn.getReferenceNumber() : "";
                break;
            default:
                s = ""; // until needed, we prevent any null exceptions
                break;
        }
        return s;
    }

    private void markTruckLoadCompleted(long routeControlID, RouteInfoForFinishingLoadDTO routeInfo)
            throws ServerArchipelException {
        RouteControlExtraInfo rce = new RouteControlExtraInfo(routeControlID);
        // Example: capacity 10, loaded 7, not loaded 5 gives 3 left behind below max (min of 3 and
        // 5) and 2 exceeding max (7 plus 5 minus 10).
        if (routeInfo.getMaxCapacity() >= routeInfo.getNoContainerLoaded()) {
            // here we have at least the first part of the expression of Math.min() positive
            rce.setNrContLeftBehindBelowMax(
                    Math.min((routeInfo.getMaxCapacity() - routeInfo.getNoContainerLoaded()),
                            routeInfo.getNoContainerNotLoaded()));
            rce.setNrContLeftBehindExceedingMax(
                    Math.max(0, routeInfo.getNoContainerLoaded() + routeInfo.getNoContainerNotLoaded()
                            - routeInfo.getMaxCapacity()));
        } else {
            // Already over capacity, so every container not loaded counts as exceeding max and the
            // below-max count is left unset.
            rce.setNrContLeftBehindExceedingMax(routeInfo.getNoContainerNotLoaded());
        }
        pdRouteControlExtraInfo.updateForTruckLoadCompleted(rce);
    }

}
