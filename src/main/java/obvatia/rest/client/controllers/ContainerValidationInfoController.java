/*
 * Builds validation info for a container found by ID code. The container is loaded with the true
 * flag, its content bundles are attached, and the customer linked to the container and its stay in
 * the expedition zone is added. The data is returned as one DTO.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.delivery.Container;
import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDContainer;
import obvatia.dal.delivery.PDContainerContentBundle;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.ContainerValidationInfoDTO;
import obvatia.rest.client.mappers.ContainerMapper;
import obvatia.rest.client.mappers.CustomerMapper;
import obvatia.rest.controllers.GenericController;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/containersValidationInfo")
@AbsTransactional
public class ContainerValidationInfoController implements GenericController
{
    private PDContainer pdContainer;
    private PDContainerContentBundle pdContainerContentBundle;
    private ContainerMapper containerMapper;
    private CustomerMapper customerMapper;

    @GetMapping("/idCode:{idCode}")
    public ContainerValidationInfoDTO getContainerByIDCode(@PathVariable String idCode) throws ServerArchipelException
    {
        // The second argument is true, the same flag that ContainerController exposes as
        // loadContainerTotalWeight.
        Container container =  pdContainer.getContainerByIDCode(idCode, true);

        // An unknown ID code returns a null body instead of an empty DTO.
        if(container == null)
            return null;

        ContainerValidationInfoDTO containerValidationInfo = new ContainerValidationInfoDTO();

        // The bundles are attached before mapping so that the container resource includes them.
        container.setContainerContentBundles(pdContainerContentBundle.getContainerContentBundlesForContainer(container.getID()));
        containerValidationInfo.setContainer(containerMapper.getResourceFromPO(container));
        // The customer lookup uses both the container ID and its stay ID, so the container's stay
        // must be set here.
        containerValidationInfo.setCustomerInExpeditionZone(customerMapper.getResourceFromPO(pdContainer.getCustomerForContainerInExpeditionZone(container.getID(),
                                                                                                                                                container.getStay().getID())));

        return containerValidationInfo;
    }
}
