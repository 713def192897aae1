/*
 * Copies a language's code, description, system user ID and timestamp between the Language
 * business object and its resource, the same four fields in each direction; instance creation and
 * the ID come from the generic conversion methods that call these updates.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.customer.Language;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.LanguageResource;

import org.springframework.stereotype.Service;

@Service
public class LanguageMapper implements GenericMapper<LanguageResource, Language> {

	@Override
	public void updateResourceFromPO(LanguageResource resource, Language persistentObj)
			throws ServerArchipelException {
		resource.setCode(persistentObj.getCode());
		resource.setDescription(persistentObj.getDescription());
		resource.setSystemUserID(persistentObj.getSystemUserID());
		resource.setTimestamp(persistentObj.getTimestamp());
		
	}

	@Override
	public void updatePOFromResource(Language persistentObj, LanguageResource resource)
			throws ServerArchipelException {
		persistentObj.setCode(resource.getCode());
		persistentObj.setDescription(resource.getDescription());
		persistentObj.setSystemUserID(resource.getSystemUserID());
		persistentObj.setTimestamp(resource.getTimestamp());
	}

}
