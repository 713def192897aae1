/*
 * Manages user groups, and the business units attached to them, under /gateway/userGroups. Each
 * endpoint builds at most one request object from path, query or body input, makes one call on
 * UserGroupRestService and wraps the result with a fixed status: 201 for the two additions, 200
 * otherwise. The class-level @AbsTransactional covers the reads, and every add, modify and delete
 * repeats it with doCommit = true. Groups are addressed by name, and business units by group name
 * plus business-unit code.
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.AddUserGroupBusinessUnitRequestDTO;
import obvatia.rest.gateway.dtos.AddUserGroupRequestDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.UserGroupBusinessUnitDTO;
import obvatia.rest.gateway.dtos.UserGroupDTO;
import obvatia.rest.gateway.dtos.UserGroupMinInfoDTO;
import obvatia.rest.gateway.service.UserGroupRestService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import java.sql.Timestamp;
import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/gateway/userGroups")
@AbsTransactional
public class UserGroupRestController implements GenericController {

	/**
	 * Field-injected by Spring; every endpoint delegates to it without further checks in this
	 * class.
	 */
	@Autowired private UserGroupRestService userGroupRestService;

	@Operation(summary = "Used to retrieve a paginable list of user groups", 
			description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. " +
					"The last cursor > 0 indicates that there is still data to be loaded. " +
					"To receive the next batch of data, send the last timestamp and cursor to subsequent calls " +
					"(e.g., /userGroups?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping
	public ResponseEntity<PaginableList<UserGroupDTO>> getUserGroups(@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp, 
	@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
	@Parameter(name = "limit", description = "Number of returned records per page, "
			+ "Ex: limit=100. When missing, the defalut value is 500"
	) @RequestParam(defaultValue = "500") int limit) {
		// With no query parameters the service receives cursor 0, limit 500 and 1970-01-01
		// 01:00:00.0, which Timestamp.valueOf reads in the JVM's default zone. The limit is not
		// range-checked here.
		return new ResponseEntity<PaginableList<UserGroupDTO>>(userGroupRestService.getUserGroups(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)), HttpStatus.OK);
	}
	
	/**
	 * GET /gateway/userGroups/businessUnits never reaches this method, because Spring prefers the
	 * literal /businessUnits pattern to /{groupName}; a group with that name can't be read through
	 * this path.
	 */
	@Operation(summary = "Used to retrieve an user group by name")
	@GetMapping(path = "/{groupName}")
	public ResponseEntity<UserGroupDTO> getUserGroup(@PathVariable String groupName){
		return new ResponseEntity<UserGroupDTO>(userGroupRestService.getUserGroup(groupName), HttpStatus.OK);
	}
	
	@Operation(summary = "Used to add an user group")
	@PostMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addUserGroup(@RequestBody AddUserGroupRequestDTO request) throws RestWebServicesException, ServerArchipelException{
		// Creation uses AddUserGroupRequestDTO, while modification takes a full UserGroupDTO, and
		// only creation answers 201 CREATED.
		return new ResponseEntity<GatewayResponseDTO>(userGroupRestService.addUserGroup(request), HttpStatus.CREATED);
	}
	
	@Operation(summary = "Used to modify an user group")
	@PatchMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> modifyUserGroup(@RequestBody UserGroupDTO request) throws RestWebServicesException, ServerArchipelException{
		// There is no path variable, so the group to change is identified from the request body
		// alone.
		return new ResponseEntity<GatewayResponseDTO>(userGroupRestService.modifyUserGroup(request), HttpStatus.OK);
	}
	
	@Operation(summary = "Used to delete an user group")
	@DeleteMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> deleteUserGroup(@RequestBody UserGroupMinInfoDTO request) throws RestWebServicesException, ServerArchipelException{
		// This DELETE carries its selector as a UserGroupMinInfoDTO in the JSON body, unlike
		// deleteBusinessUnit, which takes query parameters.
		return new ResponseEntity<GatewayResponseDTO>(userGroupRestService.deleteUserGroup(request), HttpStatus.OK);
	}	
	
	@Operation(summary = "Used to retrieve a paginable list of user group business units", 
			description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. " +
					"The last cursor > 0 indicates that there is still data to be loaded. " +
					"To receive the next batch of data, send the last timestamp and cursor to subsequent calls " +
					"(e.g., /userGroups/businessUnits?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping(path = "/businessUnits")
	public ResponseEntity<PaginableList<UserGroupBusinessUnitDTO>> getBusinessUnits(
		@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
		@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor,
		@Parameter(name = "limit", description = "Number of returned records per page, "
				+ "Ex: limit=100. When missing, the defalut value is 500"
		) @RequestParam(defaultValue = "500") int limit,
		@RequestParam String groupName
	){
		// The group name goes to the service as a separate argument rather than inside
		// PaginationRequestParamDTO, so the same paging object type serves both listings.
		return new ResponseEntity<PaginableList<UserGroupBusinessUnitDTO>>(userGroupRestService.getBusinessUnits(new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), groupName), HttpStatus.OK);
	}
	
	@Operation(summary = "Used to add a business unit in an user group")
	@PostMapping(path = "/businessUnits")
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addBusinessUnit(@RequestBody AddUserGroupBusinessUnitRequestDTO request) throws ServerArchipelException, RestWebServicesException{
		// The group and the business unit to link both come from the body; answers 201 CREATED,
		// and service exceptions propagate unchanged.
		return new ResponseEntity<GatewayResponseDTO>(userGroupRestService.addBusinessUnit(request), HttpStatus.CREATED);
	}
	
	@Operation(summary = "Used to delete a business unit from an user group")
	@DeleteMapping(path = "/businessUnits")
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> deleteBusinessUnit(@RequestParam String groupName, @RequestParam String businessUnitCode) throws ServerArchipelException, RestWebServicesException{
		// Both keys are required query parameters, so Spring rejects a request missing either one
		// before the service runs; together they name one group-to-unit link.
		return new ResponseEntity<GatewayResponseDTO>(userGroupRestService.deleteBusinessUnit(groupName, businessUnitCode), HttpStatus.OK);
	}
}
