/*
 * Exposes a material shipment list workflow as POST endpoints under /msl, each of which hands its
 * JSON request body to the injected MatShipmentListService and returns the DTO that the service
 * produces. Every handler follows the same path. It builds an empty response, replaces it with the
 * service result, and if a ServerArchipelException occurs it logs the exception and writes an
 * error code onto the empty response instead. The handlers share only the logger and the service
 * reference. This class enforces no order of calls between endpoints; any workflow sequencing is
 * up to the service.
 */
package obvatia.rest.msl.controllers;

import obvatia.bl.webservices.msl.MatShipmentListService;
import obvatia.dal.AbsTransactional;
import obvatia.dto.msl.reponse.AddShipmentListMatResponseDTO;
import obvatia.dto.msl.reponse.MSLBasicResponseDTO;
import obvatia.dto.msl.reponse.MSLBusinessUnitsAndStockroomsReponseDTO;
import obvatia.dto.msl.reponse.MSLConfigurationResponseDTO;
import obvatia.dto.msl.reponse.MSLLoginResponseDTO;
import obvatia.dto.msl.reponse.MSLPrintingInfoResponseDTO;
import obvatia.dto.msl.reponse.MatShipmentListReceiveDataResponseDTO;
import obvatia.dto.msl.reponse.MatShipmentListResponseDTO;
import obvatia.dto.msl.reponse.MslMatCarryUnitContentsResponseDTO;
import obvatia.dto.msl.reponse.ReceiveMatCarryUnitsResponseDTO;
import obvatia.dto.msl.reponse.ReceiveOneByOneScanMatCarryUnitResponseDTO;
import obvatia.dto.msl.reponse.SaveMatShipmentListResponseDTO;
import obvatia.dto.msl.reponse.ScanMatCarryUnitResponseDTO;
import obvatia.dto.msl.reponse.ShipmentListMatResponseDTO;
import obvatia.dto.msl.request.AddShipmentListMatRequestDTO;
import obvatia.dto.msl.request.CloseShipmentListDTO;
import obvatia.dto.msl.request.CompleteShipmentListRequestDTO;
import obvatia.dto.msl.request.DeleteMatShipmentListRequestDTO;
import obvatia.dto.msl.request.MSLBasicRequestDTO;
import obvatia.dto.msl.request.MSLConfigurationRequestDTO;
import obvatia.dto.msl.request.MSLLoginRequestDTO;
import obvatia.dto.msl.request.MSLMatForCarryUnitContentRequestDTO;
import obvatia.dto.msl.request.MSLPrintingInfoRequestDTO;
import obvatia.dto.msl.request.MatShipmentListReceiveDataRequestDTO;
import obvatia.dto.msl.request.MatShipmentListRequestDTO;
import obvatia.dto.msl.request.ReceiveMatCarryUnitsRequestDTO;
import obvatia.dto.msl.request.ReceiveOneByOneScanMatCarryUnitRequestDTO;
import obvatia.dto.msl.request.SaveMatShipmentListRequestDTO;
import obvatia.dto.msl.request.ScanMatCarryUnitRequestDTO;
import obvatia.dto.msl.request.ShipmentListMatRequestDTO;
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

/**
 * The class-level AbsTransactional covers the handlers that declare none of their own. These are
 * saveConfiguration, addMatShipmentList, scanMatCarryUnit, saveMatShipmentList,
 * receiveAllMatCarryUnits, completeMatShipmentList, deleteMatShipmentList,
 * receiveShipmentListMatLine and closeShipmentList, and each of them overrides it with doCommit =
 * true.
 */
@RestController
@RequestMapping(value = "/msl")
@AbsTransactional
public class MatShipmentListController implements GenericController {
    /**
     * With no argument, Log4j's getLogger names the logger after the calling class, so warnings
     * from every handler appear under this controller's name.
     */
    private Logger logger = LogManager.getLogger();
    /**
     * This field-injected service does all the actual work; the controller keeps no other state
     * between requests.
     */
    @Autowired private MatShipmentListService mslService;

    @Operation(summary = "Login call using system user and password")
    @PostMapping(path = "/login")
    public MSLLoginResponseDTO login(@RequestBody MSLLoginRequestDTO loginRequestDTO) {
        // The response is created before the call so that the catch block always has a non-null
        // object to put the error code on; on success, the service result replaces it.
        MSLLoginResponseDTO response = new MSLLoginResponseDTO();
        try {
            // The service result is returned as is, so whatever the service hands back, including
            // null, is what the client receives.
            response = mslService.login(loginRequestDTO);
        } catch (ServerArchipelException e) {
            // Only ServerArchipelException is caught here; any other exception leaves the handler
            // uncaught. This call logs the exception at warn level together with its stack trace.
            logger.warn("", e);
            // The failure reaches the client as a normal response body carrying the value from
            // parseExceptionForWeb, rather than as a thrown exception. The DTO's other fields keep
            // their constructor defaults.
            response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
        }

        return response;
    }

