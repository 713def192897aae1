/*
 * Spring REST endpoints under /client/singleReadUniqueBundles that look up a unique bundle by its
 * ID code for a given packing-note customer, scan a unique bundle onto a packing note, and unlink
 * one from a packing note line. Each request goes through the same steps: mappers turn the request
 * into persistence objects, ScanService or DeliveryProcesses does the work, and a mapper turns the
 * result back into a resource. The class-level @AbsTransactional covers the GET lookup, while both
 * POST methods declare doCommit = true so their changes are committed.
 */
package obvatia.rest.client.controllers.scan;

import obvatia.bl.delivery.DeliveryProcesses;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueBundle;
import obvatia.dal.AbsTransactional;
import obvatia.dal.scan.PDUniqueBundle;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.SingleReadUniqueBundleDTO;
import obvatia.rest.client.entities.PackingNoteLineResource;
import obvatia.rest.client.entities.PackingNoteResource;
import obvatia.rest.client.mappers.PackingNoteLineMapper;
import obvatia.rest.client.mappers.PackingNoteMapper;
import obvatia.rest.client.mappers.UniqueBundleMapper;
import obvatia.rest.controllers.GenericController;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/singleReadUniqueBundles")
@AbsTransactional
public class SingleReadUniqueBundleController implements GenericController {
	private PDUniqueBundle pdUniqueBundle;
	private UniqueBundleMapper uniqueBundleMapper;
	private PackingNoteMapper packingNoteMapper;
	private PackingNoteLineMapper packingNoteLineMapper;
	private ScanService scanService;
	private DeliveryProcesses deliveryProcesses;

	/**
	 * Builds the scan view of one bundle: a DTO from ScanService for the given customer, with the
	 * mapped bundle resource attached.
	 */
	@GetMapping("/idCode:{idCode}")
	public SingleReadUniqueBundleDTO getSingleReadUniqueBundleByIDCode(@PathVariable(name = "idCode") String idCode,
			@RequestParam long packingNoteCustomerID) throws ServerArchipelException {
		UniqueBundle uniqueBundle = pdUniqueBundle.getUniqueBundleByIDCode(idCode);

		// An unknown ID code is not an error here; the caller gets a DTO with no fields set and
		// must check for the missing bundle itself.
		if (uniqueBundle == null) {
			return new SingleReadUniqueBundleDTO();
		}

		// The DTO has to exist before the bundle resource can be set on it, so the mapper call
		// comes second.
		SingleReadUniqueBundleDTO singleReadUniqueBundle = scanService.buildSingleReadUniqueBundle(uniqueBundle, packingNoteCustomerID);
		singleReadUniqueBundle.setUniqueBundle(uniqueBundleMapper.getResourceFromPO(uniqueBundle));

		return singleReadUniqueBundle;
	}

	/*
	scan unique bundle onto packing note
	*/
	@PostMapping("/{uniqueBundleID}/scan")
	@AbsTransactional(doCommit = true)
	public PackingNoteResource processScan(@PathVariable(name = "uniqueBundleID") long uniqueBundleID,
			@RequestParam long packingNoteID, @RequestBody PackingNoteLineResource packingNoteLineResource)
			throws ServerArchipelException, ScanException {
		// The line resource in the request body is converted to a persistence object before it is
		// handed to DeliveryProcesses; a ScanException from the scan reaches the caller unchanged.
		PackingNote packingNoteResponse = deliveryProcesses.scanUniqueBundleOnPackingNote(uniqueBundleID, packingNoteID,
			packingNoteLineMapper.getPOFromResource(packingNoteLineResource));

		// The response is the whole packing note returned by the scan, not only the line that was
		// affected.
		return packingNoteMapper.getResourceFromPO(packingNoteResponse);
	}

	/*
	unlink unique bundle from packing note line
	 */
	@PostMapping("/{uniqueBundleID}/unlink")
	@AbsTransactional(doCommit = true)
	public PackingNoteResource processUnlink(@PathVariable(name = "uniqueBundleID") long uniqueBundleID,
			@RequestParam long packingNoteLineID) throws ServerArchipelException {
		// The packing note that owned the line comes back after the unlink and is mapped for the
		// response.
		PackingNote updatedPackingNote = deliveryProcesses.unlinkUniqueBundleFromPackingNoteLine(uniqueBundleID, packingNoteLineID);

		return packingNoteMapper.getResourceFromPO(updatedPackingNote);
	}
}
