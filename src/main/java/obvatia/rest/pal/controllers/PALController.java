/*
 * Publishes the pallet management operations as POST endpoints under /pal, each taking a JSON
 * request DTO and returning a response DTO produced by PalletManagementService. Every handler
 * follows one pattern: build an empty response, replace it with the service result, and if the
 * service throws ServerArchipelException, log it and set an error code on the empty response
 * instead. Failures therefore travel inside the response body rather than as an HTTP error status.
 * Handlers such as login, loadCarryUnitDetails and scanPositionOrCarryUnit rely on the class-level
 * @AbsTransactional alone, while the others add doCommit = true.
 */
package obvatia.rest.pal.controllers;

import obvatia.bl.webservices.pal.PalletManagementService;
import obvatia.dal.AbsTransactional;
import obvatia.dto.pal.request.AssignFromDifferentCarryUnitRequestDTO;
import obvatia.dto.pal.request.AssignMatAndChangeUsageRequestDTO;
import obvatia.dto.pal.request.LinkCarryUnitAndPositionRequestDTO;
import obvatia.dto.pal.request.MarkReadyForShipmentRequestDTO;
import obvatia.dto.pal.request.MergeCheckScannedCodeRequestDTO;
import obvatia.dto.pal.request.MergeMatCarryUnitRequestDTO;
import obvatia.dto.pal.request.PALBasicRequestDTO;
import obvatia.dto.pal.request.PALConfigurationRequestDTO;
import obvatia.dto.pal.request.PALLoginRequestDTO;
import obvatia.dto.pal.request.RemoveAllMatsFromCarryUnitRequestDTO;
import obvatia.dto.pal.request.RemoveMatFromCarryUnitRequestDTO;
import obvatia.dto.pal.request.ScanInfoRequestDTO;
import obvatia.dto.pal.request.ScanMatCarryUnitRequestDTO;
import obvatia.dto.pal.request.ScanMatForCarryUnitRequestDTO;
import obvatia.dto.pal.request.ScanPositionRequestDTO;
import obvatia.dto.pal.response.AssignFromDifferentCarryUnitResponseDTO;
import obvatia.dto.pal.response.AssignMatAndChangeUsageResponseDTO;
import obvatia.dto.pal.response.CleanMatSortPositionsResponseDTO;
import obvatia.dto.pal.response.MergeCheckScannedCodeResponseDTO;
import obvatia.dto.pal.response.MergeMatCarryUnitResponseDTO;
import obvatia.dto.pal.response.PALBasicResponseDTO;
import obvatia.dto.pal.response.PALConfigurationResponseDTO;
import obvatia.dto.pal.response.PALLoginResponseDTO;
import obvatia.dto.pal.response.RemoveMatFromCarryUnitResponseDTO;
import obvatia.dto.pal.response.ScanInfoResponseDTO;
import obvatia.dto.pal.response.ScanMatCarryUnitResponseDTO;
import obvatia.dto.pal.response.ScanMatForCarryUnitResponseDTO;
import obvatia.dto.pal.response.ScanPositionResponseDTO;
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
@RequestMapping("/pal")
@AbsTransactional
public class PALController implements GenericController {
	
	/**
	 * Used only inside the catch blocks, always with an empty message, so each log entry carries
	 * just the exception and its stack trace.
	 */
	private Logger logger = LogManager.getLogger();
	
	/**
	 * Each endpoint delegates to the method of the same name on this service; the controller does
	 * no validation or mapping of its own.
	 */
	@Autowired
	private PalletManagementService palletManagementService;
	
	/**
	 * Login call using system user and password
	 */
	@Operation(summary = "Login call using system user and password")
	@PostMapping(path="/login")
	public PALLoginResponseDTO login(@RequestBody PALLoginRequestDTO loginRequestDTO) {
		// Created up front so the catch block has an object to hold the error code; when the
		// service call succeeds this instance is discarded.
		PALLoginResponseDTO response = new PALLoginResponseDTO();
		try {
			response = palletManagementService.login(loginRequestDTO);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			// If login throws, the assignment above never completes, so the client receives this
			// default DTO with only the error code filled in, under a normal successful HTTP
			// status.
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
		}
		return response;
	}
	
	/**
	 * Service call for updating workstation and business unit after
	 * login with requestedConfig = true
	 */
	@Operation(summary = "Service call for updating workstation and business unit after login with requestedConfig = true")
	@PostMapping(path="/saveConfiguration")
	@AbsTransactional(doCommit = true)
	public PALConfigurationResponseDTO saveConfiguration(@RequestBody PALConfigurationRequestDTO configurationRequestDTO) {
		PALConfigurationResponseDTO response = new PALConfigurationResponseDTO();
		try {
			// The error path returns the DTO instead of rethrowing, so a failure reaches the
			// client only through the error code.
			response = palletManagementService.saveConfiguration(configurationRequestDTO);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
		}
		return response;
	}
	