    @Operation(summary = "Service call for updating workstation and business unit after login with requestedConfig = true")
    @PostMapping(path = "/saveConfiguration")
    @AbsTransactional(doCommit = true)
    public MSLConfigurationResponseDTO saveConfiguration(@RequestBody MSLConfigurationRequestDTO configurationRequestDTO) {
        // If the service fails, the caller gets the freshly constructed configuration DTO with
        // only the error code filled in by this handler.
        MSLConfigurationResponseDTO response = new MSLConfigurationResponseDTO();
        try {
            response = mslService.saveConfiguration(configurationRequestDTO);
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
        }

        return response;
    }

    @Operation(summary = "Retrieves business units and stockrooms for populating the selection fields")
    @PostMapping(path = "/loadBusinessUnitsAndStockrooms")
    public MSLBusinessUnitsAndStockroomsReponseDTO loadBusinessUnitsAndStockrooms(@RequestBody MSLBasicRequestDTO request) {
        // The request body must be present to match the mapping, but it is never passed on.
        MSLBusinessUnitsAndStockroomsReponseDTO response = new MSLBusinessUnitsAndStockroomsReponseDTO();
        try {
            // The service method takes no argument, so the business units and stockrooms returned
            // do not depend on anything in the request.
            response = mslService.loadBusinessUnitsAndStockrooms();
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
        }

        return response;
    }

    @Operation(summary = "Service call for creating the mat shipment list")
    @PostMapping(path = "/addMatShipmentList")
    @AbsTransactional(doCommit = true)
    public AddShipmentListMatResponseDTO addMatShipmentList(@RequestBody AddShipmentListMatRequestDTO addShipmentListMatRequestDTO) {
        // The same placeholder-then-replace pattern applies here. A failed creation therefore
        // returns an empty AddShipmentListMatResponseDTO with an error code instead of a created
        // list.
        AddShipmentListMatResponseDTO response = new AddShipmentListMatResponseDTO();
        try {
            response = mslService.addMatShipmentList(addShipmentListMatRequestDTO);
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
        }

        return response;
    }

    @Operation(summary = "Retrieves the mat shipment lists based on the selection criteria")
    @PostMapping(path = "/getMatShipmentList")
    public MatShipmentListResponseDTO getMatShipmentList(@RequestBody MatShipmentListRequestDTO mslRequestDTO) {
        // This is a lookup with no doCommit of its own, so only the class-level AbsTransactional
        // applies.
        MatShipmentListResponseDTO response = new MatShipmentListResponseDTO();
        try {
            response = mslService.getMatShipmentList(mslRequestDTO);
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
        }

        return response;
    }

    @Operation(summary = "Service call for managing the scanned mat carry unit on the current mat shipment list")
    @PostMapping(path = "/scanMatCarryUnit")
    @AbsTransactional(doCommit = true)
    public ScanMatCarryUnitResponseDTO scanMatCarryUnit(@RequestBody ScanMatCarryUnitRequestDTO request) throws ServerArchipelException {
        // A ServerArchipelException from the service is caught below and reaches the client only
        // as an error code in this DTO.
        ScanMatCarryUnitResponseDTO response = new ScanMatCarryUnitResponseDTO();
        try {
            response = mslService.scanMatCarryUnit(request);
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
        }

        return response;
    }

    @Operation(summary = "Retrieves all mat carry unit contents for a certain mat carry unit")
    @PostMapping(path = "/loadMatCarryUnitContents")
    public MslMatCarryUnitContentsResponseDTO loadMatCarryUnitContents(@RequestBody MSLMatForCarryUnitContentRequestDTO request) {
        MslMatCarryUnitContentsResponseDTO response = new MslMatCarryUnitContentsResponseDTO();
        try {
            // The request identifies the carry unit; the service builds the whole contents
            // response from it.
            response = mslService.loadMatCarryUnitContents(request);
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
        }

        return response;
    }

    @Operation(summary = "Retrieves all details of a mat shipment list by its ID")
    @PostMapping(path = "/getMatShipmentListByID")
    public ShipmentListMatResponseDTO getMatShipmentListByID(@RequestBody ShipmentListMatRequestDTO request) {
        ShipmentListMatResponseDTO response = new ShipmentListMatResponseDTO();
        try {
            // Unlike getMatShipmentList, which takes selection criteria, this handler takes the
            // request carrying the list's ID and returns that single list's details.
            response = mslService.getMatShipmentListByID(request);
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
        }

        return response;
    }

    @Operation(summary = "Saves the details of the mat shipment list")
    @PostMapping(path = "/saveMatShipmentList")
    @AbsTransactional(doCommit = true)
    public SaveMatShipmentListResponseDTO saveMatShipmentList(@RequestBody SaveMatShipmentListRequestDTO request) {
        SaveMatShipmentListResponseDTO response = new SaveMatShipmentListResponseDTO();
        try {
            // The whole result comes from the service, so any validation of the submitted details
            // happens there, not in this handler.
            response = mslService.saveMatShipmentList(request);
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
        }

        return response;
    }

