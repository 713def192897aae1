/*
 * Copies a finishing method's code, description, system user ID and timestamp between the
 * FinishingMethod business object and its resource, handling the description in the language of
 * the current server session.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.product.FinishingMethod;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.FinishingMethodResource;

import org.springframework.stereotype.Service;

@Service
public class FinishingMethodMapper implements GenericMapper<FinishingMethodResource, FinishingMethod> {

	@Override
	public void updateResourceFromPO(FinishingMethodResource resource, FinishingMethod persistentObj)
			throws ServerArchipelException {
		resource.setCode(persistentObj.getCode());		
		// Only the description in the session's current language is sent, so both directions need
		// an active session with a language set.
		resource.setDescription(persistentObj.getStringDescription(ServerSessionMgr.getCurrentSession().getCurrentLanguage()));
		resource.setSystemUserID(persistentObj.getSystemUserID());
		resource.setTimestamp(persistentObj.getTimestamp());
	}

	@Override
	public void updatePOFromResource(FinishingMethod persistentObj, FinishingMethodResource resource)
			throws ServerArchipelException {
		persistentObj.setCode(resource.getCode());
		// The single description from the resource is passed to setAllDescriptions together with
		// the current language.
		persistentObj.setAllDescriptions(ServerSessionMgr.getCurrentSession().getCurrentLanguage(), resource.getDescription());
		persistentObj.setSystemUserID(resource.getSystemUserID());
		persistentObj.setTimestamp(resource.getTimestamp());
	}

}
