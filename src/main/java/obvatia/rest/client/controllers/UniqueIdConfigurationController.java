/*
 * Lists unique-ID configurations for a package type through a SelectionCriteria passed to
 * pdUniqueIdConfiguration. The results are limited either to one business unit or by a
 * business-unit condition with a null value.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDUniqueIdConfiguration;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.UniqueIdConfigurationResource;
import obvatia.rest.client.mappers.UniqueIdConfigurationMapper;
import obvatia.rest.controllers.GenericController;
import obvatia.util.SelectionCriteria;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/uniqueIdConfigurations")
@AbsTransactional
public class UniqueIdConfigurationController implements GenericController{
	
	private PDUniqueIdConfiguration pdUniqueIdConfiguration;
	private UniqueIdConfigurationMapper uniqueIdConfigurationMapper;
	
	@GetMapping
	public List<UniqueIdConfigurationResource> getUniqueIdConfigurationResources(@RequestParam int packageType, @RequestParam(defaultValue = "0") Long businessUnitID) throws ServerArchipelException {
			
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("packageType", 1, packageType, 9);
		
		// Only a positive ID selects that business unit. The default 0 and any negative value
		// switch to condition code 13 with a null value instead. E.g. omitting businessUnitID
		// gives 0 and takes the else branch.
		if(businessUnitID > 0) {
			sc.addCondition("businessUnit", 1, businessUnitID, 9);
		} else {
			sc.addCondition("businessUnit", 13, null, 9);
		}
		
		return uniqueIdConfigurationMapper.getResourcesFromPersistentObjects(pdUniqueIdConfiguration.getCollection(sc));
	}
}
