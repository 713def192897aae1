/*
 * Copies a weighing category's code, description, user ID and timestamp between the business
 * object and its REST resource, in both directions. The description is tied to the current server
 * session's language, so both methods need a current session.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.DescriptionObject;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.WeighingCategoryResource;

import org.springframework.stereotype.Service;

@Service
public class WeighingCategoryMapper implements GenericMapper<WeighingCategoryResource, WeighingCategory> {

    @Override
    public void updateResourceFromPO(WeighingCategoryResource weighingCategoryResource, WeighingCategory weighingCategory) throws ServerArchipelException {
        weighingCategoryResource.setCode(weighingCategory.getCode());

        // The object may have no description for the session language. In that case the resource
        // gets a null description instead of the mapping throwing.
        DescriptionObject weighingCategoryDescription = weighingCategory.getDescription(ServerSessionMgr.getCurrentSession().getCurrentLanguage());
        weighingCategoryResource.setDescription(weighingCategoryDescription != null ? weighingCategoryDescription.getDescription() : null);
        weighingCategoryResource.setSystemUserID(weighingCategory.getSystemUserID());
        weighingCategoryResource.setTimestamp(weighingCategory.getTimestamp());
    }

    @Override
    public void updatePOFromResource(WeighingCategory weighingCategory, WeighingCategoryResource weighingCategoryResource) throws ServerArchipelException {
        weighingCategory.setCode(weighingCategoryResource.getCode());
        // The single incoming text is stored under the current session language, the same language
        // the outgoing side used to choose its description.
        weighingCategory.setAllDescriptions(ServerSessionMgr.getCurrentSession().getCurrentLanguage(), weighingCategoryResource.getDescription());
        weighingCategory.setSystemUserID(weighingCategoryResource.getSystemUserID());
        weighingCategory.setTimestamp(weighingCategoryResource.getTimestamp());
    }
}
