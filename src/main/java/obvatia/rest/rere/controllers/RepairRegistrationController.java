/*
 * Exposes the repair registration API under /rere as twelve POST endpoints. Each one forwards a
 * single request DTO to RepairRegistrationService and returns its response. Every endpoint catches
 * ServerArchipelException, logs it, and returns a pre-built response of the expected type with
 * only an error code set, so for that exception the client gets a normal body instead of an HTTP
 * error; other exceptions are not caught. The six endpoints that add doCommit = true are
 * saveConfiguration, processResidentialScan, createResidentialRepairs, printResidentialItemLabel,
 * updateResidentialItemFlags and updateRepairForRCM; the rest rely on the class-level annotation
 * alone.
 */
package obvatia.rest.rere.controllers;

import obvatia.bl.webservices.rere.RepairRegistrationService;
import obvatia.dal.AbsTransactional;
import obvatia.dto.rere.reponse.REREBasicResponseDTO;
import obvatia.dto.rere.reponse.REREConfigurationResponseDTO;
import obvatia.dto.rere.reponse.REREGetAllFlagsResponseDTO;
import obvatia.dto.rere.reponse.REREGetAllRepairTypesResponseDTO;
import obvatia.dto.rere.reponse.REREGetCustomersForRCMResponseDTO;
import obvatia.dto.rere.reponse.REREGetResidentialChargesMonitorRepairsResponseDTO;
import obvatia.dto.rere.reponse.RERELoginResponseDTO;
import obvatia.dto.rere.reponse.REREProcessResidentialScanResponseDTO;
import obvatia.dto.rere.reponse.REREScanIDResponseDTO;
import obvatia.dto.rere.request.REREBasicRequestDTO;
import obvatia.dto.rere.request.REREConfigurationRequestDTO;
import obvatia.dto.rere.request.RERECreateResidentialRepairsRequestDTO;
import obvatia.dto.rere.request.REREGetAllFlagsRequestDTO;
import obvatia.dto.rere.request.REREGetAllRepairTypesRequestDTO;
import obvatia.dto.rere.request.REREGetResidentialChargesMonitorRepairsRequestDTO;
import obvatia.dto.rere.request.RERELoginRequestDTO;
import obvatia.dto.rere.request.REREPrintResidentialItemLabelRequestDTO;
import obvatia.dto.rere.request.REREProcessResidentialScanRequestDTO;
import obvatia.dto.rere.request.REREScanIDRequestDTO;
import obvatia.dto.rere.request.REREUpdateFlagsRequestDTO;
import obvatia.dto.rere.request.REREUpdateRepairForRCMRequestDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.util.ABSRestUtils;

import io.swagger.v3.oas.annotations.Operation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/rere")
@AbsTransactional
public class RepairRegistrationController implements GenericController {

	/**
	 * LogManager.getLogger() called with no argument names the logger after the calling class.
	 */
	private Logger logger = LogManager.getLogger();

	@Autowired
	private RepairRegistrationService rereService;


	@Operation(summary = "Login call using system user and password")
	@PostMapping(path="/login")
	public RERELoginResponseDTO login(@RequestBody RERELoginRequestDTO loginRequestDTO) {
		// Unlike the other endpoints, login stores the service result in this variable and returns
		// it after the try block. The outcome is the same: on failure the error code is set on the
		// pre-built instance, which is then returned.
		RERELoginResponseDTO response = new RERELoginResponseDTO();
		try {
			response = rereService.login(loginRequestDTO);
		} catch (ServerArchipelException e) {
			// The message is empty, so the logged exception and its stack trace are the only
			// detail recorded.
			logger.error("", e);
			// parseExceptionForWeb turns the exception into the value stored as the error code,
			// and no other field of the response is filled.
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
		}
		return response;
    }


	@Operation(summary = "Service call for updating workstation and business unit after login with requestedConfig = true")
	@PostMapping(path="/saveConfiguration")
	@AbsTransactional(doCommit = true)
	public REREConfigurationResponseDTO saveConfiguration(@RequestBody REREConfigurationRequestDTO configurationRequestDTO) {
		// Built before the call so the catch block has an instance to return. On success it is
		// thrown away and the service's own object goes back instead.
		REREConfigurationResponseDTO response = new REREConfigurationResponseDTO();
		try {
			return rereService.saveConfiguration(configurationRequestDTO);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
			return response;
		}
    }


	@Operation(summary = "Service call for retrieving all repair types based on usage")
	@PostMapping(path="/getAllRepairTypes")
	public REREGetAllRepairTypesResponseDTO getAllRepairTypes(@RequestBody REREGetAllRepairTypesRequestDTO getAllRepairTypesRequestDTO) {
		REREGetAllRepairTypesResponseDTO response = new REREGetAllRepairTypesResponseDTO();
		try {
			// The service result is returned as it is. If the service returns null, the client
			// gets null, because the pre-built response is used only in the catch block.
			return rereService.getAllRepairTypes(getAllRepairTypesRequestDTO);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
			return response;
		}
    }


