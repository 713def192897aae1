/*
 * Handles a PATCH request by passing the deserialized request body unchanged to
 * RouteStopRestService.modifyRouteStopTime and wrapping whatever it returns in a 200 response. Any
 * exception the service throws propagates out of the handler.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.gateway.dtos.RouteStopTimeRequestDTO;
import obvatia.rest.gateway.dtos.RouteStopTimeResponseDTO;
import obvatia.rest.gateway.service.RouteStopRestService;

import io.swagger.v3.oas.annotations.Operation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The handler below repeats this annotation with doCommit = true, which the class-level form
 * leaves unset.
 */
@AbsTransactional
@RestController("RouteStopControllerForAPIGateway")
@RequestMapping("/gateway/routeStops")
public class RouteStopController implements GenericController {

	/**
	 * Field-injected by Spring, so it stays null if the class is instantiated outside the
	 * container; the handler needs a Spring-managed instance.
	 */
	@Autowired
	private RouteStopRestService routeStopRestService;

	/**
	 * Service to update the route stop time
	 * 
	 * @param requestDTO Mandatory stop id, schedulestoptime, plant and tracecode
	 *                   information
	 * @return Updated route stop response entity
	 * @throws Exception
	 */
	@Operation(summary = "Used to modify route stop time")
	@PatchMapping(path = "/routeStopTime")
	@AbsTransactional(doCommit = true)
	public ResponseEntity<RouteStopTimeResponseDTO> modifyRouteStopTime(
			@RequestBody RouteStopTimeRequestDTO requestDTO) throws Exception {

		return new ResponseEntity<>(routeStopRestService.modifyRouteStopTime(requestDTO), HttpStatus.OK);
	}
}
