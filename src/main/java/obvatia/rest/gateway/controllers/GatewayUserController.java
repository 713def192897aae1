/*
 * Serves a single read-only GET on /gatewayUsers that returns the whole collection from
 * pdRestResourceUser as the response body, with the class-level AbsTransactional annotation around
 * the call.
 */
package obvatia.rest.gateway.controllers;

import obvatia.bl.applicationaccess.RestResourceUser;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDRestResourceUser;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@AbsTransactional
@RestController
@RequestMapping("/gatewayUsers")
public class GatewayUserController implements GenericController {

	/**
	 * @semantic
	 */
	private PDRestResourceUser pdRestResourceUser;

	@GetMapping
	public List<RestResourceUser> getUsers() throws ServerArchipelException {
		// Passes null as the only argument to getCollection and returns the resulting list as it
		// comes back, with no filtering or mapping here.
		return pdRestResourceUser.getCollection(null);
	}

}
