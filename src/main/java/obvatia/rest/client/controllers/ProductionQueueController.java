/*
 * Exposes production queues to the client under /client/productionQueues, reading and writing them
 * through pdProductionQueue and pdProductionCustomer and converting results with the three
 * mappers. Read endpoints put a queue resource and its production customer resource into a
 * ProductionQueueCustomerDTO. The single-item lookups also add the customer's container types.
 * Write endpoints override the class-level @AbsTransactional with doCommit = true. The list and
 * cleanup calls take the workstation ID from the current server session rather than from the
 * request, so both act only on the caller's workstation.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.applicationaccess.ProductionCustomer;
import obvatia.bl.applicationaccess.ProductionQueue;
import obvatia.bl.customer.CustomerContainerType;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.workstationcontainer.WorkstationContainerService;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDProductionCustomer;
import obvatia.dal.applicationaccess.PDProductionQueue;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.ProductionQueueCustomerDTO;
import obvatia.rest.client.entities.ProductionQueueResource;
import obvatia.rest.client.mappers.CustomerContainerTypeMapper;
import obvatia.rest.client.mappers.ProductionCustomerMapper;
import obvatia.rest.client.mappers.ProductionQueueMapper;
import obvatia.rest.controllers.GenericController;

import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PatchMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/productionQueues")
@AbsTransactional
public class ProductionQueueController implements GenericController{

	/**
	 * Used by every endpoint except the workstationContainerID lookup, which goes through
	 * pdProductionCustomer instead.
	 */
	private PDProductionQueue pdProductionQueue;
	private ProductionQueueMapper productionQueueMapper;
	private CustomerContainerTypeMapper customerContainerTypeMapper;
	private ProductionCustomerMapper productionCustomerMapper;
	/**
	 * Used only by processProductionQueue, to remove the workstation containers listed in its
	 * request body.
	 */
	private WorkstationContainerService workstationContainerService;
	private PDProductionCustomer pdProductionCustomer;
	
	@AbsTransactional(doCommit = true)
	@PostMapping("/cleanUpOldProductionQueues")
	public void cleanUpOldProductionQueues() throws ServerArchipelException {
		pdProductionQueue.cleanUpOldProductionQueues(ServerSessionMgr.getCurrentSession().getWorkstationID());
	}
	
	/**
	 * Builds one DTO per queue, in the order the data layer returns them, with the queue and its
	 * production customer but no container types. No queues gives an empty JSON array, and
	 * isInitialLoad is passed through unchanged.
	 */
	@GetMapping
	public List<ProductionQueueCustomerDTO> getProductionQueues(@RequestParam boolean isInitialLoad) throws ServerArchipelException {
		
		long workstationID = ServerSessionMgr.getCurrentSession().getWorkstationID();
		List<ProductionQueue> productionQueuesForWorkstation = pdProductionQueue.getProductionQueuesForWorkstation(workstationID, isInitialLoad);
		List<ProductionQueueCustomerDTO> productionQueueCustomerDTOList = new ArrayList<ProductionQueueCustomerDTO>();
		
		for (ProductionQueue productionQueue : productionQueuesForWorkstation) {
			
			ProductionQueueCustomerDTO productionQueueCustomerDTO = new ProductionQueueCustomerDTO();
			
			productionQueueCustomerDTO.setProductionQueue(productionQueueMapper.getResourceFromPO(productionQueue));
			productionQueueCustomerDTO.setProductionCustomer(productionCustomerMapper.getResourceFromPO(productionQueue.getProductionCustomer()));
			
			productionQueueCustomerDTOList.add(productionQueueCustomerDTO);
		}
		
		return productionQueueCustomerDTOList;
	}
	
	/**
	 * The literal prefix in the path keeps this overload apart from the workstationContainerID
	 * lookup, e.g. GET
	 * /client/productionQueues/plantDepartmentMachineId:42?productionQueueStatus=1.
	 */
	@GetMapping("/plantDepartmentMachineId:{plantDepartmentMachineId}")
	public ProductionQueueCustomerDTO getProductionQueue(@PathVariable(name="plantDepartmentMachineId") long plantDepartmentMachineId,
														 @RequestParam int productionQueueStatus) throws ServerArchipelException {
		 
		 ProductionQueue productionQueue = pdProductionQueue.getProductionQueue(plantDepartmentMachineId, productionQueueStatus);
		 
		 // No queue for this machine and status gives a null result rather than an error.
		 if (productionQueue == null ) {
			 return null;
		 }
		 
		 ProductionQueueCustomerDTO productionQueueCustomerDTO = new ProductionQueueCustomerDTO();
		 
		 productionQueueCustomerDTO.setProductionQueue(productionQueueMapper.getResourceFromPO(productionQueue));
		 
		 // Requires the queue's production customer to reach a customer through its distribution
		 // point and department. The container types are read from that customer.
		 List<CustomerContainerType> customerContainerTypes = productionQueue.getProductionCustomer().getDistributionPoint().getDepartment().getCustomer().getCustomerContainerTypes();
		 
		 productionQueueCustomerDTO.setCustomerContainerTypeList(customerContainerTypeMapper.getResourcesFromPersistentObjects(customerContainerTypes));
		 productionQueueCustomerDTO.setProductionCustomer(productionCustomerMapper.getResourceFromPO(productionQueue.getProductionCustomer()));
		 
		 return productionQueueCustomerDTO;	 
	}
	
	/**
	 * Fills the same DTO as the machine lookup except the queue resource, which stays unset: only
	 * the production customer and its customer's container types are filled.
	 */
	@GetMapping("/workstationContainerID:{workstationContainerID}")
	public ProductionQueueCustomerDTO getProductionQueue(@PathVariable(name="workstationContainerID") long workstationContainerID) throws ServerArchipelException {
		
		 ProductionCustomer productionCustomer = pdProductionCustomer.getProductionCustomer(workstationContainerID);
		 
		 if (productionCustomer == null ) {
			 return null;
		 }
		 
		 ProductionQueueCustomerDTO productionQueueCustomerDTO = new ProductionQueueCustomerDTO();
		 
		 List<CustomerContainerType> customerContainerTypes = productionCustomer.getDistributionPoint().getDepartment().getCustomer().getCustomerContainerTypes();
		 
		 productionQueueCustomerDTO.setCustomerContainerTypeList(customerContainerTypeMapper.getResourcesFromPersistentObjects(customerContainerTypes));
		 productionQueueCustomerDTO.setProductionCustomer(productionCustomerMapper.getResourceFromPO(productionCustomer));
		 
		 return productionQueueCustomerDTO;
	 }

	@AbsTransactional(doCommit = true)
	@PatchMapping("/{productionQueueID}")
	public ProductionQueueResource updateProductionQueue(@PathVariable(name="productionQueueID") long productionQueueID, @RequestBody ProductionQueueResource productionQueue) throws ServerArchipelException {
		
		// Only process statuses 1 and 2 are written, so a value such as 3 skips the update. The
		// request body is returned as sent in every case, so the response does not reflect stored
		// state.
		if(productionQueue.getProcessStatus() == 1 || productionQueue.getProcessStatus() == 2){ 
			pdProductionQueue.updateProductionQueueStatus(productionQueueID, productionQueue.getProcessStatus());
		}
	    return productionQueue;
	}
	
	@AbsTransactional(doCommit = true)
	@PostMapping
	public ProductionQueueResource createProductionQueue(@RequestBody ProductionQueueResource productionQueueResource, HttpServletResponse response) throws ServerArchipelException {
		
		// The resource is mapped to a persistent object so create can work on it, and the response
		// is mapped back from that same object as it stands after create.
		ProductionQueue productionQueue = productionQueueMapper.getPOFromResource(productionQueueResource);
		pdProductionQueue.create(productionQueue);
		
		// Replaces the default 200 with 201 Created.
		response.setStatus(HttpStatus.CREATED.value());
		return productionQueueMapper.getResourceFromPO(productionQueue);
	}
	
	@AbsTransactional(doCommit = true)
	@PostMapping("/{productionQueueID}/process")
	public void processProductionQueue(@PathVariable(name="productionQueueID") long productionQueueID, @RequestBody List<Long> workstationContainerIDList) throws ServerArchipelException {
		
		// Sets status 2, one of the two values updateProductionQueue also accepts, before the
		// listed containers are removed. Both steps run within this one request.
		pdProductionQueue.updateProductionQueueStatus(productionQueueID, 2);
		workstationContainerService.removeWorkstationContainers(workstationContainerIDList);
	}
}
