/*
 * Spring REST endpoints under /client/uniqueBundles that create a unique bundle, process a
 * validated bundle, fetch a bundle by ID code, and detach a bundle from a container. Each write
 * method declares doCommit = true, so its work runs and commits inside one transaction. The lookup
 * endpoint relies on the class-level @AbsTransactional. Mappers convert between
 * UniqueBundleResource and the UniqueBundle persistence object on both sides of each call.
 */
package obvatia.rest.client.controllers.scan;

import obvatia.bl.delivery.ProdReplenishAdjustmentService;
import obvatia.bl.scan.ScanService;
import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.scan.UniqueBundleProcessing;
import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDContainerContentBundle;
import obvatia.dal.scan.PDUniqueBundle;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.scan.UniqueBundleResource;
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
@RequestMapping("/client/uniqueBundles")
@AbsTransactional
public class UniqueBundleController implements GenericController {
	private ScanService scanService;
	private PDUniqueBundle pdUniqueBundle;
	private UniqueBundleMapper uniqueBundleMapper;
	private UniqueBundleProcessing uniqueBundleProcessing;
	private PDContainerContentBundle pdContainerContentBundle;
	private ProdReplenishAdjustmentService prodReplenishAdjustmentService;

	@PostMapping
	@AbsTransactional(doCommit = true)
	public UniqueBundleResource createUniqueBundle(@RequestBody UniqueBundleResource request) throws ServerArchipelException {
		// The bundle is created first because the adjustment step below needs the created bundle.
		UniqueBundle uniqueBundle = scanService.createUniqueBundle(uniqueBundleMapper.getPOFromResource(request));
		// Runs in the same committing transaction as the create, so an exception here also keeps
		// the new bundle from being committed.
		prodReplenishAdjustmentService.createProdReplenishAdjustmentForRejectedUniqueBundle(uniqueBundle);
		return uniqueBundleMapper.getResourceFromPO(uniqueBundle);
	}

	@PostMapping("/{uniqueBundleID}/processValidated")
	@AbsTransactional(doCommit = true)
	public void processValidatedBundle(@PathVariable(name = "uniqueBundleID") long uniqueBundleID,
	                                   @RequestBody UniqueBundleResource uniqueBundleResource) throws ServerArchipelException {
		// Only the request body is converted and processed; processing works from the resource's
		// contents.
		uniqueBundleProcessing.processValidatedBundle(uniqueBundleMapper.getPOFromResource(uniqueBundleResource));
	}

	@GetMapping("/idCode:{idCode}")
	public UniqueBundleResource getUniqueBundleByIDCode(@PathVariable(name = "idCode") String idCode) throws ServerArchipelException {
		// The lookup result goes straight to the mapper without the empty-result check that the
		// single-read controller makes.
		return uniqueBundleMapper.getResourceFromPO(pdUniqueBundle.getUniqueBundleByIDCode(idCode));
	}

	@PostMapping("/{uniqueBundleID}/disconnectUniqueBundleFromContainer")
	@AbsTransactional(doCommit = true)
	public void disconnectUniqueBundleFromContainer(@PathVariable long uniqueBundleID,
	                                                @RequestParam long containerID) throws ServerArchipelException {
		// Only the link between this bundle and the given container is touched, through
		// PDContainerContentBundle.
		pdContainerContentBundle.disconnectUniqueBundleFromContainer(uniqueBundleID, containerID);
	}
}
