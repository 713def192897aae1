/*
 * Returns a single production customer under /client/productionCustomers. It is looked up by the
 * required distributionPointID and businessUnitID query parameters through PDProductionCustomer
 * and converted to a resource by ProductionCustomerMapper. The class has one read endpoint and no
 * write path.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDProductionCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.ProductionCustomerResource;
import obvatia.rest.client.mappers.ProductionCustomerMapper;
import obvatia.rest.controllers.GenericController;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/client/productionCustomers")
@AbsTransactional
public class ProductionCustomerController implements GenericController {

	private ProductionCustomerMapper productionCustomerMapper;
	private PDProductionCustomer pdProductionCustomer;

	@GetMapping
	public ProductionCustomerResource getProductionCustomer(@RequestParam long distributionPointID, @RequestParam long businessUnitID)
			throws ServerArchipelException {
		// Both IDs must be present as query parameters; the result of the combined lookup goes
		// straight to the mapper.
		return productionCustomerMapper
				.getResourceFromPO(pdProductionCustomer.getProductionCustomer(distributionPointID, businessUnitID));
	}
}
