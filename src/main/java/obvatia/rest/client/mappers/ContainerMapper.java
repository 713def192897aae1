/*
 * Converts a container between its business object and its REST resource. On the way out, related
 * owner, business unit and distribution point objects are reduced to IDs, with -1 standing for
 * none. On the way back, only positive IDs become new stub objects that carry just that ID. Dates
 * go through ABSDateUtils, and container type, stay and content bundles are handed to their own
 * mappers. The customer is looked up through PDContainer on the way out only.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.Container;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.delivery.PDContainer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.ContainerResource;
import obvatia.util.ABSDateUtils;

import org.springframework.stereotype.Service;

@Service
public class ContainerMapper implements GenericMapper<ContainerResource, Container> {

    private ContainerTypeMapper containerTypeMapper;
    /**
     * Only updateResourceFromPO uses it, to look up the container's customer by container ID.
     */
    private PDContainer pdContainer;
    private CustomerMapper customerMapper;
    private StayMapper stayMapper;
    private ContainerContentBundleMapper containerContentBundleMapper;

    @Override
    public void updateResourceFromPO(ContainerResource containerResource, Container container) throws ServerArchipelException {
        containerResource.setPrimaryID(container.getPrimaryID());
        containerResource.setSecondaryID(container.getSecondaryID());
        containerResource.setUsedByOtherBU(container.isUsedByOtherBU());

        // A missing owner becomes -1, which the reverse method's check for a value above 0 turns
        // back into null.
        containerResource.setOwnerCustomerID(container.getOwnerCustomer() != null ? container.getOwnerCustomer().getID() : -1);
        containerResource.setOwnerBusinessUnitID(container.getOwnerBusinessUnit() != null ? container.getOwnerBusinessUnit().getID() : -1);
        containerResource.setBusinessUnitID(container.getBusinessUnit() != null ? container.getBusinessUnit().getID() : -1);

        containerResource.setDateActive(ABSDateUtils.fromDateToLong(container.getDateActive()));
        containerResource.setDateInactive(ABSDateUtils.fromDateToLong(container.getDateInactive()));
        containerResource.setContainerType(containerTypeMapper.getResourceFromPO(container.getContainerType()));
        containerResource.setTareWeight(container.getTareWeight());
        // The customer is read from PDContainer with the container's ID instead of from the
        // container object, and updatePOFromResource never reads it back, so changing it on the
        // resource has no effect on the business object.
        containerResource.setCustomer(customerMapper.getResourceFromPO(pdContainer.getContainerCustomer(container.getID())));
        containerResource.setDistributionPointID(container.getDistributionPoint() != null ? container.getDistributionPoint().getID() : -1);
        containerResource.setStay(stayMapper.getResourceFromPO(container.getStay()));
        containerResource.setTotalWeight(container.getTotalWeight());
        // Each content bundle goes through ContainerContentBundleMapper, which in turn maps every
        // bundle's unique bundle.
        containerResource.setContainerContentBundles(containerContentBundleMapper.getResourcesFromPersistentObjects(container.getContainerContentBundles()));
        containerResource.setSystemUserID(container.getSystemUserID());
        containerResource.setTimestamp(container.getTimestamp());
    }

    @Override
    public void updatePOFromResource(Container container, ContainerResource containerResource) throws ServerArchipelException {
        container.setPrimaryID(containerResource.getPrimaryID());
        container.setSecondaryID(containerResource.getSecondaryID());
        container.setUsedByOtherBU(containerResource.isUsedByOtherBU());

        // Any ID of 0 or below, including the -1 written for none, becomes null; a positive ID
        // such as 42 becomes new Customer(42), which carries only that ID.
        container.setOwnerCustomer(containerResource.getOwnerCustomerID() > 0 ? new Customer(containerResource.getOwnerCustomerID()) : null);
        container.setOwnerBusinessUnit(containerResource.getOwnerBusinessUnitID() > 0 ? new BusinessUnit(containerResource.getOwnerBusinessUnitID()) : null);
        container.setBusinessUnit(containerResource.getBusinessUnitID() > 0 ? new BusinessUnit(containerResource.getBusinessUnitID()) : null);

        container.setDateActive(ABSDateUtils.fromLongToDate(containerResource.getDateActive()));
        container.setDateInactive(ABSDateUtils.fromLongToDate(containerResource.getDateInactive()));
        container.setContainerType(containerTypeMapper.getPOFromResource(containerResource.getContainerType()));
        container.setTareWeight(containerResource.getTareWeight());
        // A distribution point is rebuilt from its ID the same way as the owners above, so none of
        // its other fields are filled here.
        container.setDistributionPoint(containerResource.getDistributionPointID() > 0 ? new DistributionPoint(containerResource.getDistributionPointID()) : null);
        container.setStay(stayMapper.getPOFromResource(containerResource.getStay()));
        container.setTotalWeight(containerResource.getTotalWeight());
        container.setContainerContentBundles(containerContentBundleMapper.getPersistentObjectsFromResources(containerResource.getContainerContentBundles(), LoadActions.NO_ACTION));
        container.setSystemUserID(containerResource.getSystemUserID());
        container.setTimestamp(containerResource.getTimestamp());
    }
}
