/*
 * Deletes one container content bundle by ID through the persistence class, in a transaction that
 * is committed.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDContainerContentBundle;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/containerContentBundles")
@AbsTransactional
public class ContainerContentBundleController implements GenericController
{
    private PDContainerContentBundle pdContainerContentBundle;

    /**
     * doCommit = true on this method makes the removal part of a transaction that is committed.
     */
    @DeleteMapping("/{containerContentBundleID}")
    @AbsTransactional(doCommit = true)
    public void deleteContainerContentBundle(@PathVariable long containerContentBundleID) throws ServerArchipelException
    {
        pdContainerContentBundle.remove(containerContentBundleID);
    }
}
