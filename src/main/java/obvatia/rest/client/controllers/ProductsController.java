/*
 * Serves the products that can be added to a packing note, passing packing note, distribution
 * point, customer and delivery date to pdPackingNoteLine.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.PackingNoteProductResponse;
import obvatia.rest.controllers.GenericController;
import obvatia.util.ABSDateUtils;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/products")
@AbsTransactional
public class ProductsController implements GenericController {
	
	private PDPackingNoteLine pdPackingNoteLine;

	@GetMapping("/productsForPackingNote")
	public List<PackingNoteProductResponse> getProductsForAddToPackingNote(@RequestParam long packingNoteID, 
			                                                               @RequestParam long distributionPointID, 													  
																		   @RequestParam long deliveryDate, 
																		   @RequestParam long customerID) throws ServerArchipelException {
																																			
		// deliveryDate arrives as a long and is turned into a date by ABSDateUtils.fromLongToDate
		// before the query. The IDs go through unchanged, and the resulting list is returned
		// without any mapping step.
		return pdPackingNoteLine.getProductsForAddToPackingNote(packingNoteID, distributionPointID, 
																ABSDateUtils.fromLongToDate(deliveryDate), customerID);
	}	
}
