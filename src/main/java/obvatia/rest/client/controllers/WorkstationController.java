/*
 * Exposes workstation records to the client: it lists them per business unit, looks one up by code
 * or by id, and creates new ones. Each endpoint reads or writes through PDWorkstation and converts
 * with WorkstationMapper. The lookup by code also consults SystemSettingsAndModulesMgr and
 * PDWorkstationUHFReader to report attached multi-read UHF readers. Only createWorkstation sets
 * doCommit = true.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.ABSModules;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.uhf.PDWorkstationUHFReader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.PlantDepartmentResource;
import obvatia.rest.client.entities.WorkstationResource;
import obvatia.rest.client.mappers.WorkstationMapper;
import obvatia.rest.controllers.GenericController;
import obvatia.server.SystemSettingsAndModulesMgr;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/workstations")
@AbsTransactional
public class WorkstationController implements GenericController {

    private PDWorkstation pdWorkstation;

    private PDWorkstationUHFReader pdWorkstationUHFReader;

    private WorkstationMapper workstationMapper;

    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

    @GetMapping
    public List<WorkstationResource> getWorkstationsForBusinessUnit(@RequestParam long businessUnitID) throws ServerArchipelException {
        return workstationMapper.getResourcesFromPersistentObjects(pdWorkstation.getWorkstationsPerBusinessUnit(businessUnitID));
    }

    @GetMapping("/code:{workstationCode}")
    public WorkstationResource getWorkstationByCode(@PathVariable String workstationCode) throws ServerArchipelException {
        // The code arrives with a literal prefix, e.g. /client/workstations/code:WS1 binds WS1.
        // The mapped resource's id is then used for the UHF reader query.
        WorkstationResource workstation = workstationMapper.getResourceFromPO(pdWorkstation.getWorkstationForResource(workstationCode));
        //sets the flag multiReadUHFDeviceAttached only if the UHFREADER system module is active
        if (systemSettingsAndModulesMgr.hasModule(ABSModules.UHFREADER)) {
            workstation.setMultiReadUHFDeviceAttached(pdWorkstationUHFReader.areMultiReadUHFReadersAttachedToWorkstation(workstation.getId()));
        }
        // When the UHFREADER module is absent, the flag keeps whatever value the mapper set.
        return workstation;
    }

    @PostMapping
    @AbsTransactional(doCommit = true)
    public WorkstationResource createWorkstation(@RequestBody WorkstationResource workstationResource) throws ServerArchipelException {
        // create returns the new id, which is written back into the request resource. The response
        // is that same resource rather than a reload, and its PlantDepartmentResource carries only
        // the id looked up for the new workstation.
        long id = pdWorkstation.create(workstationMapper.getPOFromResource(workstationResource));
        workstationResource.setId(id);
        PlantDepartmentResource plantDepartment = new PlantDepartmentResource();
        plantDepartment.setId(pdWorkstation.getPlantDepartmentIdForWorkstation(id));
        workstationResource.setPlantDepartment(plantDepartment);
        return workstationResource;
    }

    @GetMapping("/{workstationID}")
    public WorkstationResource getWorkstationByID(@PathVariable int workstationID,
                                           @RequestParam(defaultValue = "false") boolean loadWorkstationDetails) throws ServerArchipelException {

        // A Workstation built from the path id is filled by loadInfo. loadDetails runs only when
        // loadWorkstationDetails is true, and that flag defaults to false.
        Workstation workstation = new Workstation(workstationID);
        pdWorkstation.loadInfo(workstation);

        if (loadWorkstationDetails) {
            pdWorkstation.loadDetails(workstation);
        }

        return workstationMapper.getResourceFromPO(workstation);
    }
}
