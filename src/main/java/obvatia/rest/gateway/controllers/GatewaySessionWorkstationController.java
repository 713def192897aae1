package obvatia.rest.gateway.controllers;

import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.gateway.dtos.GatewaySessionWorkstationDTO;

import io.swagger.v3.oas.annotations.Hidden;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Hidden from the generated API docs; the lookup runs inside a server session rather than a
 * transaction on this controller.
 */
@Hidden
@RestController
@RequestMapping("/gateway/workstation")
public class GatewaySessionWorkstationController implements GenericController {

	/**
	 * @semantic
	 */
	private ServerSessionMgr serverSessionMgr;

	/**
	 * Get workstation info based on workstationCode from the request, e.g.
	 * GET /gateway/workstation?workstationCode=test123.
	 * 
	 * @param workstationCode code of the workstation to look up
	 * @return the session workstation info
	 * @throws ServerArchipelException
	 */
	@GetMapping
	public GatewaySessionWorkstationDTO getSessionWorkstation(@RequestParam String workstationCode) throws ServerArchipelException {
		// The session handed to the callback is cast to ApplicationAccessMgr, so
		// callInServerSession must supply an object of that type or this throws
		// ClassCastException.
		return serverSessionMgr.callInServerSession(session -> {
			ApplicationAccessMgr applicationAccessMgr = session;
			return applicationAccessMgr.getSessionWorkstation(workstationCode);
		});
	}

}
