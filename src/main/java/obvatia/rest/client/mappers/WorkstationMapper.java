/*
 * Converts a Workstation business object to and from its REST resource, copying each flag and
 * setting one by one. Nested parts (business unit, plant department, local print server and form
 * print configurations) are passed to their own mappers. updateResourceFromPO fills an existing
 * resource. updatePOFromResource writes the resource into an existing object; it also derives the
 * plant from the business unit through pdPlant and attaches the plant department machine through
 * the extra-info holder, creating that holder when needed.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.applicationaccess.WorkstationExtraInfo;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartmentMachine;
import obvatia.dal.plant.PDPlant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.BusinessUnitResource;
import obvatia.rest.client.entities.WorkstationResource;

import org.springframework.stereotype.Service;

@Service
public class WorkstationMapper implements GenericMapper<WorkstationResource, Workstation> {
    private BusinessUnitMapper businessUnitMapper;

    private PlantDepartmentMapper plantDepartmentMapper;

    private LocalPrintServerMapper localPrintServerMapper;

    private FormPrintConfigurationMapper formPrintConfigurationMapper;

    /**
     * Used only when mapping from resource to object, to look up the plant that owns the chosen
     * business unit.
     */
    private PDPlant pdPlant;
    @Override
    public void updateResourceFromPO(WorkstationResource resource, Workstation po)
        throws ServerArchipelException {
        resource.setCode(po.getCode());
        resource.setDescription(po.getDescription());
        resource.setTouchscreen(po.isTouchScreenConnected());
        // Nested objects are converted by their own mappers, so how a null business unit or
        // department comes out depends on those mappers.
        resource.setBusinessUnit(businessUnitMapper.getResourceFromPO(po.getBusinessUnit()));
        resource.setPlantDepartment(plantDepartmentMapper.getResourceFromPO(po.getPlantDepartment()));
        resource.setConfirmClosingClient(po.isConfirmClosingClient());
        resource.setDelNoteHistoryConsult(po.getDelNoteHistoryConsult());
        resource.setDelNoteAllPlantDepartments(po.getDelNoteAllPlantDepartments());
        resource.setAllowScanContainers(po.isAllowScanContainers());
        resource.setDelNoteRecordWeight(po.isDelNoteRecordWeight());
        resource.setDelNoteAllowAddProducts(po.getDelNoteAllowAddProducts());
        resource.setPrintParkNote(po.isPrintParkNote());
        resource.setDelNotePrintAndProcess(po.getDelNotePrintAndProcessing());
        resource.setLocalPrintServer(localPrintServerMapper.getResourceFromPO(po.getLocalPrintServer()));
        resource.setFormPrintConfigurationList(formPrintConfigurationMapper.getResourcesFromPersistentObjects(po.getFormPrintConfigurations()));
        resource.setContainerStickerPrintMoment(po.getContainerStickerPrintMoment());
        resource.setPrintContainerSticker(po.isPrintContainerSticker());
        resource.setContainerScanMoment(po.getContainerScanMoment());
        resource.setWeightCaptureMoment(po.getWeightCaptureMoment());
        // The machine ID is copied only when the extra info and its machine are both present;
        // otherwise the resource's machine ID is not set here.
        if(po.getWorkstationExtraInfo()!=null
            && po.getWorkstationExtraInfo().getPlantDepartmentMachine()!=null){
            resource.setPlantDepartmentMachineID(po.getWorkstationExtraInfo().getPlantDepartmentMachine().getID());
        }
        resource.setKeyboardScannerAttached(po.isKeyboardScannerAttached());
        resource.setSystemUserID(po.getSystemUserID());
        resource.setTimestamp(po.getTimestamp());
    }

    @Override
    public void updatePOFromResource(Workstation po, WorkstationResource resource)
        throws ServerArchipelException {
        po.setCode(resource.getCode());
        po.setDescription(resource.getDescription());
        po.setTouchScreenConnected(resource.isTouchscreen());
        po.setBusinessUnit(businessUnitMapper.getPOFromResource(resource.getBusinessUnit()));
        po.setPlantDepartment(plantDepartmentMapper.getPOFromResource(resource.getPlantDepartment()));
        BusinessUnitResource buResource= resource.getBusinessUnit();
        // The plant is not read from the resource but derived from the business unit's id; for
        // example, a business unit resource with id 12 gives a Plant built from the lookup result
        // for 12, and a null business unit resource gives a null plant.
        po.setPlant(buResource!=null? new Plant(pdPlant.getPlantForBusinessUnit(buResource.getId())):null);
        po.setConfirmClosingClient(resource.isConfirmClosingClient());
        po.setDelNoteHistoryConsult(resource.getDelNoteHistoryConsult());
        po.setDelNoteAllPlantDepartments(resource.getDelNoteAllPlantDepartments());
        po.setAllowScanContainers(resource.isAllowScanContainers());
        po.setDelNoteRecordWeight(resource.isDelNoteRecordWeight());
        po.setDelNoteAllowAddProducts(resource.getDelNoteAllowAddProducts());
        po.setPrintParkNote(resource.isPrintParkNote());
        po.setDelNotePrintAndProcessing(resource.getDelNotePrintAndProcess());
        po.setLocalPrintServer(localPrintServerMapper.getPOFromResource(resource.getLocalPrintServer()));
        // The configuration list on the object is replaced by one rebuilt from the resource's
        // list.
        po.setFormPrintConfigurations(formPrintConfigurationMapper.getPersistentObjectsFromResources(resource.getFormPrintConfigurationList(), LoadActions.NO_ACTION));
        po.setContainerStickerPrintMoment(resource.getContainerStickerPrintMoment());
        po.setPrintContainerSticker(resource.isPrintContainerSticker());
        po.setContainerScanMoment(resource.getContainerScanMoment());
        po.setWeightCaptureMoment(resource.getWeightCaptureMoment());
        // Only a positive machine ID is applied, so 0 or a negative ID leaves any existing extra
        // info and its machine unchanged; for example, ID 7 puts a PlantDepartmentMachine with ID
        // 7 on the current extra info, or on a new one.
        if(resource.getPlantDepartmentMachineID()>0){
           PlantDepartmentMachine currentMachine = new PlantDepartmentMachine(resource.getPlantDepartmentMachineID());
           if(po.getWorkstationExtraInfo()!=null){
               po.getWorkstationExtraInfo().setPlantDepartmentMachine(currentMachine);
           }else{
               // The extra-info holder is created only here, so a workstation without one gets it
               // only when a machine ID is supplied.
               WorkstationExtraInfo newWSExtraInfo = new WorkstationExtraInfo();
               newWSExtraInfo.setPlantDepartmentMachine(currentMachine);
               po.setWorkstationExtraInfo(newWSExtraInfo);
           }
        }
        po.setKeyboardScannerAttached(resource.isKeyboardScannerAttached());
        po.setSystemUserID(resource.getSystemUserID());
        po.setTimestamp(resource.getTimestamp());
    }
}