	/**
	 * Retrieves all details of the scanned mat carry unit ID code.
	 */
	@Operation(summary = "Retrieves all details of the scanned mat carry unit ID code")
	@PostMapping(path="/loadCarryUnitDetails")
	public ScanMatCarryUnitResponseDTO loadCarryUnitDetails(@RequestBody ScanMatCarryUnitRequestDTO request) {
		ScanMatCarryUnitResponseDTO response = new ScanMatCarryUnitResponseDTO();
		try {
			// No doCommit on this handler, so it runs under the class-level @AbsTransactional
			// setting only.
			response = palletManagementService.loadCarryUnitDetails(request);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
		}
		return response;
	}
	
	/**
	 * Service call for scanning and validating scanned ID codes in Clean Mat Sort application (unique items, mat carry units or positions)
	 */
	@Operation(summary = "Service call for scanning and validating scanned ID codes in Clean Mat Sort application (unique items, mat carry units or positions)")
	@PostMapping(path="/scanInfo")
	@AbsTransactional(doCommit = true)
	public ScanInfoResponseDTO scanInfo(@RequestBody ScanInfoRequestDTO scanInfoRequest) {
		ScanInfoResponseDTO response = new ScanInfoResponseDTO();
		try {
			// One request type covers unique items, carry units and positions; the controller does
			// not branch on the kind of code, leaving that decision to the service.
			response = palletManagementService.scanInfo(scanInfoRequest);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
		}
		return response;
	}
	
	/**
	 * Rest call for validating an unique item scan on a mat carry unit
	 */
	@Operation(summary = "Rest call for validating an unique item scan on a mat carry unit")
	@PostMapping(path="/scanMatForCarryUnit")
	@AbsTransactional(doCommit = true)
	public ScanMatForCarryUnitResponseDTO scanMatForCarryUnit(@RequestBody ScanMatForCarryUnitRequestDTO request) {
		ScanMatForCarryUnitResponseDTO response = new ScanMatForCarryUnitResponseDTO();
		try {
			response = palletManagementService.scanMatForCarryUnit(request);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
		}
		return response;
	}
	
	/**
	 * Rest call for removing all connected mats from the current mat carry unit
	 */
	@Operation(summary = "Rest call for removing all connected mats from the current mat carry unit")
	@PostMapping(path="/removeAllMatsFromCarryUnit")
	@AbsTransactional(doCommit = true)
	public PALBasicResponseDTO removeAllMatsFromCarryUnit(@RequestBody RemoveAllMatsFromCarryUnitRequestDTO request) {
		PALBasicResponseDTO response = new PALBasicResponseDTO();
		try {
			// The result is the basic response type, so success carries nothing beyond what
			// PALBasicResponseDTO holds and failure carries only the error code.
			response = palletManagementService.removeAllMatsFromCarryUnit(request);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
		}
		return response;
	}
	
	/**
	 * Rest call for removing a certain mat from the mat carry unit
	 */
	@Operation(summary = "Rest call for removing a certain mat from the mat carry unit")
	@PostMapping(path="/removeMatFromCurrentMatCarryUnit")
	@AbsTransactional(doCommit = true)
	public RemoveMatFromCarryUnitResponseDTO removeMatFromCurrentMatCarryUnit(@RequestBody RemoveMatFromCarryUnitRequestDTO request) {
		RemoveMatFromCarryUnitResponseDTO response = new RemoveMatFromCarryUnitResponseDTO();
		try {
			response = palletManagementService.removeMatFromCurrentMatCarryUnit(request);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
		}
		return response;
	}
	
	/**
	 * Rest call for processing a scanned mat from another mat carry unit to the current one
	 */
	@Operation(summary = "Rest call for processing a scanned mat from another mat carry unit to the current one")
	@PostMapping(path="/assignFromDifferentMatCarryUnit")
	@AbsTransactional(doCommit = true)
	public AssignFromDifferentCarryUnitResponseDTO assignFromDifferentMatCarryUnit(@RequestBody AssignFromDifferentCarryUnitRequestDTO request) {
		AssignFromDifferentCarryUnitResponseDTO response = new AssignFromDifferentCarryUnitResponseDTO();
		try {
			response = palletManagementService.assignFromDifferentMatCarryUnit(request);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
		}
		return response;
	}
	
	/**
	 * Rest call for processing a validated unique item on the current mat carry unit. This call also changes the mat carry unit usage based on the request
	 */
	@Operation(summary = "Rest call for processing a validated unique item on the current mat carry unit. This call also changes the mat carry unit usage based on the request")
	@PostMapping(path="/assignMatAndChangeUsage")
	@AbsTransactional(doCommit = true)
	public AssignMatAndChangeUsageResponseDTO assignMatAndChangeUsage(@RequestBody AssignMatAndChangeUsageRequestDTO request) {
		AssignMatAndChangeUsageResponseDTO response = new AssignMatAndChangeUsageResponseDTO();
		try {
			// The mat assignment and the usage change are both performed by this single service
			// call, so one exception reports one error code for both steps.
			response = palletManagementService.assignMatAndChangeUsage(request);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
		}
		return response;
	}
	
