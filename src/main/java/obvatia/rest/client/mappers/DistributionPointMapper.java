/*
 * Copies distribution point data between the DistributionPoint business object and its resource,
 * handing the nested delivery point and department to their own mappers. A department in turn
 * nests a customer, so one call here converts a three-level tree, and each level is built fresh
 * with no load action.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.customer.DistributionPoint;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.DistributionPointResource;

import org.springframework.stereotype.Service;

@Service
public class DistributionPointMapper implements GenericMapper<DistributionPointResource, DistributionPoint> {

	private DeliveryPointMapper deliveryPointMapper;
	private DepartmentMapper departmentMapper;
	
	@Override
	public void updateResourceFromPO(DistributionPointResource resource, DistributionPoint persistentObj)
			throws ServerArchipelException {
		resource.setDistributionPointNumber(persistentObj.getDistributionPointNumber());
		resource.setDistributionPointDesc(persistentObj.getDescription());
		// A missing delivery point or department becomes null here, since the generic conversion
		// returns null for null input.
		resource.setDeliveryPoint(deliveryPointMapper.getResourceFromPO(persistentObj.getDeliveryPoint()));
		resource.setDepartment(departmentMapper.getResourceFromPO(persistentObj.getDepartment()));
		resource.setSystemUserID(persistentObj.getSystemUserID());
		resource.setTimestamp(persistentObj.getTimestamp());
		
	}

	@Override
	public void updatePOFromResource(DistributionPoint persistentObj, DistributionPointResource resource)
			throws ServerArchipelException {
		persistentObj.setDistributionPointNumber(resource.getDistributionPointNumber());
		persistentObj.setDescription(resource.getDistributionPointDesc());
		// Nested business objects are rebuilt from the resource alone and replace whatever the
		// distribution point held before.
		persistentObj.setDeliveryPoint(deliveryPointMapper.getPOFromResource(resource.getDeliveryPoint()));
		persistentObj.setDepartment(departmentMapper.getPOFromResource(resource.getDepartment()));
		persistentObj.setSystemUserID(resource.getSystemUserID());
		persistentObj.setTimestamp(resource.getTimestamp());
		
	}

}