	@Operation(summary = "Service call for retrieving all flags linked and available for a unique item")
	@PostMapping(path="/getAllFlags")
	public REREGetAllFlagsResponseDTO getAllFlags(@RequestBody REREGetAllFlagsRequestDTO getAllFlagsRequestDTO) {
		REREGetAllFlagsResponseDTO response = new REREGetAllFlagsResponseDTO();
		try {
			return rereService.getAllFlags(getAllFlagsRequestDTO);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
			return response;
		}
    }


	@Operation(summary = "Service call for scanning validation of id codes scanned")
	@PostMapping(path="/scanResidentialID")
	public REREScanIDResponseDTO scanResidentialID(@RequestBody REREScanIDRequestDTO scanIDRequestDTO) {
		REREScanIDResponseDTO response = new REREScanIDResponseDTO();
		try {
			return rereService.scanResidentialID(scanIDRequestDTO);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
			return response;
		}
	}

	@Operation(summary = "Service call for processing the scanned id code and confirmed flags")
	@PostMapping(path="/processResidentialScan")
	@AbsTransactional(doCommit = true)
	public REREProcessResidentialScanResponseDTO processResidentialScan(@RequestBody REREProcessResidentialScanRequestDTO requestDTO) {
		REREProcessResidentialScanResponseDTO response = new REREProcessResidentialScanResponseDTO();
		try {
			return rereService.processResidentialScan(requestDTO);
		} catch (ServerArchipelException e) {
			// The catch block returns normally, so anything wrapping this committing method sees a
			// normal return and not the ServerArchipelException.
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
			return response;
		}
	}

	@Operation(summary = "Service call for creating and updating completed repairs for an item")
	@PostMapping(path="/createResidentialRepairs")
	@AbsTransactional(doCommit = true)
	public REREBasicResponseDTO createResidentialRepairs(@RequestBody RERECreateResidentialRepairsRequestDTO requestDTO) {
		// On failure the client gets only the basic response type, so its error code is the only
		// sign that creating the repairs did not succeed.
		REREBasicResponseDTO response = new REREBasicResponseDTO();
		try {
			return rereService.createResidentialRepairs(requestDTO);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
			return response;
		}
	}

	@Operation(summary = "Service call for printing the label for an item")
	@PostMapping(path="/printResidentialItemLabel")
	@AbsTransactional(doCommit = true)
	public REREBasicResponseDTO printResidentialItemLabel(@RequestBody REREPrintResidentialItemLabelRequestDTO requestDTO) {
		REREBasicResponseDTO response = new REREBasicResponseDTO();
		try {
			return rereService.printResidentialItemLabel(requestDTO);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
			return response;
		}
	}

	@Operation(summary = "Service call for updating residential item flags")
	@PostMapping(path="/updateResidentialItemFlags")
	@AbsTransactional(doCommit = true)
	public REREBasicResponseDTO updateResidentialItemFlags(@RequestBody REREUpdateFlagsRequestDTO requestDTO) {
		REREBasicResponseDTO response = new REREBasicResponseDTO();
		try {
			return rereService.updateResidentialItemFlags(requestDTO);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
			return response;
		}
	}


	@Operation(summary = "Service call for retrieving the customers for Residential Charges monitor")
	@PostMapping(path="/getResidentialChargesMonitorCustomers")
	public REREGetCustomersForRCMResponseDTO getResidentialChargesMonitorCustomers(@RequestBody REREBasicRequestDTO requestDTO) {
		// Takes the plain basic request DTO rather than a request type of its own, and answers
		// with the customer list response type.
		REREGetCustomersForRCMResponseDTO response = new REREGetCustomersForRCMResponseDTO();
		try {
			return rereService.getResidentialChargesMonitorCustomers(requestDTO);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
			return response;
		}
	}

	@Operation(summary = "Service call for retrieving the repairs for Residential Charges monitor")
	@PostMapping(path="/getResidentialChargesMonitorRepairs")
	public REREGetResidentialChargesMonitorRepairsResponseDTO getResidentialChargesMonitorRepairs(@RequestBody REREGetResidentialChargesMonitorRepairsRequestDTO requestDTO) {
		REREGetResidentialChargesMonitorRepairsResponseDTO response = new REREGetResidentialChargesMonitorRepairsResponseDTO();
		try {
			return rereService.getResidentialChargesMonitorRepairs(requestDTO);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
			return response;
		}
	}

	@Operation(summary = "Service call for updating a repair for Residential Charges monitor")
	@PostMapping(path="/updateRepairForRCM")
	@AbsTransactional(doCommit = true)
	public REREBasicResponseDTO updateRepairForRCM(@RequestBody REREUpdateRepairForRCMRequestDTO requestDTO) {
		REREBasicResponseDTO response = new REREBasicResponseDTO();
		try {
			// Same pattern as the other committing endpoints: a ServerArchipelException here
			// leaves the client with an REREBasicResponseDTO that holds only the error code.
			return rereService.updateRepairForRCM(requestDTO);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
			return response;
		}
	}

}
