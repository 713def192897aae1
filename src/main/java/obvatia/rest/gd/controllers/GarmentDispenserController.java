/*
 * REST endpoints under /garmentdispenser that hand workstation lookups, dispenser lists,
 * transaction export and dispenser response processing to GarmentDispenserApiProcessing. Each
 * handler delegates, wraps the result in a response DTO and returns HTTP 200. On a
 * ServerArchipelException it logs the error and returns a GatewayResponseDTO built from the parsed
 * exception with HTTP 500. Other exceptions are not caught here. The POST endpoints set doCommit =
 * true, unlike the class-level annotation the GET endpoints run under.
 */
package obvatia.rest.gd.controllers;

import obvatia.bl.garment.dispenser.GarmentDispenserForMessageBroker;
import obvatia.bl.garment.dispenser.GarmentDispenserResponse;
import obvatia.bl.garment.dispenser.GarmentDispenserTransaction;
import obvatia.bl.webservices.rest.GarmentDispenserApiProcessing;
import obvatia.dal.AbsTransactional;
import obvatia.dto.garmentdispenser.GarmentDispenserBasicRequestDTO;
import obvatia.dto.garmentdispenser.GarmentDispenserRequestDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;
import obvatia.rest.dtos.ABSRestReponseEntity;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gd.dtos.GarmentDispenserResponseDTO;
import obvatia.util.ABSRestUtils;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController()
@RequestMapping("/garmentdispenser")
@AbsTransactional
public class GarmentDispenserController  implements GenericController {
	/**
	 * LogManager.getLogger() without arguments names the logger after this class; error logs use
	 * an empty message plus the exception.
	 */
	private static final Logger logger = LogManager.getLogger();
	
	private GarmentDispenserApiProcessing garmentDispenserApiProcessing;
	
	
	@GetMapping(path="/workstationDetails")
	public ResponseEntity<ABSRestReponseEntity> getWorksationDetails(String wsCode){
		try {
			return new ResponseEntity<ABSRestReponseEntity>(garmentDispenserApiProcessing.getWorkstationDetailsForRest(wsCode), HttpStatus.OK);
		}catch(ServerArchipelException e) 
		{
			logger.error("",e);
			return new ResponseEntity<ABSRestReponseEntity>(new GatewayResponseDTO(ABSRestUtils.parseExceptionForRest(e)),HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}
	
	@GetMapping(path="/garmentDispensers")
	public ResponseEntity<ABSRestReponseEntity> getGarmentDispensers(@RequestParam String plantCode){
		try {
			List<GarmentDispenserForMessageBroker> dispensers = garmentDispenserApiProcessing.getGarmentDispensers(plantCode);
			GarmentDispenserResponseDTO response = new GarmentDispenserResponseDTO();
			response.setDispensers(dispensers);
			return new ResponseEntity<ABSRestReponseEntity>(response, HttpStatus.OK);
		}catch(ServerArchipelException e) 
		{
			logger.error("",e);
			return new ResponseEntity<ABSRestReponseEntity>(new GatewayResponseDTO(ABSRestUtils.parseExceptionForRest(e)),HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}
	
	@PostMapping(path="/transactionsToExport")
	@AbsTransactional(doCommit = true)
	public ResponseEntity<ABSRestReponseEntity> getGarmentDispenserTransactionsToExport(@RequestBody GarmentDispenserBasicRequestDTO request){
		try {
			List<GarmentDispenserTransaction> transactions = garmentDispenserApiProcessing.getGarmentDispenserTransactionsToExport(request.getPlantCode());
			GarmentDispenserResponseDTO response = new GarmentDispenserResponseDTO();
			response.setTransactions(transactions);
			return new ResponseEntity<ABSRestReponseEntity>(response, HttpStatus.OK);
		}catch(ServerArchipelException e) 
		{
			logger.error("",e);
			return new ResponseEntity<ABSRestReponseEntity>(new GatewayResponseDTO(ABSRestUtils.parseExceptionForRest(e)),HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}
	
	@PostMapping(path="/dispenserResponses")
	@AbsTransactional(doCommit = true)
	public ResponseEntity<ABSRestReponseEntity> getDispenserResponses(@RequestBody GarmentDispenserRequestDTO request){
		try {
			logger.info("REQUEST={}",request);
			logger.info("array={}",request.getResponses());
			if(request.getResponses() != null && !request.getResponses().isEmpty()) {
				request.getResponses().stream().forEach(reps-> logger.info("resp={}",reps));
				garmentDispenserApiProcessing.processDispenserResponses(request.getResponses());
			}
			return new ResponseEntity<ABSRestReponseEntity>(new GarmentDispenserResponseDTO(), HttpStatus.OK);
		}catch(ServerArchipelException e) 
		{
			logger.error("",e);
			return new ResponseEntity<ABSRestReponseEntity>(new GatewayResponseDTO(ABSRestUtils.parseExceptionForRest(e)),HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}
	
	@PostMapping(path="/abssoluteResponses")
	@AbsTransactional(doCommit = true)
	public ResponseEntity<ABSRestReponseEntity> getAbsoluteResponses(@RequestBody GarmentDispenserRequestDTO request){
		try {
			List<GarmentDispenserResponse> responses = garmentDispenserApiProcessing.processDispenserTransactions(request.getTransactions(),request.getPlantCode());
			logger.info("responses {}", responses);
			GarmentDispenserResponseDTO response = new GarmentDispenserResponseDTO();
			response.setResponses(responses);
			return new ResponseEntity<ABSRestReponseEntity>(response, HttpStatus.OK);
		}catch(ServerArchipelException e) 
		{
			logger.error("",e);
			return new ResponseEntity<ABSRestReponseEntity>(new GatewayResponseDTO(ABSRestUtils.parseExceptionForRest(e)),HttpStatus.INTERNAL_SERVER_ERROR);
		}
	}

}
