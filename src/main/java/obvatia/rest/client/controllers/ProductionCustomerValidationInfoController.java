/*
 * Exposes one read endpoint under /client/productionCustomerValidationInfo that returns validation
 * info for a production customer number, taken directly from PDProductionCustomer as a DTO with no
 * mapper step.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDProductionCustomer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.ProductionCustomerValidationInfoDTO;
import obvatia.rest.controllers.GenericController;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/client/productionCustomerValidationInfo")
@AbsTransactional
public class ProductionCustomerValidationInfoController implements GenericController {
	private PDProductionCustomer pdProductionCustomer;

	@GetMapping(value = "/productionCustomerNumber:{productionCustomerNumber}")
	public ProductionCustomerValidationInfoDTO getProductionCustomerValidationInfo(@PathVariable long productionCustomerNumber) 
			throws ServerArchipelException{
		// The path has a literal "productionCustomerNumber:" prefix before the number, e.g.
		// /client/productionCustomerValidationInfo/productionCustomerNumber:5001.
		return pdProductionCustomer.getProductionCustomerValidationInfo(productionCustomerNumber);
	}
}
