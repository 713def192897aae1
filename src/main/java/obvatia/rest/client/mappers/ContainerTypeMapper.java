/*
 * Converts a container type between its business object and its REST resource. The description is
 * read and written in the language of the current server session. The remaining fields are copied
 * directly.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.DescriptionObject;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.ContainerTypeResource;

import org.springframework.stereotype.Service;

@Service
public class ContainerTypeMapper implements GenericMapper<ContainerTypeResource, ContainerType> {
    @Override
    public void updateResourceFromPO(ContainerTypeResource containerTypeResource, ContainerType containerType) throws ServerArchipelException {
        containerTypeResource.setCode(containerType.getCode());
        containerTypeResource.setActive(containerType.isActive());
        // Only the description for the session's current language is read, so the same container
        // type can give different descriptions in different sessions.
        DescriptionObject containerTypeDescription = containerType.getDescription(ServerSessionMgr.getCurrentSession().getCurrentLanguage());
        // When there is no description for that language, the resource gets null instead of
        // throwing.
        containerTypeResource.setDescription(containerTypeDescription != null ? containerTypeDescription.getDescription() : null);
        // The resource spells this tara while the business object spells it tare, and this line
        // and the reverse one link the two.
        containerTypeResource.setDefaultTaraWeight(containerType.getDefaultTareWeight());
        containerTypeResource.setMaxTheoreticalWeight(containerType.getMaxTheoreticalWeight());
        containerTypeResource.setSystemUserID(containerType.getSystemUserID());
        containerTypeResource.setTimestamp(containerType.getTimestamp());
    }

    @Override
    public void updatePOFromResource(ContainerType containerType, ContainerTypeResource containerTypeResource) throws ServerArchipelException {
        containerType.setCode(containerTypeResource.getCode());
        containerType.setActive(containerTypeResource.isActive());
        // Passes the single description from the resource to setAllDescriptions together with the
        // current session language, so the resource carries only one description text.
        containerType.setAllDescriptions(ServerSessionMgr.getCurrentSession().getCurrentLanguage(), containerTypeResource.getDescription());
        containerType.setDefaultTareWeight(containerTypeResource.getDefaultTaraWeight());
        containerType.setMaxTheoreticalWeight(containerTypeResource.getMaxTheoreticalWeight());
        containerType.setSystemUserID(containerTypeResource.getSystemUserID());
        containerType.setTimestamp(containerTypeResource.getTimestamp());
    }
}
