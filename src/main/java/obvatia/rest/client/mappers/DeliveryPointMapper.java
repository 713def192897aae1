/*
 * Copies a delivery point's code, description, active flag, system user ID and timestamp between
 * the DeliveryPoint business object and its resource, the same five fields in each direction, so a
 * round trip keeps them unchanged. The generic conversion methods create the instance, copy the ID
 * and then call these two updates.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.customer.DeliveryPoint;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.DeliveryPointResource;

import org.springframework.stereotype.Service;

@Service
public class DeliveryPointMapper implements GenericMapper<DeliveryPointResource, DeliveryPoint> {

	@Override
	public void updateResourceFromPO(DeliveryPointResource resource, DeliveryPoint persistentObj)
			throws ServerArchipelException {
		resource.setCode(persistentObj.getCode());
		resource.setDescription(persistentObj.getDescription());
		resource.setActive(persistentObj.isActive());
		resource.setSystemUserID(persistentObj.getSystemUserID());
		resource.setTimestamp(persistentObj.getTimestamp());
		
	}

	@Override
	public void updatePOFromResource(DeliveryPoint persistentObj, DeliveryPointResource resource)
			throws ServerArchipelException {
		persistentObj.setCode(resource.getCode());
		persistentObj.setDescription(resource.getDescription());
		persistentObj.setActive(resource.isActive());
		persistentObj.setSystemUserID(resource.getSystemUserID());
		persistentObj.setTimestamp(resource.getTimestamp());		
	}

}
