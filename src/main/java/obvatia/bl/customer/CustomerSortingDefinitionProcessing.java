/*
 * Saves a customer's sorting settings. The customer record is always updated first. Only when the
 * KLHCUSTOM module is active is a CustomerSortingDefinition built from the same DTO, with its
 * customer ID and its two stack-change flags, and then created or stored.
 */
package obvatia.bl.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.MethodObject;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDCustomerSortingDefinition;
import obvatia.dto.customer.DTOCustomerSortingDefinitionInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;

import org.springframework.stereotype.Service;

@Service
public class CustomerSortingDefinitionProcessing implements MethodObject {

	private PDCustomerSortingDefinition pdCustomerSortingDefinition;
	private PDCustomer pdCustomer;
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	/**
	 * Method stores information inside Customer table and CustomerSortingDefinition table, if the custom module is turned on
	 */
	public void storeCustomerInfoForSortingDefinition(DTOCustomerSortingDefinitionInfo dtoCustomerSortingDefinitionInfo) 
																			throws ServerArchipelException {
		// This update happens whether or not the module is active.
		pdCustomer.updateCustomerSortingInfo(dtoCustomerSortingDefinitionInfo);

		if (systemSettingsAndModulesMgr.hasModule(ABSModules.KLHCUSTOM)) {

			CustomerSortingDefinition customerSortingDefinition = new CustomerSortingDefinition(dtoCustomerSortingDefinitionInfo.getCustomerID());
			customerSortingDefinition.setAltSortingStackChange(dtoCustomerSortingDefinitionInfo.isAltSortingStackChange());
			customerSortingDefinition.setStackChangePerPiece(dtoCustomerSortingDefinitionInfo.isStackChangePerPiece());

			// One call covers both cases, a new definition and an existing one, so the caller does
			// not have to check first.
			pdCustomerSortingDefinition.createOrStoreCustomerSortingDefinition(customerSortingDefinition);
		}
	}

}
