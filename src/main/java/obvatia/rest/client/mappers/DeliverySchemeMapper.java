/*
 * Copies a delivery scheme's code, default flag, frequency, week offset, system user ID and
 * timestamp between the DeliveryScheme business object and its resource, with the same fields in
 * both directions.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.customer.DeliveryScheme;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.DeliverySchemeResource;

import org.springframework.stereotype.Service;

@Service
public class DeliverySchemeMapper implements GenericMapper<DeliverySchemeResource, DeliveryScheme> {
	
	@Override
	public void updateResourceFromPO(DeliverySchemeResource resource, DeliveryScheme persistentObj)
			throws ServerArchipelException {
		// The business object's code appears on the resource as deliverySchemeCode and is read
		// back from that field in updatePOFromResource.
		resource.setDeliverySchemeCode(persistentObj.getCode());
		resource.setDefault(persistentObj.isDefault());
		resource.setFrequency(persistentObj.getFrequency());
		resource.setOffsetWeek(persistentObj.getOffsetWeek());
		// System user ID and timestamp are copied as given, with no check here.
		resource.setSystemUserID(persistentObj.getSystemUserID());
		resource.setTimestamp(persistentObj.getTimestamp());			
	}
		
	@Override
	public void updatePOFromResource(DeliveryScheme persistentObj, DeliverySchemeResource resource)
			throws ServerArchipelException {
		persistentObj.setCode(resource.getDeliverySchemeCode());
		persistentObj.setDefault(resource.isDefault());
		persistentObj.setFrequency(resource.getFrequency());
		persistentObj.setOffsetWeek(resource.getOffsetWeek());
		persistentObj.setSystemUserID(resource.getSystemUserID());
		persistentObj.setTimestamp(resource.getTimestamp());		
	}

}
