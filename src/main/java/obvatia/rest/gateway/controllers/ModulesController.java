/*
 * Returns the cached module list, read inside a server session, wrapped in a GatewayRestModulesDTO
 * on GET /gateway/modules.
 */
package obvatia.rest.gateway.controllers;

import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.gateway.dtos.GatewayRestModulesDTO;
import obvatia.rest.logging.ExcludeFromRestDBLogging;

import io.swagger.v3.oas.annotations.Hidden;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/gateway/modules")
public class ModulesController implements GenericController {

	/**
	 * @semantic
	 */
	private ServerSessionMgr serverSessionMgr;

	/**
	 * Hidden keeps this endpoint out of the generated OpenAPI documentation.
	 */
	@GetMapping
	@Hidden
	@ExcludeFromRestDBLogging
	public GatewayRestModulesDTO getGatewayModules() throws ServerArchipelException {
		GatewayRestModulesDTO response = new GatewayRestModulesDTO();
		// The lambda receives the session from callInServerSession and uses it directly as an
		// ApplicationAccessMgr; whatever getCachedModuleList yields becomes the
		// licenseModuleValuesPerPlant field.
		response.setLicenseModuleValuesPerPlant(serverSessionMgr.callInServerSession(session -> {
			ApplicationAccessMgr applicationAccessMgr = session;
			return applicationAccessMgr.getCachedModuleList();
		}));
		// Other fields of the DTO keep whatever its constructor set.
		return response;
	}

}
