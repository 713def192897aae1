/*
 * Handles container check scanning. One GET resolves a container by its ID code into scan
 * information. Two POST endpoints send a container to the buffer or to a customer. Only the POST
 * methods carry doCommit = true on top of the class-level transaction annotation. The work itself
 * is done by ContainerService.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.container.ContainerService;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNote;
import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDContainer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.ContainerCheckScanDTO;
import obvatia.rest.client.entities.ContainerResource;
import obvatia.rest.client.entities.PackingNoteResource;
import obvatia.rest.client.mappers.ContainerMapper;
import obvatia.rest.client.mappers.PackingNoteMapper;
import obvatia.rest.controllers.GenericController;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/containerCheckScan")
@AbsTransactional
public class ContainerCheckScanController implements GenericController
{
    private ContainerMapper containerMapper;
    private ContainerService containerService;
    private PackingNoteMapper packingNoteMapper;
    private PDContainer pdContainer;

    /**
     * Only the container ID from the path is passed on to the service.
     */
    @PostMapping("/{containerID}/sendToBuffer")
    @AbsTransactional(doCommit = true)
    public void sendToBuffer(@PathVariable long containerID) throws ServerArchipelException
    {
        containerService.sendToBuffer(containerID);
    }

    /**
     * The container data comes from the request body, not from a lookup by the path ID.
     */
    @PostMapping("/{containerID}/sendToCustomer")
    @AbsTransactional(doCommit = true)
    public PackingNoteResource sendToCustomer(@PathVariable(name="containerID") long containerID,
                                              @RequestBody ContainerResource containerResource) throws ServerArchipelException
    {
        // The body resource is converted to a Container, and the packing note returned by the
        // service is mapped back for the response.
        Container container = containerMapper.getPOFromResource(containerResource);
        PackingNote packingNote = containerService.sendToCustomer(container);

        return packingNoteMapper.getResourceFromPO(packingNote);
    }


    /**
     * The path literally contains idCode: as a prefix; /client/containerCheckScan/idCode:ABC binds
     * idCode to ABC.
     */
    @GetMapping("/idCode:{idCode}")
    public ContainerCheckScanDTO scanContainer(@PathVariable String idCode) throws ServerArchipelException
    {
        Container container = pdContainer.getContainerByIDCode(idCode);

        // An unknown ID code returns an empty DTO instead of an error.
        if(container == null)
            return new ContainerCheckScanDTO();

        ContainerCheckScanDTO containerCheckScan = containerService.buildContainerCheckScan(container);

        // The service builds the scan data first, and the mapped container is then attached to it.
        containerCheckScan.setContainer(containerMapper.getResourceFromPO(container));

        return containerCheckScan;
    }
}
