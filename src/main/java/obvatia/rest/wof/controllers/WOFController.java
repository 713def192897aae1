/*
 * Exposes work order fulfillment operations as POST endpoints under "/wof", each taking a JSON
 * request body and handing it to the injected WorkOrderFulfillmentService. Every handler follows
 * one pattern: build an empty response, replace it with the service result, and on a caught
 * exception log it and set an error code on the still-empty response, so callers read failures
 * from the error code rather than an HTTP error. Three handlers choose between a stock path and a
 * WOLP path by the request's receiveInStockHistoryID, and all handlers except login and
 * doValidateSecondaryIdCode carry doCommit = true on top of the class-level AbsTransactional.
 */
package obvatia.rest.wof.controllers;

import obvatia.bl.webservices.wof.WOFErrorCodes;
import obvatia.bl.wof.WorkOrderFulfillmentService;
import obvatia.dal.AbsTransactional;
import obvatia.dto.wof.request.IssueGarmentRequestDTO;
import obvatia.dto.wof.request.ProcessRequestDTO;
import obvatia.dto.wof.request.SecondaryIdCodeRequestDTO;
import obvatia.dto.wof.request.WOFBasicRequestDTO;
import obvatia.dto.wof.request.WOFConfigurationRequestDTO;
import obvatia.dto.wof.request.WOFLoginRequestDTO;
import obvatia.dto.wof.request.WorkOrderRequestDTO;
import obvatia.dto.wof.response.GenerateDeliveryNoteResponseDTO;
import obvatia.dto.wof.response.ProcessResponseDTO;
import obvatia.dto.wof.response.UniqueItemIssueResponseDTO;
import obvatia.dto.wof.response.WOFConfigurationResponseDTO;
import obvatia.dto.wof.response.WOFLoginResponseDTO;
import obvatia.dto.wof.response.WOFLogoutResponseDTO;
import obvatia.dto.wof.response.WorkOrderResponseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/wof")
@AbsTransactional
public class WOFController implements GenericController {

	private Logger logger = LogManager.getLogger();
	
	@Autowired
	private WorkOrderFulfillmentService workOrderFulfillmentService;
	
	@PostMapping(path = "/login")
	public WOFLoginResponseDTO login(@RequestBody WOFLoginRequestDTO requestLogin) {
		// Pre-built so the catch block has a non-null object to set the error code on; when the
		// service throws, the assignment below never happens and this empty instance is returned.
		WOFLoginResponseDTO response = new WOFLoginResponseDTO();
		try {
			response = workOrderFulfillmentService.login(requestLogin);
		} catch (Exception e) {
			logger.error("", e);
			response.setErrorCode(WOFErrorCodes.CODE_GENERIC_ERROR.getErrorCode());
		}
		return response;
	}
	
	@PostMapping(path = "/scanWorkOrder")
	@AbsTransactional(doCommit = true)
	public WorkOrderResponseDTO scanWorkOrder(@RequestBody WorkOrderRequestDTO workOrderRequestDTO) {
		WorkOrderResponseDTO response = new WorkOrderResponseDTO();
		try {
			response = workOrderFulfillmentService.doScanWorkOrder(workOrderRequestDTO);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(WOFErrorCodes.CODE_ERROR_ISSUE.getErrorCode());
		}
		return response;
	}
	
	@PostMapping(path = "/saveConfig")
	@AbsTransactional(doCommit = true)
	public WOFConfigurationResponseDTO saveConfiguration(@RequestBody WOFConfigurationRequestDTO configurationRequestDTO) {
		WOFConfigurationResponseDTO response = new WOFConfigurationResponseDTO();
		try {
			response = workOrderFulfillmentService.saveConfiguration(configurationRequestDTO);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(WOFErrorCodes.CODE_GENERIC_ERROR.getErrorCode());
		}
		return response;
	}
	
	@PostMapping(path = "/releaseWorkOrder")
	@AbsTransactional(doCommit = true)
	public WOFLogoutResponseDTO clearWorkstation(@RequestBody WOFBasicRequestDTO basicRequestDTO) {
		WOFLogoutResponseDTO response = new WOFLogoutResponseDTO();
		try {
			// The service returns nothing here, so success is signalled by setting CODE_OK only
			// after the call returns without throwing.
			workOrderFulfillmentService.updateIssueAtWorkstationForRest(basicRequestDTO);
			response.setErrorCode(WOFErrorCodes.CODE_OK.getErrorCode());
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(WOFErrorCodes.CODE_GENERIC_ERROR.getErrorCode());
		}
		return response;
	}
	
