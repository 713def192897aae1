/*
 * Moves packing notes between route controls and reports truck-load status per route. Linking a
 * packing note reuses or creates a stop on the target route, links the packing note and the
 * further packing notes the data layer returns for it on its original route, then adjusts the
 * moved-out and moved-in container counters in the route control extra info. Route listings derive
 * each route's status from start times, truck-load status and packing status, and can hide loaded
 * and departed routes. Reopening a truck resets the extra info, and also the route control when
 * the Android route assistant module is active.
 */
package obvatia.bl.delivery;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.truckload.TruckLoadRouteStatus;
import obvatia.dal.billing.PDRouteControl;
import obvatia.dal.billing.PDRouteControlExtraInfo;
import obvatia.dal.billing.PDStop;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDTruckLoad;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.truckload.TruckLoadRouteDetails;
import obvatia.server.SystemSettingsAndModulesMgr;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class TruckLoadService extends GenericService {

    // ---------------------------------------------------------------
    // DEPENDENCY INJECTION
    // ---------------------------------------------------------------

    private SystemSettingsAndModulesMgr    systemSettingsAndModulesMgr;
    private PDStop                         pdStop;
    private PDPackingNote                  pdPackingNote;
    private PDRouteControlExtraInfo        pdRouteControlExtraInfo;
    private PDTruckLoad                    pdTruckLoad;
    private PDRouteControl                 pdRouteControl;

    /**
     * The stop is resolved first because the packing notes are linked to that stop; a stop only
     * gets created when the data layer finds none to reuse.
     */
    public void linkPackingNoteToRoute(long packingNoteID, long routeControlID) throws ServerArchipelException {
        // try to reuse existing stop, if available
        Stop stop = pdStop.getStopToMovePackingNoteToRouteControl(packingNoteID, routeControlID);

        // create new stop if there is no stop existing
        if (stop == null) {
                stop = createStop(packingNoteID, routeControlID);
        }

        // Read before the packing notes are relinked, while the packing note still points to the
        // route it is leaving.
        long originalRouteControlID = getOriginalRouteControlIDForPackingNote(packingNoteID);

        // update packing notes and associate to the stop
        List<Long> packingNoteList = getPackingNotesToBeLinkedToRouteControl(packingNoteID, originalRouteControlID);
        // The linked list holds the given packing note plus the others found for the original
        // route, so they move together onto the same stop.
        pdPackingNote.linkPackingNotesToRouteAndStop(packingNoteList, routeControlID, stop);

        // update the number of containers moved out of the original route and into the new one
        if(originalRouteControlID > 0) {
            pdRouteControlExtraInfo.updateNrContainersMoveOut(packingNoteID, originalRouteControlID);
        }
        pdRouteControlExtraInfo.updateNrContainersMoveIn(packingNoteID, routeControlID);
    }

    /**
     * This method return original route control for the packing note
     */
    public long getOriginalRouteControlIDForPackingNote(long packingNoteID) throws ServerArchipelException {
        // Reads the ROUTECONTROL_ID column of the PACKINGNOTE row with the given PACKINGNOTE_ID.
        return HelperService.getIDByCode("PACKINGNOTE", "PACKINGNOTE_ID", "ROUTECONTROL_ID",
                packingNoteID);
    }

    /**
     * The given packing note is always first in the list; the route control passed in is the
     * original route, not the target one.
     */
    private List<Long> getPackingNotesToBeLinkedToRouteControl(long packingNoteID, long routeControlID)
            throws ServerArchipelException {
        List<Long> packingNoteList = new ArrayList<>();
        packingNoteList.add(packingNoteID);

        packingNoteList.addAll(pdPackingNote.getOtherPackingNotesLinkedToContainerAndRouteControl(packingNoteID, routeControlID));
        return packingNoteList;
    }

    /**
     * Builds a stop on the target route for the packing note's customer and delivery point with
     * fixed initial status values, a delivery fee from the CHARGEDELIVERYFEE setting and the
     * current user and time, then stores it so the caller can link packing notes to it.
     */
    private Stop createStop(long packingNoteID, long routeControlID) throws ServerArchipelException {
        Stop stop;
        stop = new Stop();
        stop.setRouteControl(new RouteControl(routeControlID));
        stop.setCustomer(new Customer(pdPackingNote.getCustomerForPackingNote(packingNoteID)));
        stop.setRouteListInstructions(null);
        stop.setStatus(0);
        stop.setDeliveryFee(systemSettingsAndModulesMgr.getIntSettingValue("CHARGEDELIVERYFEE"));
        stop.setContainerNumber(null);
        stop.setServices(0); // means they are not filled
        stop.setUnloadingStatus(1);
        stop.setSortingStatusBag(1);
        stop.setScrutinyStatus(11);
        stop.setDeliveryPoint(new DeliveryPoint(getDeliveryPointForPackingNote(packingNoteID)));
        stop.setStopType(4);
        stop.setEmailStatusCNTUsageRpt(0); // ==> not yet considered
        stop.setSystemUserID(ServerSessionMgr.getCurrentSysUserID());
        stop.setTimestamp(Timestamp.valueOf(LocalDateTime.now()));
        pdStop.create(stop);
        return stop;
    }

    public long getDeliveryPointForPackingNote(long packingNoteID) throws ServerArchipelException {
        // Reads the DELIVERYPOINT_ID column of the PACKINGNOTE row with the given PACKINGNOTE_ID.
        return HelperService.getIDByCode("PACKINGNOTE", "PACKINGNOTE_ID", "DELIVERYPOINT_ID",
                packingNoteID);
    }

    public void unlinkPackingNoteFromRoute(long packingNoteID) throws ServerArchipelException {
        // The move-out counter is updated before unlinking because the route it applies to is read
        // from the packing note's current route.
        pdRouteControlExtraInfo.updateNrContainersMoveOut(packingNoteID, getOriginalRouteControlIDForPackingNote(packingNoteID));
        pdPackingNote.unlinkPackingNoteFromRoute(packingNoteID);
    }

    public List<TruckLoadRouteDetails> getRoutesDetailsPerDeliveryDay(long deliveryDateNumber, boolean showLoadedRoutes)
            throws ServerArchipelException {
        List<TruckLoadRouteDetails> routesInfoList = pdTruckLoad.getRoutesDetailsPerDeliveryDay(deliveryDateNumber);

        // Statuses are filled in before filtering, since the filter below tests them.
        routesInfoList.forEach(routeDTO -> routeDTO.setStatus(calculateStatusForRoute(routeDTO)));

        if(!showLoadedRoutes) {
            // Keeps routes whose status is PACKING, PACKED or LOADING.
            Predicate<TruckLoadRouteDetails> wasNotLoadedYet = routeDTO ->
                    !((routeDTO.getStatus() == TruckLoadRouteStatus.LOADED)
                    || (routeDTO.getStatus() == TruckLoadRouteStatus.DEPARTED));
            routesInfoList = routesInfoList.stream()
                    .filter(wasNotLoadedYet)
                    .collect(Collectors.toList());
        }
        return routesInfoList;
    }

    /**
     * Example: start time -999 with truck-load status 2 or 4 gives LOADING, with 3 gives LOADED,
     * otherwise packing status 4 gives PACKED and anything else PACKING; a route control start
     * time of 800 against a route start time of 700 gives DEPARTED whatever the other statuses
     * are.
     */
    private static TruckLoadRouteStatus calculateStatusForRoute(TruckLoadRouteDetails routeDetails) {
        TruckLoadRouteStatus status;
        if (routeDetails.getRouteControlStartTime() == -999L
                || routeDetails.getRouteControlStartTime() == routeDetails.getRouteStartTime()) {
            // start time is empty (-999) or start time is equal with route start time
            if (routeDetails.getTruckLoadStatus() == 3) {
                status = TruckLoadRouteStatus.LOADED;
            } else if (routeDetails.getTruckLoadStatus() == 2
                    || routeDetails.getTruckLoadStatus() == 4) {
                status = TruckLoadRouteStatus.LOADING;
            } else {
                if (routeDetails.getPackingStatus() == 4) {
                    status = TruckLoadRouteStatus.PACKED;
                } else {
                    status = TruckLoadRouteStatus.PACKING;
                }
            }
        } else {
            // start time is not equal with route start time
            status = TruckLoadRouteStatus.DEPARTED;
        }
        return status;
    }

    public void reopenTruck(long routeControlID) throws ServerArchipelException {
        // reopen the truck in RCEI
        pdRouteControlExtraInfo.updateRouteControlExtraInfoForReopenTruck(routeControlID);

        // The route control itself is only reset when the Android route assistant module is
        // present; the extra info is always reset.
        if(systemSettingsAndModulesMgr.hasModule(ABSModules.ROUTEASSISTANTANDROID))
            pdRouteControl.updateRouteControlForReopenTruck(routeControlID);
    }

    public TruckLoadRouteDetails getRouteDetails(long routeControlID) throws ServerArchipelException {
        TruckLoadRouteDetails routeInfo = pdTruckLoad.getRouteDetails(routeControlID);
        // The data layer leaves the status unset, so it is derived here with the same rule as the
        // daily route listing.
        routeInfo.setStatus(calculateStatusForRoute(routeInfo));
        return routeInfo;
    }

}
