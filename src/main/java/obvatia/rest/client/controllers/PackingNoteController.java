/*
 * Serves packing-note REST endpoints under /client/packingNotes: lookup by note number,
 * processing, parking, packing, cancelling, locking to or unlocking from the caller's workstation,
 * and creating manual delivery notes. Handlers mostly convert the request resource with a mapper,
 * delegate to DeliveryProcesses, DeliveryService or PDPackingNote, and map the result back. Every
 * state-changing endpoint carries @AbsTransactional(doCommit = true). Most of them also carry
 * @CheckPackingNotePermissionToUpdate, and process, park and pack add @CheckPOTimestamp.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.delivery.DeliveryProcesses;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.session.AppServerCache;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.dto.delivery.DTOPackingNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.controllers.aspect.CheckPOTimestamp;
import obvatia.rest.client.controllers.aspect.CheckPackingNotePermissionToUpdate;
import obvatia.rest.client.dtos.CreateManualDeliveryNoteDTO;
import obvatia.rest.client.entities.PackingNoteResource;
import obvatia.rest.client.entities.ProcessPackingNoteResponse;
import obvatia.rest.client.entities.WorkstationResource;
import obvatia.rest.client.mappers.LoadActions;
import obvatia.rest.client.mappers.PackingNoteLineMapper;
import obvatia.rest.client.mappers.PackingNoteMapper;
import obvatia.rest.client.mappers.WorkstationMapper;
import obvatia.rest.controllers.GenericController;

import jakarta.servlet.http.HttpServletResponse;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/client/packingNotes")
@AbsTransactional
public class PackingNoteController implements GenericController {
	private PDPackingNote pdPackingNote;
	private DeliveryProcesses deliveryProcesses;
	private PDPackingNoteLine pdPackingNoteLine;
	private DeliveryService deliveryService;
	private PackingNoteMapper packingNoteMapper;
	private PackingNoteLineMapper packingNoteLineMapper;
	private WorkstationMapper workstationMapper;
	private AppServerCache appServerCache;

	@GetMapping(path = "/number:{noteNumber}")
	public PackingNoteResource getPackingNote(@PathVariable long noteNumber, @RequestParam(defaultValue = "false") boolean loadContainers)
			throws ServerArchipelException {
		// The path segment has a literal "number:" prefix before the note number, e.g.
		// /client/packingNotes/number:1234. loadContainers defaults to false and is passed
		// straight to PDPackingNote.
		return packingNoteMapper.getResourceFromPO(pdPackingNote.getPackingNoteForResource(noteNumber, loadContainers));
	}

	@PostMapping(path = "/{packingNoteID}/process")
	@CheckPOTimestamp
	@CheckPackingNotePermissionToUpdate
	@AbsTransactional(doCommit = true)
	public ProcessPackingNoteResponse processPackingNote(@PathVariable(name = "packingNoteID") long packingNoteID,
			@RequestBody PackingNoteResource packingNoteResource) throws ServerArchipelException {
		PackingNote packingNote = packingNoteMapper.getPOFromResource(packingNoteResource);
		// The note returned by processDeliveryNote replaces the converted one, so the consignment
		// step below works on the processed note.
		packingNote = deliveryProcesses.processDeliveryNote(packingNote);

		// Delivery details are loaded by the path ID, not from the body. The consignment note
		// number generated from the processed note is then set on them.
		ProcessPackingNoteResponse response = pdPackingNote.getPackingNoteDeliveryDetails(packingNoteID);
		response.setConsignmentNoteNumber(deliveryProcesses.generateConsignmentForPackingNote(packingNote));
		return response;
	}

	@PostMapping(path = "/{packingNoteID}/park")
	@CheckPOTimestamp
	@CheckPackingNotePermissionToUpdate
	@AbsTransactional(doCommit = true)
	public void parkPackingNote(@PathVariable(name = "packingNoteID") long packingNoteID, @RequestBody PackingNoteResource packingNoteResource)
			throws ServerArchipelException {
		// Parking uses only the note lines from the body. They are converted with
		// LoadActions.NO_ACTION and passed with the path ID, and the endpoint returns no body.
		deliveryProcesses.parkPackingNote(packingNoteID,
				packingNoteLineMapper.getPersistentObjectsFromResources(packingNoteResource.getPackingNoteLines(), LoadActions.NO_ACTION));
	}

	@PostMapping(path = "/{packingNoteID}/lock")
	@CheckPackingNotePermissionToUpdate
	@AbsTransactional(doCommit = true)
	public WorkstationResource lockPackingNoteToWorkstation(@PathVariable(name = "packingNoteID") long packingNoteID)
			throws ServerArchipelException {
		// The workstation comes from the current server session, not from the request. The final
		// true marks the note as in process at that workstation; the unlock endpoint makes the
		// same call with false.
		return workstationMapper.getResourceFromPO(
				pdPackingNote.updateInProcessAtWorkstation(packingNoteID, ServerSessionMgr.getCurrentSession().getWorkstationID(), true));
	}

	@PostMapping(path = "/{packingNoteID}/unlock")
	@CheckPackingNotePermissionToUpdate
	@AbsTransactional(doCommit = true)
	public WorkstationResource unlockPackingNoteFromWorkstation(@PathVariable(name = "packingNoteID") long packingNoteID)
			throws ServerArchipelException {
		// Same call as locking, with false as the flag.
		return workstationMapper.getResourceFromPO(
				pdPackingNote.updateInProcessAtWorkstation(packingNoteID, ServerSessionMgr.getCurrentSession().getWorkstationID(), false));
	}

	@PostMapping
	@AbsTransactional(doCommit = true)
	public PackingNoteResource createManualDeliveryNote(@RequestBody CreateManualDeliveryNoteDTO manualDeliveryNoteDTO,
			HttpServletResponse response) throws ServerArchipelException {
		PackingNote manualDeliveryNote = deliveryProcesses.createManualDeliveryNote(manualDeliveryNoteDTO);
		// The method returns the resource itself, so the 201 Created status is set directly on the
		// servlet response.
		response.setStatus(HttpStatus.CREATED.value());

		return packingNoteMapper.getResourceFromPO(manualDeliveryNote);
	}

	@PostMapping(path = "/{packingNoteID}/cancel")
	@AbsTransactional(doCommit = true)
	public void cancelPackingNote(@PathVariable(name = "packingNoteID") long packingNoteID) throws ServerArchipelException {
		// Cancellation goes through DeliveryService with a one-element list holding a
		// DTOPackingNote built only from the ID. The null first argument, the false flag and the
		// "ConfirmPacking" string are passed as they stand.
		deliveryService.cancelPackingNotes(null, List.of(new DTOPackingNote(packingNoteID)), false, "ConfirmPacking");
	}
	
	@PostMapping(path = "/{packingNoteID}/pack")
	@CheckPOTimestamp
	@CheckPackingNotePermissionToUpdate
	@AbsTransactional(doCommit = true)
	public ProcessPackingNoteResponse packPackingNote(
			@PathVariable(name = "packingNoteID") long packingNoteID,
			@RequestBody PackingNoteResource packingNoteResource) throws ServerArchipelException {
		// Unlike process, packing returns whatever DeliveryProcesses.packPackingNote builds, with
		// the path ID and the converted body passed side by side.
		return deliveryProcesses.packPackingNote(packingNoteID, packingNoteMapper.getPOFromResource(packingNoteResource));
	}
}
