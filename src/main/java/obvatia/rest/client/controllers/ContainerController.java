/*
 * Looks up containers by ID code, optionally with their total weight, or by a unique bundle ID,
 * and returns them as resources.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.delivery.Container;
import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDContainer;
import obvatia.dal.delivery.PDContainerContentBundle;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.ContainerResource;
import obvatia.rest.client.mappers.ContainerMapper;
import obvatia.rest.controllers.GenericController;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/containers")
@AbsTransactional
public class ContainerController implements GenericController
{
    private PDContainer pdContainer;
    private PDContainerContentBundle pdContainerContentBundle;
    private ContainerMapper containerMapper;

    /**
     * Uses the same idCode: path prefix as the other container endpoints, so
     * /containers/idCode:ABC binds ABC.
     */
    @GetMapping("/idCode:{idCode}")
    public ContainerResource getContainerByIDCode(@PathVariable String idCode, @RequestParam(defaultValue = "false") boolean loadContainerTotalWeight) throws ServerArchipelException
    {
        // loadContainerTotalWeight defaults to false and is passed straight to the lookup.
        Container container =  pdContainer.getContainerByIDCode(idCode, loadContainerTotalWeight);


        // Content bundles are loaded only for a container that was found; a null container reaches
        // the mapper unchanged.
        if(container != null)
            container.setContainerContentBundles(pdContainerContentBundle.getContainerContentBundlesForContainer(container.getID()));
        return containerMapper.getResourceFromPO(container);
    }

    @GetMapping("/uniqueBundleID:{uniqueBundleID}")
    public ContainerResource getContainerLinkedToUniqueBundle(@PathVariable long uniqueBundleID) throws ServerArchipelException
    {
        // Nothing else is loaded here, so any content bundles are only those that
        // getContainerLinkedToUniqueBundle itself fills.
        return containerMapper.getResourceFromPO(pdContainer.getContainerLinkedToUniqueBundle(uniqueBundleID));
    }
}
