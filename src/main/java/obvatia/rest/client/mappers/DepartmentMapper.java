/*
 * Copies department data between the Department business object and its resource, converting the
 * owning customer through CustomerMapper so a department resource embeds a whole customer
 * resource, not just an ID.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.customer.Department;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.DepartmentResource;

import org.springframework.stereotype.Service;

@Service
public class DepartmentMapper implements GenericMapper<DepartmentResource, Department> {

	private CustomerMapper customerMapper;
	

	@Override
	public void updateResourceFromPO(DepartmentResource resource, Department persistentObj)
			throws ServerArchipelException {
		resource.setDepartmentNumber(persistentObj.getNumber());
		resource.setDepartmentDescription(persistentObj.getDescription());
		// The nested customer goes through the generic conversion, which returns null for a null
		// customer and otherwise calls CustomerMapper's own update.
		resource.setCustomer(customerMapper.getResourceFromPO(persistentObj.getCustomer()));
		resource.setSystemUserID(persistentObj.getSystemUserID());
		resource.setTimestamp(persistentObj.getTimestamp());
	}

	@Override
	public void updatePOFromResource(Department persistentObj, DepartmentResource resource)
			throws ServerArchipelException {
		persistentObj.setNumber(resource.getDepartmentNumber());
		persistentObj.setDescription(resource.getDepartmentDescription());
		// The customer rebuilt here is a new object holding only the ID and fields from the
		// resource, since no load action is requested.
		persistentObj.setCustomer(customerMapper.getPOFromResource(resource.getCustomer()));
		persistentObj.setSystemUserID(resource.getSystemUserID());
		persistentObj.setTimestamp(resource.getTimestamp());
	}

}
