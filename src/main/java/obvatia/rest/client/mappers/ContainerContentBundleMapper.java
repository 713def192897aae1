/*
 * Converts a container content bundle between its business object and its REST resource. The
 * creation timestamp is turned into a long and back with ABSDateUtils, and the unique bundle
 * inside is handed to UniqueBundleMapper.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.delivery.ContainerContentBundle;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.ContainerContentBundleResource;
import obvatia.util.ABSDateUtils;

import org.springframework.stereotype.Service;

@Service
public class ContainerContentBundleMapper implements GenericMapper<ContainerContentBundleResource, ContainerContentBundle> {

    /**
     * Used in both directions, so it must be set before either mapping method runs.
     */
    private UniqueBundleMapper uniqueBundleMapper;

    @Override
    public void updateResourceFromPO(ContainerContentBundleResource containerContentBundleResource, ContainerContentBundle containerContentBundle) throws ServerArchipelException {
        // Only the creation timestamp is converted, while the timestamp copied at the end keeps
        // the same type on both sides.
        containerContentBundleResource.setCreationTimestamp(ABSDateUtils.fromTimestampToLong(containerContentBundle.getCreationTimestamp()));
        containerContentBundleResource.setUniqueBundle(uniqueBundleMapper.getResourceFromPO(containerContentBundle.getUniqueBundle()));
        containerContentBundleResource.setSystemUserID(containerContentBundle.getSystemUserID());
        containerContentBundleResource.setTimestamp(containerContentBundle.getTimestamp());
    }

    @Override
    public void updatePOFromResource(ContainerContentBundle containerContentBundle, ContainerContentBundleResource containerContentBundleResource) throws ServerArchipelException {
        containerContentBundle.setCreationTimestamp(ABSDateUtils.fromLongToTimestamp(containerContentBundleResource.getCreationTimestamp()));
        // The bundle comes back as a new object from UniqueBundleMapper, replacing any bundle the
        // business object already held.
        containerContentBundle.setUniqueBundle(uniqueBundleMapper.getPOFromResource(containerContentBundleResource.getUniqueBundle()));
        containerContentBundle.setSystemUserID(containerContentBundleResource.getSystemUserID());
        containerContentBundle.setTimestamp(containerContentBundleResource.getTimestamp());
    }
}
