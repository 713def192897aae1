/*
 * Copies customer data both ways between the Customer business object and its smart-search
 * CustomerResource, and turns a result's origin into its type. Debtor and master account travel
 * only as IDs, with -1 meaning none, and the visit address travels only as its city.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.customer.Address;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Debtor;
import obvatia.bl.customer.MasterAccount;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.CustomerResource;

import org.springframework.stereotype.Service;

@Service
public class CustomerMapper implements GenericSmartSearchMapper<CustomerResource, Customer> {

	@Override
	public void updateResourceFromPO(CustomerResource smartSearchPersistentResource, Customer persistentObj)
			throws ServerArchipelException {
		smartSearchPersistentResource.setNumber(persistentObj.getNumber());
		smartSearchPersistentResource.setName(persistentObj.getName());
		smartSearchPersistentResource.setOwnedContainer(persistentObj.getOwnedContainer());
		// A missing debtor is sent as -1, as is a missing master account on the next line.
		smartSearchPersistentResource.setDebtorID(persistentObj.getDebtor() != null ? persistentObj.getDebtor().getID() : -1);
		smartSearchPersistentResource.setMasterAccountID(persistentObj.getMasterAccount() != null ? persistentObj.getMasterAccount().getID() : -1);
		smartSearchPersistentResource.setShortName(persistentObj.getSearchName());
		// Without a visit address the city is sent as an empty string, not null.
		smartSearchPersistentResource.setCity(persistentObj.getVisitAddress() != null ? persistentObj.getVisitAddress().getCity() : "");
		smartSearchPersistentResource.setCustomerRelated(persistentObj.getCustomerRelated());
	}

	@Override
	public void updatePOFromResource(Customer persistentObj, CustomerResource smartSearchPersistentResource)
			throws ServerArchipelException {
		persistentObj.setNumber(smartSearchPersistentResource.getNumber());
		persistentObj.setName(smartSearchPersistentResource.getName());
		persistentObj.setOwnedContainer(smartSearchPersistentResource.getOwnedContainer());
		// Only a positive ID yields a Debtor built from that ID alone, so -1 or 0 clears the link;
		// the master account follows the same rule.
		persistentObj.setDebtor(smartSearchPersistentResource.getDebtorID() > 0 ? new Debtor(smartSearchPersistentResource.getDebtorID()) : null);
		persistentObj.setMasterAccount(smartSearchPersistentResource.getMasterAccountID() > 0 ? new MasterAccount(smartSearchPersistentResource.getMasterAccountID()) : null);
		persistentObj.setSearchName(smartSearchPersistentResource.getShortName());
		// An existing visit address is reused so its other fields survive; only the city comes
		// from the resource.
		Address address = persistentObj.getVisitAddress();
		if(address == null) {
			address = new Address();
		}
		address.setCity(smartSearchPersistentResource.getCity());
		persistentObj.setVisitAddress(address);
		persistentObj.setCustomerRelated(smartSearchPersistentResource.getCustomerRelated());
	}

	@Override
	public int getTypeFromOrigin(int origin) {
		// Recent and route customer origins pass through unchanged as the type; every other origin
		// becomes 0.
		if(origin == CustomerResource.SmartSearchOrigin.RECENT_CUSTOMERS.getType() || 
				origin == CustomerResource.SmartSearchOrigin.ROUTE_CUSTOMERS.getType()) {
			return origin;
		}
		return 0;
	}

}
