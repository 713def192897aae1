/*
 * Converts a whole packing note between business object and REST resource, passing its lines and
 * containers as lists to PackingNoteLineMapper and PackingNoteContainerMapper. On the way out it
 * also works out values the client needs: whether the note may be processed, printed or parked,
 * and which action applies. These come from PackingNoteHelper and from whether the
 * CUSTOMERPACKINGNOTE module is present. References such as business units, distribution point and
 * parked-by employee travel as bare IDs, with -1 for absent ones, and the way back rebuilds them
 * as objects holding only that ID. Both directions read the current server session's language.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.PackingNoteHelper;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.CustomerResource;
import obvatia.rest.client.entities.PackingNoteContainerResource;
import obvatia.rest.client.entities.PackingNoteLineResource;
import obvatia.rest.client.entities.PackingNoteResource;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSDateUtils;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class PackingNoteMapper implements GenericMapper<PackingNoteResource, PackingNote> {

    
    /**
     * Answers the module check behind the process, print and action values sent to the client.
     */
    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
    private StatusMapper statusMapper;
    private WorkstationMapper workstationMapper;
    private PackingNoteLineMapper packingNoteLineMapper;
    private PlantDepartmentMapper plantDepartmentMapper;
    private CustomerMapper customerMapper;
    private PackingNoteContainerMapper packingNoteContainerMapper;
        

    @Override
    public void updateResourceFromPO(PackingNoteResource resource, PackingNote packingNote) throws ServerArchipelException {
        // *** NORMAL FIELDS ***
        resource.setNoteNumber(packingNote.getNoteNumber());
        // Status, plant department and workstation go through their mappers with no null check
        // here.
        resource.setStatus(statusMapper.getResourceFromPO(packingNote.getStatus()));
        resource.setProductionDate(ABSDateUtils.fromDateToLong(packingNote.getProductionDate()));
        resource.setDeliveryDate(ABSDateUtils.fromDateToLong(packingNote.getDeliveryDate()));

        // The note does not hold the customer directly; it is reached through the delivery point.
        // The resource gets a customer only when both the delivery point and its customer exist,
        // and otherwise the field is left untouched.
        DeliveryPoint del = packingNote.getDeliveryPoint();
        if (del != null) {
            Customer customer = del.getCustomer();
            if (customer != null) {
                resource.setCustomer(customerMapper.getResourceFromPO(customer));
            }
        }

        resource.setPnRemark(packingNote.getPnRemark());
        // The allowed flags and the action are derived here and only sent out;
        // updatePOFromResource never reads them back. Both helper calls that need the module check
        // receive the same value.
        resource.setAllowedToBeProcessedOrPrinted(PackingNoteHelper.isAllowedToProcessOrPrint(packingNote, systemSettingsAndModulesMgr.hasModule(ABSModules.CUSTOMERPACKINGNOTE)));
        resource.setAllowedToBeParked(PackingNoteHelper.isAllowedToBeParked(packingNote));
        resource.setAction(PackingNoteHelper.getPrintOrProcessAction(packingNote, systemSettingsAndModulesMgr.hasModule(ABSModules.CUSTOMERPACKINGNOTE)));
        resource.setPlantDepartment(plantDepartmentMapper.getResourceFromPO(packingNote.getPlantDepartment()));
        
        // A missing business unit is sent as -1. For example, a note with process unit 12 and no
        // invoice unit gives 12 and -1.
        resource.setProcessBusinessUnitID(packingNote.getProcessBU() != null ? packingNote.getProcessBU().getID() : -1);
        resource.setInvoiceBusinessUnitID(packingNote.getInvoiceBU() != null ? packingNote.getInvoiceBU().getID() : -1);

        resource.setOrigin(packingNote.getOrigin());
        resource.setInProcessAtWorkstation(workstationMapper.getResourceFromPO(packingNote.getInProcessAtWorkStation()));
        // Needs a current server session. The description used is the one in the session language,
        // and a missing article or description becomes an empty string rather than null.
        DescriptionObject trDesc = packingNote.getTransportArticle() != null ? packingNote.getTransportArticle().getDescription(ServerSessionMgr.getCurrentSession().getCurrentLanguage()) : null;
        resource.setTransportArticleDescription(trDesc != null ? trDesc.getDescription() : "");

        Employee parkedByEmployee = packingNote.getParkedByEmployee();
        // With no parked-by employee, the resource's ID is left unchanged, unlike the -1 written
        // for business units and distribution point.
        if (parkedByEmployee != null){
            resource.setParkedByEmployeeID(parkedByEmployee.getID());
        }
        
        resource.setDistributionPointID(packingNote.getDistributionPoint() != null ? packingNote.getDistributionPoint().getID() : -1);

        resource.setSystemUserID(packingNote.getSystemUserID());
        resource.setTimestamp(packingNote.getTimestamp());

        // *** PACKING NOTE LINES ***
        List<PackingNoteLine> packingNoteLines = packingNote.getAllPackingNoteLines();
        // Only a null list skips the conversion; an empty list is still passed to the line mapper,
        // and the containers below follow the same rule.
        if (packingNoteLines != null) {
            resource.setPackingNoteLines(packingNoteLineMapper.getResourcesFromPersistentObjects(packingNoteLines));
        }
        

        // *** PACKING NOTE CONTAINERS ***
        List<PackingNoteContainer> packingNoteContainers = packingNote.getAllPNContainers();
        if (packingNoteContainers != null) {
           resource.setPackingNoteContainers(packingNoteContainerMapper.getResourcesFromPersistentObjects(packingNoteContainers));
        }
        
        resource.setCorrectedNoteNumber(packingNote.getCorrectedNoteNumber());
        
    }

    @Override
    public void updatePOFromResource(PackingNote packingNote, PackingNoteResource resource) throws ServerArchipelException {
        // *** NORMAL FIELDS ***
        
        packingNote.setNoteNumber(resource.getNoteNumber());
        packingNote.setStatus(statusMapper.getPOFromResource(resource.getStatus()));

        packingNote.setProductionDate(ABSDateUtils.fromLongToDate(resource.getProductionDate()));
        packingNote.setDeliveryDate((ABSDateUtils.fromLongToDate(resource.getDeliveryDate())));

        packingNote.setPnRemark(resource.getPnRemark());

         PlantDepartment plantDepartment = plantDepartmentMapper.getPOFromResource(resource.getPlantDepartment());

        packingNote.setPlantDepartment(plantDepartment);

        // Business units are rebuilt from their IDs whatever the value, so a -1 written by
        // updateResourceFromPO comes back as new BusinessUnit(-1). The parked-by employee and
        // distribution point below are handled the same way.
        packingNote.setProcessBU(new BusinessUnit(resource.getProcessBusinessUnitID()));
        packingNote.setInvoiceBU(new BusinessUnit(resource.getInvoiceBusinessUnitID()));
        packingNote.setOrigin(resource.getOrigin());        
        packingNote.setInProcessAtWorkStation(workstationMapper.getPOFromResource(resource.getInProcessAtWorkstation()));
        
        // The client holds only the article description, so a new TransportArticle is built with
        // that one description tagged with the current session language. The article has no ID of
        // its own.
        TransportArticle trsp = new TransportArticle();
        DescriptionObject desc = new DescriptionObject();
        desc.setDescription(resource.getTransportArticleDescription());
        desc.setLanguage(ServerSessionMgr.getCurrentSession().getCurrentLanguage());
        trsp.addDescription(desc);

        packingNote.setTransportArticle(trsp);

        packingNote.setParkedByEmployee(new Employee(resource.getParkedByEmployeeID()));
        packingNote.setDistributionPoint(new DistributionPoint(resource.getDistributionPointID()));
        // A new empty DeliveryPoint always replaces the current one, which is why the customer is
        // attached after it. With no customer resource, the delivery point stays empty.
        packingNote.setDeliveryPoint(new DeliveryPoint());
        CustomerResource customerResource = resource.getCustomer();
        if (customerResource != null) {
            packingNote.getDeliveryPoint().setCustomer(customerMapper.getPOFromResource(customerResource));            
        }
        packingNote.setSystemUserID(resource.getSystemUserID());
        packingNote.setTimestamp(resource.getTimestamp());

        List<PackingNoteLineResource> packingNoteLineResources = resource.getPackingNoteLines();
        if (packingNoteLineResources != null) {
            // LoadActions.NO_ACTION is passed to the list conversion for both lines and
            // containers. A null list keeps the note's current lines or containers.
            packingNote.setAllPackingNoteLines(packingNoteLineMapper.getPersistentObjectsFromResources(packingNoteLineResources, LoadActions.NO_ACTION));
        }
        
        
        List<PackingNoteContainerResource> packingNoteContainerResources = resource.getPackingNoteContainers();
        if (packingNoteContainerResources != null) {
            packingNote.setAllPNContainers(packingNoteContainerMapper.getPersistentObjectsFromResources(packingNoteContainerResources, LoadActions.NO_ACTION));
        }

        
        packingNote.setCorrectedNoteNumber(resource.getCorrectedNoteNumber());
        
    }

   

   
}
