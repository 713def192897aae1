/*
 * Exposes two HTTP endpoints under /gateway/inwatec that turn request parameters and bodies into
 * calls on one shared processing service. The GET endpoint wraps a plant code and a packing
 * department code in a priority-list request and returns the service result with status 200. The
 * POST endpoint validates its body first. If validation produces a response, it returns that error
 * message with a mapped status. Otherwise it converts the body, sets the packing status through
 * the service and returns the result message.
 */
package obvatia.rest.gateway.controllers.inwatec;

import obvatia.bl.webservices.rest.inwatec.DTOPackingNoteProcessResult;
import obvatia.bl.webservices.rest.inwatec.InwatecProcessing;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.inwatec.DTOPriorityListRequest;
import obvatia.dto.ws.inwatec.InwatecValidationResponseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.dtos.ABSRestReponseEntity;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.inwatec.InwatecUtils;
import obvatia.rest.gateway.dtos.inwatec.PackingNoteStatusRequest;
import obvatia.util.ABSRestUtils;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = {"/gateway/inwatec"})
@AbsTransactional
public class InwatecController implements GenericController {

	// Business-layer service that both endpoints delegate to; this controller holds no other
	// state.
	private InwatecProcessing inwatecProcessing;

    @GetMapping(path = {"/packingPriorityList"})
    public ResponseEntity<?> getPackingPriorityList(
    		@RequestParam(required = true) String plantCode, 
			@RequestParam(required = true) String packingDepartmentCode) throws ServerArchipelException {

		// Both query parameters are required, so Spring rejects a request that lacks either before
		// this method runs.
		DTOPriorityListRequest request = new DTOPriorityListRequest();
		request.setPlantCode(plantCode);
		request.setPackingDepartmentCode(packingDepartmentCode);
		
		return new ResponseEntity(inwatecProcessing.getPackingPriorityList(request), HttpStatus.OK);
    }
    
    // Overrides the class-level transactional settings for this endpoint only, with commit enabled
    // and REQUIRES_NEW propagation.
    @PostMapping(path = {"/processPackingStatus"})
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public ResponseEntity<ABSRestReponseEntity> processPackingNoteStatus(@RequestBody PackingNoteStatusRequest request) throws ServerArchipelException {

    	InwatecValidationResponseDTO validationResponse = InwatecUtils.validate(request);
    	// A non-null result means validation failed: its code is mapped to the HTTP status, its
    	// message becomes the body, and no packing status is set.
    	if (validationResponse != null) {
    		return new ResponseEntity(new GatewayResponseDTO(validationResponse.getErrorMessage()),
    				ABSRestUtils.fromAbsEnumToHttpStatusCode(validationResponse.getCode()));
    	}
    	
    	// Runs only after validation returned null; the gateway body is converted to the
    	// business-layer request type before processing.
    	DTOPackingNoteProcessResult result = inwatecProcessing.setPackingStatus(InwatecUtils.convertToDtoPackingNoteInwatecRequest(request));
    	return new ResponseEntity(new GatewayResponseDTO(result.getResponseMessage()), HttpStatus.OK);
    }

}
