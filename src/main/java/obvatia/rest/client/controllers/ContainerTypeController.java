/*
 * Lists container types as resources, read through PDContainerType and mapped with
 * ContainerTypeMapper.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDContainerType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.ContainerTypeResource;
import obvatia.rest.client.mappers.ContainerTypeMapper;
import obvatia.rest.controllers.GenericController;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/containerTypes")
@AbsTransactional
public class ContainerTypeController implements GenericController
{
    private PDContainerType pdContainerType;
    private ContainerTypeMapper containerTypeMapper;

    /**
     * onlyActive defaults to false and is passed straight to getAllContainerTypes.
     */
    @GetMapping
    public List<ContainerTypeResource> getContainerTypes(@RequestParam(defaultValue = "false") boolean onlyActive) throws ServerArchipelException
    {
        return containerTypeMapper.getResourcesFromPersistentObjects(pdContainerType.getAllContainerTypes(onlyActive));
    }
}
