/*
 * Offers REST endpoints under /client/packingNoteLines to list a note's lines, add lines and
 * record delivered quantities. Line resources are converted with LoadActions.NO_ACTION. Adding
 * lines goes through DeliveryProcesses, while delivered quantities are written directly through
 * PDPackingNoteLine. Both write endpoints are guarded by @CheckPackingNotePermissionToUpdate and
 * return the parent packing note as a resource.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.POUpdateInfo;
import obvatia.bl.delivery.DeliveryProcesses;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.controllers.aspect.CheckPackingNotePermissionToUpdate;
import obvatia.rest.client.entities.PackingNoteLineResource;
import obvatia.rest.client.entities.PackingNoteResource;
import obvatia.rest.client.mappers.LoadActions;
import obvatia.rest.client.mappers.PackingNoteLineMapper;
import obvatia.rest.client.mappers.PackingNoteMapper;
import obvatia.rest.controllers.GenericController;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/client/packingNoteLines")
@AbsTransactional
public class PackingNoteLineController implements GenericController {
	private PDPackingNote pdPackingNote;
	private PDPackingNoteLine pdPackingNoteLine;
	private PackingNoteLineMapper packingNoteLineMapper;
	private PackingNoteMapper packingNoteMapper;
	private DeliveryProcesses deliveryProcesses;

	@GetMapping
	public List<PackingNoteLineResource> getPackingNoteLines(@RequestParam long packingNoteID) throws ServerArchipelException {
		// packingNoteID is a required query parameter; the lines read by PDPackingNoteLine are
		// mapped back as a list.
		return packingNoteLineMapper.getResourcesFromPersistentObjects(pdPackingNoteLine.getPackingNoteLines(packingNoteID));
	}

	@PostMapping
	@CheckPackingNotePermissionToUpdate
	@AbsTransactional(doCommit = true)
	public PackingNoteResource createPackingNoteLines(@RequestBody List<PackingNoteLineResource> packingNoteLineResources,
			@RequestParam(name = "packingNoteID") long packingNoteID) throws ServerArchipelException {
		List<PackingNoteLine> packingNoteLines = packingNoteLineMapper.getPersistentObjectsFromResources(packingNoteLineResources,
				LoadActions.NO_ACTION);

		// DeliveryProcesses returns the packing note the lines were added to, and that note
		// becomes the response.
		PackingNote packingNote = deliveryProcesses.createPackingNoteLines(packingNoteLines, packingNoteID);

		return packingNoteMapper.getResourceFromPO(packingNote);
	}

	@PostMapping(path = "/updateDeliveredAmount")
	@CheckPackingNotePermissionToUpdate
	@AbsTransactional(doCommit = true)
	public PackingNoteResource updateDeliveredQuantityOnPackingNoteLines(@RequestBody List<PackingNoteLineResource> packingNoteLineResources,
			@RequestParam(name = "packingNoteID") long packingNoteID) throws ServerArchipelException {
		// A shell note holding only the ID is built here and filled in below instead of being
		// loaded.
		PackingNote packingNote = new PackingNote(packingNoteID);

		List<PackingNoteLine> packingNoteLines = packingNoteLineMapper.getPersistentObjectsFromResources(packingNoteLineResources,
				LoadActions.NO_ACTION);
		// Quantities are stored before the branch, so they are written even when none of them is
		// positive.
		pdPackingNoteLine.updateDeliveredQuantities(packingNoteLines);

		// If no line has a delivered amount above zero, which includes an empty list, the note is
		// not marked in progress; only its user ID and timestamp are copied from the stored update
		// info. For example, amounts 0 and 0 take this branch, while 0 and 3 go to
		// updatePackingNoteInProgress.
		if (packingNoteLines.isEmpty()
				|| packingNoteLines.stream().noneMatch(packingNoteLine -> packingNoteLine.getDeliveredAmount() > 0)) {
			POUpdateInfo pnUpdateInfo = pdPackingNote.getPOUpdateInfo(packingNoteID);
			packingNote.setSystemUserID(pnUpdateInfo.getSystemUserID());
			packingNote.setTimestamp(pnUpdateInfo.getTimestamp());
		} else {
			deliveryProcesses.updatePackingNoteInProgress(packingNote);
		}

		// The response carries only the lines sent in this request, not every line of the note.
		packingNote.setAllPackingNoteLines(packingNoteLines);

		return packingNoteMapper.getResourceFromPO(packingNote);
	}
}
