/*
 * Exposes contact data under /gateway/contacts as a thin REST layer: each handler turns its query
 * string, path variable or JSON body into arguments for one ContactRestService call and wraps the
 * result with an HTTP status. The GET endpoints for contact person functions, contact persons,
 * categories, contacts and follow-up notes share one paging scheme. In it the caller sends back
 * the cursor and timestamp of the last record it received, and the handler packs them into a
 * PaginationRequestParamDTO. Writes return a GatewayResponseDTO with 201 for POST and 200 for
 * PATCH and DELETE. The class carries @AbsTransactional, and every writing method adds its own
 * @AbsTransactional(doCommit = true).
 */
package obvatia.rest.gateway.controllers;

import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.gateway.dtos.AddContactFollowUpNoteRequestDTO;
import obvatia.rest.gateway.dtos.AddContactRequestDTO;
import obvatia.rest.gateway.dtos.ContactCategoryTypeDTO;
import obvatia.rest.gateway.dtos.ContactFollowUpNoteDTO;
import obvatia.rest.gateway.dtos.ContactPersonFunctionTypeDTO;
import obvatia.rest.gateway.dtos.ContactPersonRequestDTO;
import obvatia.rest.gateway.dtos.DeleteContactPersonRequestDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.GetContactTypeDTO;
import obvatia.rest.gateway.dtos.ModifyContactFollowUpNoteRequestDTO;
import obvatia.rest.gateway.dtos.ModifyContactRequestDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.RemoveContactRequestDTO;
import obvatia.rest.gateway.dtos.RetrieveOrRemoveContactTypeDTO;
import obvatia.rest.gateway.dtos.customer.ContactPersonInfoDTO;
import obvatia.rest.gateway.service.ContactRestService;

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

/**
 * The explicit bean name replaces the name Spring would otherwise derive from the class,
 * contactController.
 */
@RestController("ContactControllerForAPIGateway")
@RequestMapping({ "/gateway/contacts" })
@AbsTransactional
public class ContactController implements GenericController {

	// Field-injected by Spring; it is the only state the controller holds, and each handler
	// forwards to it.
	@Autowired
	private ContactRestService contactService;

	// With no query parameters a request starts at sinceTimestamp 1970-01-01T01:00, cursor 0 and
	// at most 500 rows; languageCode is optional, arrives as null when absent and is passed to the
	// service unchanged.
	@Operation(summary = "Used to retrieve a paginable list of contact person function types", 
			description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. " 
					+ "The last cursor > 0 indicates that there is still data to be loaded. "
					+ "To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /contacts/contactPersonFunctions?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping(path = { "/contactPersonFunctions" })
	public ResponseEntity<PaginableList<ContactPersonFunctionTypeDTO>> getContactPersonFunction(
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@RequestParam(defaultValue = "0") long cursor, 
			@RequestParam(defaultValue = "500") int limit,
			@RequestParam(required = false) String languageCode)
			throws Exception {

		// Timestamp.valueOf reads the LocalDateTime in the JVM's default time zone, so
		// sinceTimestamp=2020-03-06T13:48:19&cursor=270771&limit=10 becomes
		// PaginationRequestParamDTO(270771, 2020-03-06 13:48:19.0, 10); the constructor order is
		// cursor, timestamp, limit.
		return new ResponseEntity<>(
				this.contactService.getContactPersonFunction(languageCode,
						new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)),
				HttpStatus.OK);
	}

	// Same paging parameters and defaults as the other list endpoints, but with no languageCode,
	// and it declares only ServerArchipelException.
	@Operation(summary = "Get customer contact persons of modified customers/contact persons since {sinceTimestamp}", 
			description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. "
					+ "The last cursor > 0 indicates that there is still data to be loaded. "
					+ "To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., "
					+ "/contacts/contactPersons?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping(path = { "/contactPersons" })
	public PaginableList<ContactPersonInfoDTO> getCustomerContactPersons(
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@RequestParam(defaultValue = "0") long cursor, 
			@RequestParam(defaultValue = "500") int limit)
			throws ServerArchipelException {

		// Returns the list itself rather than a ResponseEntity; in a @RestController Spring still
		// writes it as the response body with status 200, matching the wrapped handlers.
		return this.contactService.getCustomerContactPersons(
				new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit));
	}

