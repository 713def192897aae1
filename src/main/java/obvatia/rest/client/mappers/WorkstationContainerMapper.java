/*
 * Maps the link between a workstation and a container: its creation time as a long, the nested
 * container and workstation, the new-item flag, the user ID and the timestamp. On the way out,
 * both nested objects go through their own mappers. On the way in, the container is fully mapped,
 * but the workstation is rebuilt from its ID alone.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.delivery.WorkstationContainer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.WorkstationContainerResource;
import obvatia.util.ABSDateUtils;

import org.springframework.stereotype.Service;

@Service
public class WorkstationContainerMapper implements GenericMapper<WorkstationContainerResource, WorkstationContainer> {

    /**
     * Delegates for the nested objects. Only updateResourceFromPO uses workstationMapper.
     */
    private ContainerMapper containerMapper;
    private WorkstationMapper workstationMapper;

    @Override
    public void updateResourceFromPO(WorkstationContainerResource workstationContainerResource, WorkstationContainer workstationContainer) throws ServerArchipelException {
        // The creation time is sent as a long, converted by ABSDateUtils, and the incoming side
        // converts it back.
        workstationContainerResource.setCreationTimestamp(ABSDateUtils.fromTimestampToLong(workstationContainer.getCreationTimestamp()));
        workstationContainerResource.setContainer(containerMapper.getResourceFromPO(workstationContainer.getContainer()));
        workstationContainerResource.setWorkstation(workstationMapper.getResourceFromPO(workstationContainer.getWorkstation()));
        workstationContainerResource.setNewItem(workstationContainer.isNewItem());
        workstationContainerResource.setSystemUserID(workstationContainer.getSystemUserID());
        workstationContainerResource.setTimestamp(workstationContainer.getTimestamp());
    }

    @Override
    public void updatePOFromResource(WorkstationContainer workstationContainer, WorkstationContainerResource workstationContainerResource) throws ServerArchipelException {
        workstationContainer.setCreationTimestamp(ABSDateUtils.fromLongToTimestamp(workstationContainerResource.getCreationTimestamp()));
        workstationContainer.setContainer(containerMapper.getPOFromResource(workstationContainerResource.getContainer()));

        if(null != workstationContainerResource.getWorkstation()){
            // Only the workstation's ID is kept. A new Workstation holding that ID replaces the
            // current one, so every other workstation field in the resource is dropped. A missing
            // workstation leaves the current one in place.
            workstationContainer.setWorkstation(new Workstation(workstationContainerResource.getWorkstation().getId()));
        }

        workstationContainer.setNewItem(workstationContainerResource.isNewItem());
        workstationContainer.setSystemUserID(workstationContainerResource.getSystemUserID());
        workstationContainer.setTimestamp(workstationContainerResource.getTimestamp());
    }


}
