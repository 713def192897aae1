/*
 * Returns UHF tag filters to the client, optionally narrowed to those flagged as container tags.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.uhf.PDUHFTagFilter;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.UHFTagFilterResource;
import obvatia.rest.client.mappers.UHFTagFilterMapper;
import obvatia.rest.controllers.GenericController;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/uhfTagFilters")
@AbsTransactional
public class UHFTagFilterController implements GenericController{
	
	private PDUHFTagFilter pdUHFTagFilter;
	private UHFTagFilterMapper uhfTagFilterMapper;
	
	@GetMapping()
	public List<UHFTagFilterResource> getUHFTagFilters(@RequestParam(defaultValue = "false") boolean forContainers) throws ServerArchipelException{
		
		// getCollection is called with null criteria and the narrowing happens in memory. With
		// forContainers false, the default, every returned filter is kept; with true, only those
		// whose isContainerTag() is true remain. E.g. three filters with one container tag give
		// three results by default and one with forContainers=true.
		return uhfTagFilterMapper.getResourcesFromPersistentObjects(pdUHFTagFilter.getCollection(null).stream()
				   .filter(uhfTagFilter-> (forContainers && uhfTagFilter.isContainerTag())
										|| !forContainers)
				   .collect(Collectors.toList()));
	}

}
