/*
 * Serves read-only lookups of weighing categories over REST. Each endpoint asks PDWeighingCategory
 * for persistent objects and converts them with WeighingCategoryMapper: one returns a filtered
 * list for a customer, the other a single default category for a packing note. Both run under the
 * class-level @AbsTransactional, which sets no doCommit here.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.product.PDWeighingCategory;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.WeighingCategoryResource;
import obvatia.rest.client.mappers.WeighingCategoryMapper;
import obvatia.rest.controllers.GenericController;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/weighingCategories")
@AbsTransactional
public class WeighingCategoryController implements GenericController {

	private PDWeighingCategory pdWeighingCategory;

	private WeighingCategoryMapper weighingCategoryMapper;

	@GetMapping
	public List<WeighingCategoryResource> getWeighingCategories(@RequestParam long customerID,
														 @RequestParam(defaultValue = "false") boolean selectClean,
														 @RequestParam(defaultValue = "false") boolean selectSoil,
														 @RequestParam long invoiceBusinessUnitID,
														 @RequestParam long processBusinessUnitID) throws ServerArchipelException {

		// customerID and both business unit IDs are required query parameters, while selectClean
		// and selectSoil fall back to false when absent. So
		// /client/weighingCategories?customerID=5&invoiceBusinessUnitID=1&processBusinessUnitID=2
		// passes false for both flags.
		return weighingCategoryMapper.getResourcesFromPersistentObjects(pdWeighingCategory.getWeighingCategoriesForCustomer(customerID, selectClean, selectSoil,
				invoiceBusinessUnitID, processBusinessUnitID));

	}

	@GetMapping("/packingNoteID:{packingNoteID}")
	public WeighingCategoryResource getDefaultWeighingCategoryForPackingNote(@PathVariable long packingNoteID) throws ServerArchipelException {

		return weighingCategoryMapper.getResourceFromPO(pdWeighingCategory.getDefaultWeighingCategoryForPackingNote(packingNoteID));

	}
}