	// POST, PATCH and DELETE on /contactPersons share the path of the GET above, and Spring picks
	// the handler by HTTP method alone.
	@Operation(summary = "Used to add a contact person")
	@PostMapping(path = { "/contactPersons" })
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addContactPerson(@RequestBody ContactPersonRequestDTO request)
			throws Exception {

		// Answers 201 Created with the GatewayResponseDTO the service returns; if the service
		// throws, the exception leaves the handler and no response is built here.
		return new ResponseEntity<>(this.contactService.addContactPerson(request), HttpStatus.CREATED);
	}

	// PATCH takes the same ContactPersonRequestDTO body type as the add call; only the service
	// method differs.
	@Operation(summary = "Used to modify a contact person")
	@PatchMapping(path = { "/contactPersons" })
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> modifyContactPerson(@RequestBody ContactPersonRequestDTO request)
			throws Exception {

		// Answers 200 OK, unlike the 201 from the add call.
		return new ResponseEntity<>(this.contactService.modifyContactPerson(request), HttpStatus.OK);
	}

	// The record to delete is named in a JSON body rather than in the URL, so clients must send a
	// body with this DELETE request.
	@Operation(summary = "Used to delete a contact person")
	@DeleteMapping(path = { "/contactPersons" })
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> removeContactPerson(@RequestBody DeleteContactPersonRequestDTO request)
			throws Exception {

		return new ResponseEntity<>(this.contactService.removeContactPerson(request), HttpStatus.OK);
	}

	// Same defaults and optional languageCode handling as getContactPersonFunction; only the
	// service method and element type differ.
	@Operation(summary = "Used to retrieve a paginable list of contact categories", 
			description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. " 
					+ "The last cursor > 0 indicates that there is still data to be loaded. "
					+ "To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /contacts/contactCategories?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping(path = { "/contactCategories" })
	public ResponseEntity<PaginableList<ContactCategoryTypeDTO>> getContactCategory(
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@RequestParam(defaultValue = "0") long cursor, 
			@RequestParam(defaultValue = "500") int limit,
			@RequestParam(required = false) String languageCode) throws Exception {

		return new ResponseEntity<>(
				this.contactService.getContactCategory(languageCode,
						new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)),
				HttpStatus.OK);
	}

	// Mapped at the controller root, /gateway/contacts itself. username is required, so Spring
	// rejects a request without it with 400 before the handler runs, while callNumber is a
	// nullable Long that stays null when absent.
	@Operation(summary = "Used to retrieve a paginable list of contacts", 
			description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. " 
					+ "The last cursor > 0 indicates that there is still data to be loaded. "
					+ "To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /contacts?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping()
	public ResponseEntity<PaginableList<GetContactTypeDTO>> getContact(
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@RequestParam(defaultValue = "0") long cursor, 
			@RequestParam(defaultValue = "500") int limit,
			@RequestParam(required = false) Long callNumber,
			@RequestParam String username) throws Exception {

		// The filter values go into a RetrieveOrRemoveContactTypeDTO, and the paging values travel
		// separately in the PaginationRequestParamDTO.
		RetrieveOrRemoveContactTypeDTO request = new RetrieveOrRemoveContactTypeDTO();
		request.setCallNumber(callNumber);
		request.setUserName(username);
		// The service receives the filter first and the paging object second, the reverse of the
		// argument order used for getFollowUpNotes.
		return new ResponseEntity<>(this.contactService.getContact(request,
				new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit)),
				HttpStatus.OK);
	}

