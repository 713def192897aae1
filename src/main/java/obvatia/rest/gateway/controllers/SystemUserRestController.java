/*
 * Exposes system-user administration under /gateway/systemUsers, where each endpoint makes one
 * call on SystemUserRestService and wraps the result in a ResponseEntity with a fixed status. The
 * gateway-user listing is the exception: it runs inside a server session through ServerSessionMgr
 * and returns the ApplicationAccessMgr list as is. The class has no @AbsTransactional of its own.
 * Reads carry the bare annotation, writes set doCommit = true, and getGatewayUsers has none.
 */
package obvatia.rest.gateway.controllers;

import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.RestResourceUser;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.SystemUserDTO;
import obvatia.rest.gateway.dtos.SystemUserRequestDTO;
import obvatia.rest.gateway.service.SystemUserRestService;
import obvatia.rest.logging.ExcludeFromRestDBLogging;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/gateway/systemUsers")
public class SystemUserRestController implements GenericController {
	
	/**
	 * Receives every call except the one from getGatewayUsers.
	 */
	private SystemUserRestService systemUserRestService;
	/**
	 * Used only by getGatewayUsers, to run its lookup inside a server session.
	 */
	private ServerSessionMgr serverSessionMgr;
	
	/**
	 * Hidden from the OpenAPI output. Spring prefers a literal segment to a template, so GET
	 * /gateway/systemUsers/gatewayUsers lands here rather than in getSystemUser.
	 */
	@Hidden
	@ExcludeFromRestDBLogging
	@GetMapping(value = "/gatewayUsers")
	public List<RestResourceUser> getGatewayUsers() throws ServerArchipelException {
		// The lambda gets the ApplicationAccessMgr from the session manager, and its list comes
		// back unwrapped, so Spring sends it with its default 200 status; a failure in the session
		// surfaces as ServerArchipelException.
		return serverSessionMgr.callInServerSession((ApplicationAccessMgr aam) -> {
			return aam.getGatewayUsers();
		});
	}
	
	@Operation(summary = "Used to retrieve a paginable list of system users", 
			description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. " +
					"The last cursor > 0 indicates that there is still data to be loaded. " +
					"To receive the next batch of data, send the last timestamp and cursor to subsequent calls " +
					"(e.g., /systemUsers?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping
	@AbsTransactional
	public ResponseEntity<PaginableList<SystemUserDTO>> getsystemUsers(
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
			@Parameter(name = "limit", description = "Number of returned records per page, "
					+ "Ex: limit=100. When missing, the defalut value is 500"
			) @RequestParam(defaultValue = "500") int limit) {
		// With no query parameters the service sees cursor 0, limit 500 and 1970-01-01 01:00:00.0,
		// which Timestamp.valueOf reads as the same wall-clock time in the JVM's default zone. The
		// limit gets no range check here, so 0 or a negative value passes through unchanged.
		return new ResponseEntity<PaginableList<SystemUserDTO>>(
				systemUserRestService.getsystemUsers(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)), HttpStatus.OK);
	}
	
	@Operation(summary = "Used to retrieve a system user by username")
	@GetMapping(path = "/{username}")
	@AbsTransactional
	public ResponseEntity<SystemUserDTO> getSystemUser(@PathVariable String username){
		// There is no existence check here; whatever the service returns for the name is sent with
		// 200.
		return new ResponseEntity<SystemUserDTO>(systemUserRestService.getSystemUser(username), HttpStatus.OK);
	}
	
	@Operation(summary = "Used to add a system user")
	@PostMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addSystemUser(@RequestBody SystemUserRequestDTO request) throws ServerArchipelException, RestWebServicesException{
		// Answers 201 CREATED on success; exceptions from the service propagate unchanged, with no
		// mapping in this method.
		return new ResponseEntity<GatewayResponseDTO>(systemUserRestService.addSystemUser(request), HttpStatus.CREATED);
	}
	
	@Operation(summary = "Used to modify a system user")
	@PatchMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> modifySystemUser(@RequestBody SystemUserRequestDTO request) throws RestWebServicesException, ServerArchipelException{
		// There is no path variable, so the request body must identify the user to change; it uses
		// the same DTO type as addSystemUser.
		return new ResponseEntity<GatewayResponseDTO>(systemUserRestService.modifySystemUser(request), HttpStatus.OK);
	}
	
	@Operation(summary = "Used to inactivate a system user")
	@PatchMapping(path = "/inactivate/{username}")
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> inactivateSystemUser(@PathVariable String username) throws RestWebServicesException, ServerArchipelException{
		// Its own /inactivate path keeps it apart from the root-level PATCH of modifySystemUser;
		// the username is its only input.
		return new ResponseEntity<GatewayResponseDTO>(systemUserRestService.inactivateSystemUser(username), HttpStatus.OK);
	}	
}