    @Operation(summary = "Service call for marking all sent mat carry units as received on the current mat shipment list")
    @PostMapping(path = "/receiveAllMatCarryUnits")
    @AbsTransactional(doCommit = true)
    public ReceiveMatCarryUnitsResponseDTO receiveAllMatCarryUnits(@RequestBody ReceiveMatCarryUnitsRequestDTO request) {
        ReceiveMatCarryUnitsResponseDTO response = new ReceiveMatCarryUnitsResponseDTO();
        try {
            // The request is forwarded in full, so the selection of sent carry units to mark as
            // received is made by the service.
            response = mslService.receiveAllMatCarryUnits(request);
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
        }

        return response;
    }

    @Operation(summary = "Rest call for marking a mat shipment list as completed and ready for shipment")
    @PostMapping(path = "/completeMatShipmentList")
    @AbsTransactional(doCommit = true)
    public MSLBasicResponseDTO completeMatShipmentList(@RequestBody CompleteShipmentListRequestDTO request) {
        MSLBasicResponseDTO response = new MSLBasicResponseDTO();
        try {
            // Completion, deletion and closing all answer with the same MSLBasicResponseDTO type,
            // so clients can tell them apart only by the endpoint they called.
            response = mslService.completeMatShipmentList(request);
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
        }

        return response;
    }

    @Operation(summary = "Rest call for removing a mat shipment list by ID")
    @PostMapping(path = "/deleteMatShipmentList")
    @AbsTransactional(doCommit = true)
    public MSLBasicResponseDTO deleteMatShipmentList(@RequestBody DeleteMatShipmentListRequestDTO request) {
        MSLBasicResponseDTO response = new MSLBasicResponseDTO();
        try {
            // On failure, the caller receives an MSLBasicResponseDTO holding the parsed error code
            // instead of the service's result.
            response = mslService.deleteMatShipmentList(request);
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
        }

        return response;
    }

    @Operation(summary = "Service call for scanning and processing the received mat carry unit")
    @PostMapping(path = "/receiveScanMatCarryUnit")
    @AbsTransactional(doCommit = true)
    public ReceiveOneByOneScanMatCarryUnitResponseDTO receiveShipmentListMatLine(@RequestBody ReceiveOneByOneScanMatCarryUnitRequestDTO request) {
        ReceiveOneByOneScanMatCarryUnitResponseDTO response = new ReceiveOneByOneScanMatCarryUnitResponseDTO();
        try {
            response = mslService.receiveScanMatCarryUnit(request);
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
        }

        return response;
    }

    @Operation(summary = "Retrieves the details about all the linked mat carry units to the current mat shipment list in receive step")
    @PostMapping(path = "/getMatShipmentListReceiveData")
    public MatShipmentListReceiveDataResponseDTO getMatShipmentListReceiveData(@RequestBody MatShipmentListReceiveDataRequestDTO request) {
        // This endpoint serves the receive step; it only reads data, so it relies on the
        // class-level annotation without doCommit.
        MatShipmentListReceiveDataResponseDTO response = new MatShipmentListReceiveDataResponseDTO();
        try {
            response = mslService.getMatShipmentListReceiveData(request);
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
        }

        return response;
    }

    @Operation(summary = "Rest call for retrieving the printer information for client-side printing purposes")
    @PostMapping(path = "/getPrintingInfo")
    public MSLPrintingInfoResponseDTO getPrintingInfo(@RequestBody MSLPrintingInfoRequestDTO request) throws ServerArchipelException {
        // The throws clause is declared, but the service call's ServerArchipelException is handled
        // below and turned into an error code.
        MSLPrintingInfoResponseDTO response = new MSLPrintingInfoResponseDTO();
        try {
            // The returned DTO carries printer details that the client uses to print on its side.
            response = mslService.getPrintingInfo(request);
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
        }

        return response;
    }

    @Operation(summary = "Rest call for marking the mat shipment list as closed (receiving is completed)")
    @PostMapping(path = "/closeShipmentList")
    @AbsTransactional(doCommit = true)
    public MSLBasicResponseDTO closeShipmentList(@RequestBody CloseShipmentListDTO request) throws ServerArchipelException {
        // In this handler, the locally built response is the one returned on success as well as on
        // failure.
        MSLBasicResponseDTO response = new MSLBasicResponseDTO();
        try {
            // The service's return value, if any, is not assigned. A successful close therefore
            // returns the newly constructed MSLBasicResponseDTO untouched by the service.
            mslService.closeShipmentList(request);
        } catch (ServerArchipelException e) {
            logger.warn("", e);
            // This is the only place the response is modified: on failure the error code goes onto
            // the same object that success would have returned.
            response.setErrorCode(ABSRestUtils.parseExceptionForWeb(e));
        }

        return response;
    }
}