	/**
	 * Rest call for merge functionality of two mat carry units.
	 */
	@Operation(summary = "Rest call for merge functionality of two mat carry units")
	@PostMapping(path="/mergeMatCarryUnit")
	@AbsTransactional(doCommit = true)
	public MergeMatCarryUnitResponseDTO mergeMatCarryUnit(@RequestBody MergeMatCarryUnitRequestDTO request) {
		MergeMatCarryUnitResponseDTO response = new MergeMatCarryUnitResponseDTO();
		try {
			// The merge is done in a single service call; on exception the client gets an empty
			// MergeMatCarryUnitResponseDTO with just the error code.
			response = palletManagementService.mergeMatCarryUnit(request);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
		}
		return response;
	}
	
	/**
	 * Validates the scanned mat carry unit for merging with the current one. The response contains error codes or the ID of the scanned mat carry unit.
	 */
	@Operation(summary = "Validates the scanned mat carry unit for merging with the current one. The response contains error codes or the ID of the scanned mat carry unit")
	@PostMapping(path="/mergeMatCarryUnitCheckScannedCode")
	public MergeCheckScannedCodeResponseDTO mergeMatCarryUnitCheckScannedCode(@RequestBody MergeCheckScannedCodeRequestDTO request) {
		MergeCheckScannedCodeResponseDTO response = new MergeCheckScannedCodeResponseDTO();
		try {
			// Unlike mergeMatCarryUnit, this check has no doCommit and relies on the class-level
			// setting.
			response = palletManagementService.mergeMatCarryUnitCheckScannedCode(request);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
		}
		return response;
	}
	
	/**
	 * Retrieves all positions defined for the current plant department. 
	 */
	@Operation(summary = "Retrieves all positions defined for the current plant department")
	@PostMapping(path="/loadCleanMatSortPositions")
	public CleanMatSortPositionsResponseDTO loadCleanMatSortPositions(@RequestBody PALBasicRequestDTO request) {
		CleanMatSortPositionsResponseDTO response = new CleanMatSortPositionsResponseDTO();
		try {
			// Shares PALBasicRequestDTO with markAllReadyForShipment, so no endpoint-specific
			// request fields are involved in either call.
			response = palletManagementService.loadCleanMatSortPositions(request);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
		}
		return response;
	}
	
	/**
	 * Rest call for marking all currently linked mat carry units to positions as ready for shipment.
	 */
	@Operation(summary = "Rest call for marking all currently linked mat carry units to positions as ready for shipment")
	@PostMapping(path="/markAllReadyForShipment")
	@AbsTransactional(doCommit = true)
	public PALBasicResponseDTO markAllReadyForShipment(@RequestBody PALBasicRequestDTO request) {
		PALBasicResponseDTO response = new PALBasicResponseDTO();
		try {
			// One service call covers every linked carry unit; the controller does not split the
			// work, so a thrown exception yields a single error code for the whole batch.
			response = palletManagementService.markAllReadyForShipment(request);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
		}
		return response;
	}
	
	/**
	 * Rest call for marking the current mat carry unit as ready for shipment
	 */
	@Operation(summary = "Rest call for marking the current mat carry unit as ready for shipment")
	@PostMapping(path="/markReadyForShipment")
	@AbsTransactional(doCommit = true)
	public PALBasicResponseDTO markReadyForShipment(@RequestBody MarkReadyForShipmentRequestDTO request) {
		PALBasicResponseDTO response = new PALBasicResponseDTO();
		try {
			// Takes a dedicated MarkReadyForShipmentRequestDTO but answers with the same
			// PALBasicResponseDTO as markAllReadyForShipment.
			response = palletManagementService.markReadyForShipment(request);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
		}
		return response;
	}
	
	/**
	 * Rest call for validating the scanned ID code as a mat carry unit or position based on previous scans
	 */
	@Operation(summary = "Rest call for validating the scanned ID code as a mat carry unit or position based on previous scans")
	@PostMapping(path="/scanPositionOrCarryUnit")
	public ScanPositionResponseDTO scanPositionOrCarryUnit(@RequestBody ScanPositionRequestDTO request) {
		ScanPositionResponseDTO response = new ScanPositionResponseDTO();
		try {
			// No doCommit: this handler only classifies the scan as a carry unit or a position,
			// while the link itself is made by linkMatCarryUnitAndPosition, which does declare
			// doCommit = true.
			response = palletManagementService.scanPositionOrCarryUnit(request);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
		}
		return response;
	}
	
	/**
	 * Rest call for linking the mat carry unit to the scanned position or vice versa
	 */
	@Operation(summary = "Rest call for linking the mat carry unit to the scanned position or vice versa")
	@PostMapping(path="/linkMatCarryUnitAndPosition")
	@AbsTransactional(doCommit = true)
	public ScanInfoResponseDTO linkMatCarryUnitAndPosition(@RequestBody LinkCarryUnitAndPositionRequestDTO request) {
		ScanInfoResponseDTO response = new ScanInfoResponseDTO();
		try {
			// Answers with ScanInfoResponseDTO, the same type scanInfo returns, so a client can
			// read the result of a link with the same handling it uses for a scan.
			response = palletManagementService.linkMatCarryUnitAndPosition(request);
		} catch (ServerArchipelException e) {
			logger.error("", e);
			response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
		}
		return response;
	}
	
}
