/*
 * Exposes one POST endpoint under /localPrintServer. It takes a local print server resource from
 * the request body, converts it with the mapper, and hands the converted object to the data-access
 * object for updating. The class carries the transactional annotation, and the endpoint adds its
 * own with doCommit set to true.
 */
package obvatia.rest.printing.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDLocalPrintServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.LocalPrintServerResource;
import obvatia.rest.client.mappers.LocalPrintServerMapper;
import obvatia.rest.controllers.GenericController;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/localPrintServer")
@AbsTransactional
public class LocalPrintServerController implements GenericController {

	private PDLocalPrintServer pdLocalPrintServer;

	private LocalPrintServerMapper localPrintServerMapper;

	@PostMapping
	@AbsTransactional(doCommit = true)
	public void updateLocalPrintServer(@RequestBody LocalPrintServerResource localPrintServer) throws ServerArchipelException {
		// The mapper runs before the update, so the data-access call receives the converted object
		// and not the REST resource. A ServerArchipelException from the update is not caught here
		// and leaves the endpoint.
		pdLocalPrintServer.updateLocalPrintServer(localPrintServerMapper.getPOFromResource(localPrintServer));
	}

}
