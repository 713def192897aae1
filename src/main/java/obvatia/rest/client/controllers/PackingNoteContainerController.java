/*
 * Exposes REST endpoints under /client/packingNoteContainers for creating, updating and removing
 * containers of a packing note. Each handler either converts the request body to a container with
 * PackingNoteContainerMapper or takes an ID from the path, and hands that to DeliveryProcesses.
 * The packing note that DeliveryProcesses returns is mapped back with PackingNoteMapper, so every
 * handler answers with the parent note rather than the container itself.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.delivery.DeliveryProcesses;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.dal.AbsTransactional;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.PackingNoteContainerResource;
import obvatia.rest.client.entities.PackingNoteResource;
import obvatia.rest.client.mappers.PackingNoteContainerMapper;
import obvatia.rest.client.mappers.PackingNoteMapper;
import obvatia.rest.controllers.GenericController;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/client/packingNoteContainers")
@AbsTransactional
public class PackingNoteContainerController implements GenericController {
	private PackingNoteContainerMapper packingNoteContainerMapper;
	private PackingNoteMapper packingNoteMapper;
	private DeliveryProcesses deliveryProcesses;

	@PostMapping
	@AbsTransactional(doCommit = true)
	public PackingNoteResource createPackingNoteContainer(@RequestBody PackingNoteContainerResource packingNoteContainerResource,
			@RequestParam(name = "packingNoteID") long packingNoteID) throws ServerArchipelException {
		PackingNoteContainer packingNoteContainer = packingNoteContainerMapper.getPOFromResource(packingNoteContainerResource);
		// The parent note is named only by the required packingNoteID query parameter, so the
		// converted container and that ID go to DeliveryProcesses together, and the note it
		// returns becomes the response.
		return packingNoteMapper.getResourceFromPO(deliveryProcesses.createPackingNoteContainer(packingNoteContainer, packingNoteID));
	}

	@PatchMapping(path = "/{packingNoteContainerID}")
	@AbsTransactional(doCommit = true)
	public PackingNoteResource updatePackingNoteContainer(@PathVariable long packingNoteContainerID,
			@RequestBody PackingNoteContainerResource packingNoteContainerResource) throws ServerArchipelException {
		PackingNoteContainer packingNoteContainer = packingNoteContainerMapper.getPOFromResource(packingNoteContainerResource);
		return packingNoteMapper.getResourceFromPO(deliveryProcesses.updatePackingNoteContainer(packingNoteContainer));
	}

	@DeleteMapping(path = "/{packingNoteContainerID}")
	@AbsTransactional(doCommit = true)
	public PackingNoteResource deletePackingNoteContainer(@PathVariable long packingNoteContainerID) throws ServerArchipelException {
		// Removal needs only the container ID from the path; DeliveryProcesses returns the note
		// that held the container, and that note is mapped for the response.
		PackingNote packingNote = deliveryProcesses.removePackingNoteContainer(packingNoteContainerID);
		return packingNoteMapper.getResourceFromPO(packingNote);
	}
}
