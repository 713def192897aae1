/*
 * Tracks the containers scanned at the current workstation and the bundles placed in them.
 * Scanning a container updates it through ContainerService, records a container scan and stores a
 * new workstation-container record stamped with the session's workstation, business unit and user.
 * Scanning a bundle first detaches it from any earlier container, links it to the given container,
 * creates the workstation-container record only when no ID is supplied, and may open a
 * replenishment adjustment. Packing and removal update the container and record a scan before the
 * workstation-container record is deleted.
 */
package obvatia.bl.workstationcontainer;

import obvatia.bl.GenericService;
import obvatia.bl.container.ContainerService;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerContentBundle;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.delivery.ProdReplenishAdjustmentService;
import obvatia.bl.delivery.WorkstationContainer;
import obvatia.bl.scan.TransactionType;
import obvatia.bl.scan.UniqueBundle;
import obvatia.dal.applicationaccess.PDProductionQueue;
import obvatia.dal.delivery.PDContainer;
import obvatia.dal.delivery.PDContainerContentBundle;
import obvatia.dal.delivery.PDWorkstationContainer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.ScannedContainerDTO;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class WorkstationContainerService extends GenericService {

    private ContainerService containerService;
    private ProdReplenishAdjustmentService prodReplenishAdjustmentService;
    private PDWorkstationContainer pdWorkstationContainer;
    private PDContainerContentBundle pdContainerContentBundle;
    private PDProductionQueue pdProductionQueue;
    private PDContainer pdContainer;

    /**
     * Uses the container's own distribution point ID with 53, records a 554 scan, and deletes the
     * workstation-container record only after both calls succeed.
     */
    public void packContainer(WorkstationContainer workstationContainer) throws ServerArchipelException {
        final Container container = workstationContainer.getContainer();
        containerService.updateContainer(container, container.getDistributionPoint().getID(), 53);
        containerService.createContainerScan(container, 554L);
        pdWorkstationContainer.remove(workstationContainer.getID());
    }

    public void removeWorkstationContainerFromQueue(long workstationContainerID) throws ServerArchipelException {
        // Only the ID is known here; loadInfo fills in the rest, including the container whose ID
        // is read next.
        final var workstationContainer = new WorkstationContainer(workstationContainerID);
        pdWorkstationContainer.loadInfo(workstationContainer);

        final long containerID = workstationContainer.getContainer().getID();
        // Replenishment records and content-bundle links are deleted before the container is reset
        // with distribution point -1 and 10, and the record itself is removed last.
        prodReplenishAdjustmentService.deleteReplenishmentReplacementRecordsForContainer(containerID);
        pdContainerContentBundle.deleteContainerContentBundleForContainer(containerID);
        containerService.updateContainer(workstationContainer.getContainer(), -1L, 10);
        containerService.createContainerScan(workstationContainer.getContainer(), 0L);

        pdWorkstationContainer.remove(workstationContainer.getID());
    }


    public WorkstationContainer processScannedBundle(long workstationContainerID, Container container, final UniqueBundle uniqueBundle) throws ServerArchipelException {
        WorkstationContainer workstationContainer;

        // Any ID of zero or below, for example 0 or -1, counts as "no record yet" and leads to a
        // new record being created below.
        if (workstationContainerID > 0) workstationContainer = new WorkstationContainer(workstationContainerID);
        else workstationContainer = null;

        // Runs before the new link is created, so the bundle's earlier container link is dropped
        // first and is not left alongside the new one.
        pdContainerContentBundle.disconnectUniqueBundleFromPreviousContainer(uniqueBundle.getID());

        connectUniqueBundleToContainer(container, uniqueBundle);

        if (workstationContainer == null) {
            // Passes -1 when the bundle has no distribution point, and newItem is false for
            // records created from a bundle scan.
            workstationContainer = processScannedContainer(container,
                    uniqueBundle.getDistributionPoint() != null ? uniqueBundle.getDistributionPoint().getID() : -1L, false);
        }

        adjustRejectedUniqueBundlesForContainersInBufferZone(uniqueBundle);

        // Reloaded by ID whether the record was just created or already existed, then given the
        // container's content bundles as read after the new link was stored.
        workstationContainer = pdWorkstationContainer.getWorkstationContainerByID(workstationContainer.getID());
        workstationContainer.getContainer()
                .setContainerContentBundles(pdContainerContentBundle.getContainerContentBundlesForContainer(workstationContainer.getContainer()
                        .getID()));

        return workstationContainer;
    }

    private WorkstationContainer processScannedContainer(Container container, long distributionPointId, boolean newItem) throws ServerArchipelException {
        containerService.updateContainer(container, distributionPointId, 51);
        containerService.createContainerScan(container, 553L);
        // Passes 51 to updateContainer and records a 553 scan, the same value
        // createWorkstationContainer uses as the record's transaction type.
        return createWorkstationContainer(container, newItem);
    }

    public ContainerContentBundle connectUniqueBundleToContainer(Container container, final UniqueBundle uniqueBundle) throws ServerArchipelException {
        final var ccb = new ContainerContentBundle();
        ccb.setContainer(container);
        ccb.setUniqueBundle(uniqueBundle);
        ccb.setCreationUser(getSession().getSysUserProfile());
        ccb.setCreationTimestamp(Timestamp.valueOf(LocalDateTime.now()));

        pdContainerContentBundle.create(ccb);
        return ccb;
    }

    private WorkstationContainer createWorkstationContainer(Container container, boolean newItem) throws ServerArchipelException {
        final var workstationContainer = new WorkstationContainer();
        workstationContainer.setWorkstation(getSession().getWorkstation());
        workstationContainer.setContainer(container);
        // Scan date and creation timestamp come from separate now() calls, so they can differ
        // slightly.
        workstationContainer.setScanDate(Timestamp.valueOf(LocalDateTime.now()));
        workstationContainer.setTransactionType(new TransactionType(553L));
        workstationContainer.setBusinessUnit(getSession().getCurrentBusinessUnit());
        workstationContainer.setCreationUser(getSession().getSysUserProfile());
        workstationContainer.setCreationTimestamp(Timestamp.valueOf(LocalDateTime.now()));
        workstationContainer.setNewItem(newItem);
        pdWorkstationContainer.create(workstationContainer);
        return workstationContainer;
    }

    private void adjustRejectedUniqueBundlesForContainersInBufferZone(UniqueBundle uniqueBundle) throws ServerArchipelException {
        // Only a bundle with a customer, not customer-owned, in stay type 4 and stay number 30 is
        // considered; getStay() is read without a null check, so it must be set once the first two
        // conditions hold.
        if (uniqueBundle.getCustomer() != null && !uniqueBundle.isCustomerOwned() &&
                uniqueBundle.getStay().getStayType() == 4 && uniqueBundle.getStay().getStayNr() == 30) {

            final long openRejectionsQuantityForUniqueBundle =
                    prodReplenishAdjustmentService.getOpenRejectionsQuantityForUniqueBundle(uniqueBundle.getID());

            // An adjustment is created only when the open rejections quantity is negative: -2 goes
            // on to create one with 3 and the bundle's full quantity, while 0 or 5 returns here.
            if (openRejectionsQuantityForUniqueBundle >= 0) return;

            prodReplenishAdjustmentService.createProdReplenishAdjustmentForUniqueBundle(
                    uniqueBundle, 3, uniqueBundle.getQuantity());
        }
    }

    public WorkstationContainer processScannedContainer(ScannedContainerDTO scannedContainerDTO) throws ServerArchipelException {
        // The Container is built from the DTO's ID alone; the DTO also supplies the distribution
        // point and the newItem flag stored on the record.
        final WorkstationContainer workstationContainer = processScannedContainer(new Container(scannedContainerDTO.getContainerID()), scannedContainerDTO.getDistributionPointID(), scannedContainerDTO.isNewItem());

        // The total weight starts out equal to the tare weight.
        workstationContainer.getContainer().setTotalWeight(workstationContainer.getContainer().getTareWeight());

        workstationContainer.getContainer()
                .setContainerContentBundles(pdContainerContentBundle.getContainerContentBundlesForContainer(workstationContainer.getContainer()
                        .getID()));

        // Replaces the container type with one loaded by its ID through genericLoadInfo.
        workstationContainer.getContainer()
                .setContainerType(genericLoadInfo(workstationContainer.getContainer().getContainerType().getID(), ContainerType.class));

        workstationContainer.getContainer()
                .setSecondaryID(pdContainer.getSecondaryID(scannedContainerDTO.getContainerID()));

        return workstationContainer;
    }

    public void updateProductionQueueStatusInProgress(long productionQueueId) throws ServerArchipelException {
        // IDs of zero or below, such as 0 or -1, are ignored without any update; other IDs are
        // passed to updateProductionQueueStatus with 1.
        if (productionQueueId <= 0) return;
        pdProductionQueue.updateProductionQueueStatus(productionQueueId, 1);
    }

    public void removeWorkstationContainers(List<Long> workstationContainerIDList) throws ServerArchipelException {
        if (workstationContainerIDList == null || workstationContainerIDList.isEmpty()) {
            return;
        }

        // Each entry gets the same reset as in removeWorkstationContainerFromQueue (-1 and 10, a 0
        // scan, then removal), but replenishment records and content-bundle links are not deleted
        // here.
        for (long workstationContainerID : workstationContainerIDList) {
            final var workstationContainer = new WorkstationContainer(workstationContainerID);
            pdWorkstationContainer.loadInfo(workstationContainer);
            containerService.updateContainer(workstationContainer.getContainer(), -1L, 10);
            containerService.createContainerScan(workstationContainer.getContainer(), 0L);
            pdWorkstationContainer.remove(workstationContainer.getID());
        }
    }
}