	@PostMapping(path = "/issueGarment")
	@AbsTransactional(doCommit = true)
	public UniqueItemIssueResponseDTO doIssueGarment(@RequestBody IssueGarmentRequestDTO issueGarmentRequestDTO) {
		UniqueItemIssueResponseDTO response = new UniqueItemIssueResponseDTO();
		try {
			// A receiveInStockHistoryID of zero or below selects issuing from stock; a positive
			// one, e.g. 42, selects the WOLP path.
			if (issueGarmentRequestDTO.getReceiveInStockHistoryID() <= 0) {
				response = workOrderFulfillmentService.issueGarmentFromStock(issueGarmentRequestDTO);				
			} else {
				response = workOrderFulfillmentService.issueGarmentFromWOLP(issueGarmentRequestDTO);	
			}
			
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(WOFErrorCodes.CODE_ERROR_ISSUE.getErrorCode());
		}
		return response;
	}
	
	@PostMapping(path = "/generateGarment")
	@AbsTransactional(doCommit = true)
	public ProcessResponseDTO doGenerateGarment(@RequestBody ProcessRequestDTO processRequestDTO) {
		ProcessResponseDTO response = new ProcessResponseDTO();
		try {
			// Same split as issueGarment: zero or negative goes to generation from non-unique
			// stock, positive to generation from WOLP.
			if (processRequestDTO.getReceiveInStockHistoryID() <= 0) {
				response = workOrderFulfillmentService.generateGarmentFromNotUniqueStock(processRequestDTO);				
			} else {
				response = workOrderFulfillmentService.generateGarmentFromWOLP(processRequestDTO);	
			}
			
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(WOFErrorCodes.CODE_ERROR_ISSUE.getErrorCode());
		}
		return response;
	}

	@PostMapping(path = "/processScannedItem")
	@AbsTransactional(doCommit = true)
	public ProcessResponseDTO doProcessScannedItem(@RequestBody ProcessRequestDTO processRequestDTO) {
		ProcessResponseDTO response = new ProcessResponseDTO();
		try {
			// Zero or negative IDs are processed as a non-pool item from stock, positive ones
			// through the scanned-item WOLP path.
			if (processRequestDTO.getReceiveInStockHistoryID() <= 0) {
				response = workOrderFulfillmentService.processForIssueWONonPoolItemFromStock(processRequestDTO);				
			} else {
				response = workOrderFulfillmentService.processScannedItemWOLP(processRequestDTO);	
			}
			
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(WOFErrorCodes.CODE_ERROR_ISSUE.getErrorCode());
		}
		return response;
	}
	
	@PostMapping(path = "/generateDeliveryNote")
	@AbsTransactional(doCommit = true)
	public GenerateDeliveryNoteResponseDTO doGenerateDeliveryNote(@RequestBody WOFBasicRequestDTO basicRequestDTO) {
		GenerateDeliveryNoteResponseDTO response = new GenerateDeliveryNoteResponseDTO();
		try {
			// Only the note number comes from the service; the rest of the response stays as
			// constructed unless an error code is set.
			response.setNoteNumber(workOrderFulfillmentService.doGenerateDeliveryNote(basicRequestDTO));				
			
		} catch (Exception e) {
			logger.error("", e);
			response.setErrorCode(WOFErrorCodes.CODE_ERROR_GENERATE_DELIVERYNOTE.getErrorCode());
		}
		return response;
	}
	
	@PostMapping(path = "/doValidateSecondaryIdCode")
	public UniqueItemIssueResponseDTO doValidateSecondaryIdCode(@RequestBody SecondaryIdCodeRequestDTO secondaryIdCodeRequestDTO) {
		UniqueItemIssueResponseDTO response = new UniqueItemIssueResponseDTO();
		try {
			response = workOrderFulfillmentService.doValidateSecondaryIdCode(secondaryIdCodeRequestDTO);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(WOFErrorCodes.CODE_ERROR_VALIDATE_SECONDARY_ID_CODE.getErrorCode());
		}
		return response;
	}

}
