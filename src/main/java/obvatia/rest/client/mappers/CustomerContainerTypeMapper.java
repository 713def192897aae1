/*
 * Converts a customer's settings for one container type between the business object and the REST
 * resource, reducing customer and container type to their IDs on the way out and rebuilding stub
 * objects from those IDs on the way back.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerContainerType;
import obvatia.bl.delivery.ContainerType;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.CustomerContainerTypeResource;

import org.springframework.stereotype.Service;

@Service
public class CustomerContainerTypeMapper implements GenericMapper<CustomerContainerTypeResource, CustomerContainerType> {
    @Override
    public void updateResourceFromPO(CustomerContainerTypeResource customerContainerTypeResource, CustomerContainerType customerContainerType) throws ServerArchipelException {
        // Calls getID on the customer and the container type without a null check, so a record
        // missing either one throws NullPointerException here.
        customerContainerTypeResource.setCustomerID(customerContainerType.getCustomer().getID());
        customerContainerTypeResource.setContainerTypeID(customerContainerType.getContainerType().getID());
        customerContainerTypeResource.setMaxTheoreticalWeight(customerContainerType.getMaxTheoreticalWeight());
        customerContainerTypeResource.setSystemUserID(customerContainerType.getSystemUserID());
        customerContainerTypeResource.setTimestamp(customerContainerType.getTimestamp());
    }

    @Override
    public void updatePOFromResource(CustomerContainerType customerContainerType, CustomerContainerTypeResource customerContainerTypeResource) throws ServerArchipelException {
        // Builds stub objects from the IDs with no check for a positive value, unlike
        // ContainerMapper, so an ID of 0 still yields a Customer with ID 0 instead of null.
        customerContainerType.setCustomer(new Customer(customerContainerTypeResource.getCustomerID()));
        customerContainerType.setContainerType(new ContainerType(customerContainerTypeResource.getContainerTypeID()));
        customerContainerType.setMaxTheoreticalWeight(customerContainerTypeResource.getMaxTheoreticalWeight());
        customerContainerType.setSystemUserID(customerContainerTypeResource.getSystemUserID());
        customerContainerType.setTimestamp(customerContainerTypeResource.getTimestamp());
    }
}