	// POST, PATCH and DELETE with no path share the root with getContact and are told apart only
	// by HTTP method and body type.
	@Operation(summary = "Used to add a contact")
	@PostMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addContact(@RequestBody AddContactRequestDTO request)
			throws Exception {

		return new ResponseEntity<>(this.contactService.addContact(request), HttpStatus.CREATED);
	}

	@Operation(summary = "Used to modify a contact")
	@PatchMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> modifyContact(@RequestBody ModifyContactRequestDTO request)
			throws Exception {

		return new ResponseEntity<>(this.contactService.modifyContact(request), HttpStatus.OK);
	}

	// As with removeContactPerson, the contact to delete is identified by the JSON body
	// (RemoveContactRequestDTO), not by the path.
	@Operation(summary = "Used to delete a contact")
	@DeleteMapping
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> removeContact(@RequestBody RemoveContactRequestDTO request)
			throws Exception {

		return new ResponseEntity<>(this.contactService.removeContact(request), HttpStatus.OK);
	}

	// contactNumber is a primitive long taken from the URL path, so Spring rejects a non-numeric
	// segment with 400 before the handler runs.
	@Operation(summary = "Used to retrieve a paginable list of follow up notes for contact number", 
			description = "The load methods return a PaginableList that includes the record list, Id, and Timestamp of the last entry. " 
					+ "The last cursor > 0 indicates that there is still data to be loaded. "
					+ "To receive the next batch of data, send the last timestamp and cursor to subsequent calls (e.g., /contacts/followUpNotes/100200?limit=10&fields=mainInfo&cursor=270771&sinceTimestamp=2020-03-06T13:48:19).")
	@GetMapping(path = { "/followUpNotes/{contactNumber}" })
	public ResponseEntity<PaginableList<ContactFollowUpNoteDTO>> getFollowUpNotes(@PathVariable long contactNumber,
			@RequestParam(defaultValue = "1970-01-01T01:00:00.000") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE_TIME) LocalDateTime sinceTimestamp,
			@Parameter(name = "cursor", description = "Last cursor value returned Ex: cursor=2534") @RequestParam(defaultValue = "0") long cursor, 
			@Parameter(name = "limit", description = "Number of returned records per page, Ex: limit=100. When missing, the defalut value is 500") @RequestParam(defaultValue = "500") int limit)
			throws ServerArchipelException {

		// Here the paging object goes first and contactNumber second; e.g.
		// /followUpNotes/100200?cursor=2534&limit=100 becomes
		// getFollowUpNotes(PaginationRequestParamDTO(2534, 1970-01-01 01:00:00.0, 100), 100200).
		return new ResponseEntity<>(this.contactService.getFollowUpNotes(
				new PaginationRequestParamDTO(cursor, Timestamp.valueOf(sinceTimestamp), limit), contactNumber),
				HttpStatus.OK);
	}

	// Unlike the GET, the add and modify paths for follow-up notes carry no contact number;
	// everything the service receives comes from the request body.
	@Operation(summary = "Used to add a follow up note")
	@PostMapping(path = { "/followUpNotes" })
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> addFollowUpNote(@RequestBody AddContactFollowUpNoteRequestDTO request)
			throws Exception {

		return new ResponseEntity<>(this.contactService.addFollowUpNote(request), HttpStatus.CREATED);
	}

	@Operation(summary = "Used to modify a follow up note")
	@PatchMapping(path = { "/followUpNotes" })
	@AbsTransactional(doCommit = true)
	public ResponseEntity<GatewayResponseDTO> modifyFollowUpNote(
			@RequestBody ModifyContactFollowUpNoteRequestDTO request) throws Exception {

		// Answers 200 OK with the service's GatewayResponseDTO, like the other modify endpoints.
		return new ResponseEntity<>(this.contactService.modifyFollowUpNote(request), HttpStatus.OK);
	}

}
