/*
 * Lists status records as StatusResource objects: pdStatus supplies the persistent list and
 * statusMapper converts the whole list in one call. The endpoint takes no parameters and does no
 * filtering or sorting of its own.
 */
package obvatia.rest.client.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDStatus;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.StatusResource;
import obvatia.rest.client.mappers.StatusMapper;
import obvatia.rest.controllers.GenericController;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/status")
@AbsTransactional
public class StatusController implements GenericController {

	private StatusMapper statusMapper;
	private PDStatus pdStatus;	

	@GetMapping
	public List<StatusResource> getStatusList() throws ServerArchipelException {
		return statusMapper.getResourcesFromPersistentObjects(pdStatus.getStatusList());
	}
}
