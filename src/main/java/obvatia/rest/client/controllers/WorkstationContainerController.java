/*
 * Handles the client's workstation container workflow over REST: it queries containers in progress
 * at a workstation or holding a unique bundle, and it runs the scanning, packing and removal
 * steps. Incoming resources and DTOs are turned into business objects by the container, unique
 * bundle and workstation container mappers. They are then passed to WorkstationContainerService or
 * to the PD persistence classes, and the results are mapped back to resources. Reads use the
 * class-level @AbsTransactional, while every method that changes data overrides it with doCommit =
 * true.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerContentBundle;
import obvatia.bl.delivery.WorkstationContainer;
import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.workstationcontainer.WorkstationContainerService;
import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.PDContainerContentBundle;
import obvatia.dal.delivery.PDWorkstationContainer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.ScannedContainerDTO;
import obvatia.rest.client.dtos.WorkstationContainerBundleDTO;
import obvatia.rest.client.entities.ContainerContentBundleResource;
import obvatia.rest.client.entities.WorkstationContainerResource;
import obvatia.rest.client.mappers.ContainerContentBundleMapper;
import obvatia.rest.client.mappers.ContainerMapper;
import obvatia.rest.client.mappers.UniqueBundleMapper;
import obvatia.rest.client.mappers.WorkstationContainerMapper;
import obvatia.rest.controllers.GenericController;

import java.util.List;

import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/workstationContainers")
@AbsTransactional
public class WorkstationContainerController implements GenericController {

	private WorkstationContainerMapper workstationContainerMapper;

	private PDWorkstationContainer pdWorkstationContainer;

	private PDContainerContentBundle pdContainerContentBundle;

	private WorkstationContainerService workstationContainerService;

	private ContainerMapper containerMapper;

	private UniqueBundleMapper uniqueBundleMapper;

	private ContainerContentBundleMapper containerContentBundleMapper;

	/**
	 * The path carries a literal prefix, so /client/workstationContainers/workstationId:12 binds
	 * 12. loadContainerContentBundles defaults to false and is passed straight to
	 * getWorkstationContainersInProgress.
	 */
	@GetMapping("/workstationId:{workstationId}")
	public List<WorkstationContainerResource> getWorkstationContainersByWsId(@PathVariable(name = "workstationId") long workstationId,
																	  @RequestParam(defaultValue = "false") boolean loadContainerContentBundles) throws ServerArchipelException {

		return workstationContainerMapper.getResourcesFromPersistentObjects(pdWorkstationContainer.getWorkstationContainersInProgress(workstationId, loadContainerContentBundles));

	}

	/**
	 * Uses the same prefix form as above, with the path name uniqueBundleId bound to the parameter
	 * uniqueBundleID.
	 */
	@GetMapping("/uniqueBundleId:{uniqueBundleId}")
	public WorkstationContainerResource getWorkstationContainerByUniqueBundleId(@PathVariable(name = "uniqueBundleId") long uniqueBundleID) throws ServerArchipelException {

		return workstationContainerMapper.getResourceFromPO(pdWorkstationContainer.getWorkstationContainerByUniqueBundleID(uniqueBundleID));
	}

	@PostMapping("/{workstationContainerID}/pack")
	@AbsTransactional(doCommit = true)
	public void packContainer(@PathVariable(name = "workstationContainerID") long workstationContainerID,
					   @RequestBody WorkstationContainerResource workstationContainerResource) throws ServerArchipelException {

		// The container is rebuilt from the request body, and that mapped object is what
		// packContainer receives.
		WorkstationContainer workstationContainer = workstationContainerMapper.getPOFromResource(workstationContainerResource);
		workstationContainerService.packContainer(workstationContainer);
	}

	@DeleteMapping("/{workstationContainerID}")
	@AbsTransactional(doCommit = true)
	public void removeWorkstationContainer(@PathVariable long workstationContainerID) throws ServerArchipelException {

		// The id comes from the path, e.g. DELETE /client/workstationContainers/9 asks the service
		// to remove container 9 from its queue.
		workstationContainerService.removeWorkstationContainerFromQueue(workstationContainerID);
	}

	@PostMapping("/processScannedBundle")
	@AbsTransactional(doCommit = true)
	public WorkstationContainerResource processScannedBundle(@RequestBody WorkstationContainerBundleDTO workstationContainerBundle) throws ServerArchipelException {

		// The container and the unique bundle both come from the same DTO and are mapped before
		// the service call, which also receives the DTO's workstationContainerID. The workstation
		// container the service returns is what the client gets back.
		Container container = containerMapper.getPOFromResource(workstationContainerBundle.getContainer());
		UniqueBundle uniqueBundle = uniqueBundleMapper.getPOFromResource(workstationContainerBundle.getUniqueBundle());

		WorkstationContainer workstationContainer = workstationContainerService.processScannedBundle(workstationContainerBundle.getWorkstationContainerID(),
																									 container,
																										uniqueBundle);

		return workstationContainerMapper.getResourceFromPO(workstationContainer);
	}

	@PostMapping("/removeWorkstationContainersWithWrongStay")
	@AbsTransactional(doCommit = true)
	public void removeWorkstationContainersWithWrongStay(@RequestBody long workstationId) throws ServerArchipelException {

		// The request body is a bare number, e.g. 7, naming the workstation. Content bundles with
		// a wrong stay are removed first, then the workstation containers for that same
		// workstation.
		pdContainerContentBundle.removeContainerContentBundlesWithWrongStay(workstationId);
		pdWorkstationContainer.removeWorkstationContainersWithWrongStay(workstationId);
	}

	@PostMapping("/processScannedContainer")
	@AbsTransactional(doCommit = true)
	public WorkstationContainerResource processScannedContainer(@RequestBody ScannedContainerDTO scannedContainerDTO) throws ServerArchipelException {

		// The scan is processed before the production queue is marked, so if
		// processScannedContainer throws, the queue status update never runs.
		WorkstationContainer workstationContainer = workstationContainerService.processScannedContainer(scannedContainerDTO);

		//Updates the status of the current selected production queue to IN_PROGRESS
		workstationContainerService.updateProductionQueueStatusInProgress(scannedContainerDTO.getProductionQueueID());

		return workstationContainerMapper.getResourceFromPO(workstationContainer);
	}

	@PostMapping("/processContainerContentBundle")
	@AbsTransactional(doCommit = true)
	public ContainerContentBundleResource processContainerContentBundle(@RequestBody WorkstationContainerBundleDTO workstationContainerBundle) throws ServerArchipelException {

		Container container = containerMapper.getPOFromResource(workstationContainerBundle.getContainer());
		UniqueBundle uniqueBundle = uniqueBundleMapper.getPOFromResource(workstationContainerBundle.getUniqueBundle());

		// Unlike processScannedBundle, this uses only the DTO's container and unique bundle. The
		// answer is the resulting ContainerContentBundle rather than a workstation container.
		ContainerContentBundle containerContentBundle = workstationContainerService.connectUniqueBundleToContainer(container, uniqueBundle);

		return containerContentBundleMapper.getResourceFromPO(containerContentBundle);
	}

	@PostMapping("/removeWorkstationContainers")
	@AbsTransactional(doCommit = true)
	public void removeWorkstationContainers(@RequestBody List<Long> workstationContainerIDList) throws ServerArchipelException {

		// The body is a JSON array of ids such as [3, 5], handed to the service as one list.
		workstationContainerService.removeWorkstationContainers(workstationContainerIDList);
	}

}
