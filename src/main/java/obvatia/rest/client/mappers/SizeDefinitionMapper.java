/*
 * Copies a size definition's code, description, user ID and timestamp between the business object
 * and its REST resource, in both directions. The description is the only field that depends on
 * session state. Both methods read the current server session's language, so they need an active
 * session to run.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.SizeDefinitionResource;

import org.springframework.stereotype.Service;

@Service
public class SizeDefinitionMapper implements GenericMapper<SizeDefinitionResource, SizeDefinition> {

    @Override
    public void updateResourceFromPO(SizeDefinitionResource sizeDefinitionResource, SizeDefinition sizeDefinition) throws ServerArchipelException {
        sizeDefinitionResource.setCode(sizeDefinition.getCode());
        // Only the description for the session's language is sent. The server object is not
        // modified, so its other languages are kept.
        sizeDefinitionResource.setDescription(sizeDefinition.getStringDescription(ServerSessionMgr.getCurrentSession().getCurrentLanguage()));

        sizeDefinitionResource.setSystemUserID(sizeDefinition.getSystemUserID());
        sizeDefinitionResource.setTimestamp(sizeDefinition.getTimestamp());
    }

    @Override
    public void updatePOFromResource(SizeDefinition sizeDefinition, SizeDefinitionResource sizeDefinitionResource) throws ServerArchipelException {
        sizeDefinition.setCode(sizeDefinitionResource.getCode());
        // The resource carries a single description, so it is handed over together with the
        // session language that the outgoing side used to pick it.
        sizeDefinition.setAllDescriptions(ServerSessionMgr.getCurrentSession().getCurrentLanguage(), sizeDefinitionResource.getDescription());
        sizeDefinition.setSystemUserID(sizeDefinitionResource.getSystemUserID());
        sizeDefinition.setTimestamp(sizeDefinitionResource.getTimestamp());
    }
}
