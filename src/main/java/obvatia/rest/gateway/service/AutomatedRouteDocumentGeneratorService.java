package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.delivery.RouteControlStatusDTO;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.billing.PDRouteControl;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.dal.plant.PDPlant;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.gateway.dtos.RouteDocumentGeneratorGetStatusResponseDTO;
import obvatia.rest.gateway.dtos.RouteDocumentGeneratorRequestDTO;
import obvatia.rest.gateway.dtos.RouteDocumentGeneratorResponseDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestConflictException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.stereotype.Service;

@Service
public class AutomatedRouteDocumentGeneratorService extends GenericService {

	/**
	 * At most one business unit may be involved; a route control that maps to more than one is
	 * rejected with RSC014 before any background work starts.
	 */
	public static final int MAX_NUMBER_OF_PROCESSING_BUS_FOR_CUSTOMER = 1;

	private PDRouteControl pdRouteControl;
	private PDPlant pdPlant;
	private PDBusinessUnit pdBusinessUnit;
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
	private ServerSessionMgr serverSessionMgr;

	/**
	 * Validates the route control and starts the putup docs generation in the background.
	 * 
	 * @param request
	 * @return the response with error code "OK" when the generation was started, "ERROR" otherwise
	 * @throws Exception
	 */
	public RouteDocumentGeneratorResponseDTO startPutUpDocsProcessService(RouteDocumentGeneratorRequestDTO request) throws Exception {

		ABSResourceBundle res = ABSResourceBundle.getBundle("RouteDocumentGenerator_Res");

		logRequestParams("PutUp Docs Generation", request);

		final RouteDocumentGeneratorResponseDTO response = new RouteDocumentGeneratorResponseDTO();

		// get route control record
		final RouteControl routeControl = getRouteControl(request);
		// A missing route control is rejected with RSC017 here, before routeControl.getPlant() is
		// dereferenced on the next line.
		checkIfRouteControlExists(routeControl);

		// init plant
		Plant plant = new Plant(routeControl.getPlant().getID());

		// The nested session is started inside the try so the finally block ends it on every path:
		// success, a rethrown REST exception or a logged failure.
		try {

			// create and load session specific for RT and put it in ServerSessionMgr. to be used by bean and modules
			Session dummySession = serverSessionMgr.createDummySession(plant);
			// Starts before the checks and loads below, so they run against the session created
			// for this plant.
			ServerSessionMgr.startNestedSession(dummySession);

			// check if route control is already generated
			checkIfRouteControlHasInvoicesAlreadyGenerated(routeControl);

			// load plant data
			pdPlant.load(plant);

			// get the bu
			List<Long> businessUnitIDs = pdBusinessUnit.getBusinessUnitIdsForRouteControlAndPlant(routeControl.getID(), plant.getID(), false);

			// when there is no bu don't start the thread and return error code
			validateBusinessUnit(businessUnitIDs);

			logBusinessUnits(request, routeControl, plant, businessUnitIDs);
			response.setErrorCode("OK");

			// The generation runs asynchronously, so "OK" means only that the checks passed and
			// the work was submitted. The worker thread receives the same session and opens its
			// own nested session with it.
			startPutUpDocsProcessServiceThread(request, response, routeControl, plant, businessUnitIDs, dummySession);

		} catch (RestConflictException | RestPreconditionFailedException e) {
			// Conflict and precondition failures are rethrown unchanged so the REST layer can
			// report their codes. Any other exception is only logged and turned into an "ERROR"
			// response.
			throw e;

		} catch (Exception e) {
			ExceptionHandlerServer.writeExceptionToLog(e,
					MessageFormat.format(res.getString("msgErrorWhenExecutingPutupDocsGenerationWithRCInfo"),
							String.valueOf(routeControl.getID()).replace(",", ""), routeControl.getRoute().getRouteNumber(),
							DateFormat.getDateInstance().format(routeControl.getDrivingDate()), plant.getCode()));

			response.setErrorCode("ERROR");
			return response;

		} finally {
			// reset the session to current session
			ServerSessionMgr.endNestedSession();
		}

		return response;
	}

	/**
	 * start putup docs generation in a separate thread.
	 * 
	 * @param request
	 * @param response
	 * @param routeControl
	 * @param plant
	 * @param businessUnitIDs
	 * @param dummySession
	 */
	private void startPutUpDocsProcessServiceThread(RouteDocumentGeneratorRequestDTO request, RouteDocumentGeneratorResponseDTO response,
			RouteControl routeControl, Plant plant, List<Long> businessUnitIDs, Session dummySession) {

		// Each call gets its own single-thread executor. shutdown() still lets the task already
		// submitted run to the end; it only refuses new tasks, and the thread ends once that task
		// finishes.
		ExecutorService executor = Executors.newSingleThreadExecutor();

		try {

			executor.submit(() -> {
				doRunForPutupDocsGeneration(request, response, routeControl, plant, businessUnitIDs, dummySession);
			});

		} finally {
			executor.shutdown();
		}

	}

	private void doRunForPutupDocsGeneration(RouteDocumentGeneratorRequestDTO request, RouteDocumentGeneratorResponseDTO response,
			RouteControl routeControl, Plant plant, List<Long> businessUnitIDs, Session dummySession) {

		ABSResourceBundle res = ABSResourceBundle.getBundle("RouteDocumentGenerator_Res");
		AutomatedRouteDocumentGenerator generator = getBean(AutomatedRouteDocumentGenerator.class);

		try {
			// The session is started again on the worker thread because generation runs there, not
			// on the request thread that opened the first nested session.
			ServerSessionMgr.startNestedSession(dummySession);

			logThread("PutUp Docs Generation", request, businessUnitIDs);

			generator.doRunForPutupDocsGeneration(businessUnitIDs, plant, routeControl, request.getWebServiceLogID());

		} catch (Exception ex) {
			ExceptionHandlerServer.writeExceptionToLog(ex,
					MessageFormat.format(res.getString("msgErrorWhenGeneratingPutupDocsWithRCInfo"), String.valueOf(routeControl.getID()).replace(",", ""),
							routeControl.getRoute().getRouteNumber(), DateFormat.getDateInstance().format(routeControl.getDrivingDate()), plant.getCode()));
			// Any exception, checked or runtime, is logged and marked as "ERROR" here. The finally block
			// still ends the nested session.
			response.setErrorCode("ERROR");
			return;

		} finally {
			// reset the session to current session
			ServerSessionMgr.endNestedSession();
		}

	}

	/**
	 * Validates settings and route control and starts the invoice generation in the background.
	 * 
	 * @param request
	 * @return the response with error code "OK" when the generation was started, "ERROR" otherwise
	 * @throws Exception
	 */
	public RouteDocumentGeneratorResponseDTO startInvoiceProcessService(RouteDocumentGeneratorRequestDTO request) throws Exception {

		ABSResourceBundle res = ABSResourceBundle.getBundle("RouteDocumentGenerator_Res");

		logRequestParams("Invoice Generation", request);

		final RouteDocumentGeneratorResponseDTO response = new RouteDocumentGeneratorResponseDTO();

		// get route control record
		final RouteControl routeControl = getRouteControl(request);
		checkIfRouteControlExists(routeControl);

		// init plant
		Plant plant = new Plant(routeControl.getPlant().getID());

		try {

			// create and load session specific for RT and put it in ServerSessionMgr. to be used by bean and modules
			Session dummySession = serverSessionMgr.createDummySession(plant);
			// Same session handling as the put-up path: it is started before the setting and state
			// checks, and the finally block ends it.
			ServerSessionMgr.startNestedSession(dummySession);

			// check system settings
			validateSystemSettings();

			// check route control states
			validateRouteControlForInvoiceProcess(routeControl);

			// load plant data
			pdPlant.load(plant);

			// get the bu
			List<Long> businessUnitIDs = pdBusinessUnit.getBusinessUnitIdsForRouteControlAndPlant(routeControl.getID(), plant.getID(), true);

			// when there is no bu don't start the thread and return error code
			validateBusinessUnit(businessUnitIDs);

			logBusinessUnits(request, routeControl, plant, businessUnitIDs);
			response.setErrorCode("OK");

			startInvoiceProcessServiceThread(request, response, routeControl, plant, businessUnitIDs, dummySession);

		} catch (RestConflictException | RestPreconditionFailedException e) {
			throw e;

		} catch (Exception e) {
			ExceptionHandlerServer.writeExceptionToLog(e,
					MessageFormat.format(res.getString("msgErrorWhenExecutingInvoiceGenerationWithRCInfo"),
							String.valueOf(routeControl.getID()).replace(",", ""), routeControl.getRoute().getRouteNumber(),
							DateFormat.getDateInstance().format(routeControl.getDrivingDate()), plant.getCode()));

			response.setErrorCode("ERROR");
			return response;

		} finally {
			// reset the session to current session
			ServerSessionMgr.endNestedSession();
		}

		return response;
	}

	/**
	 * start invoice generation in a separate thread.
	 * 
	 * @param request
	 * @param response
	 * @param routeControl
	 * @param plant
	 * @param businessUnitIDs
	 * @param dummySession
	 */
	private void startInvoiceProcessServiceThread(RouteDocumentGeneratorRequestDTO request, RouteDocumentGeneratorResponseDTO response,
			RouteControl routeControl, Plant plant, List<Long> businessUnitIDs, Session dummySession) {

		ExecutorService executor = Executors.newSingleThreadExecutor();

		try {

			executor.submit(() -> {
				doRunForInvoiceGeneration(request, response, routeControl, plant, businessUnitIDs, dummySession);
			});

		} finally {

			executor.shutdown();
		}

	}

	private void doRunForInvoiceGeneration(RouteDocumentGeneratorRequestDTO request, RouteDocumentGeneratorResponseDTO response,
			RouteControl routeControl, Plant plant, List<Long> businessUnitIDs, Session dummySession) {

		ABSResourceBundle res = ABSResourceBundle.getBundle("RouteDocumentGenerator_Res");
		AutomatedRouteDocumentGenerator generator = getBean(AutomatedRouteDocumentGenerator.class);

		try {
			// The session is started again on the worker thread because generation runs there, not
			// on the request thread.
			ServerSessionMgr.startNestedSession(dummySession);

			logThread("Invoice Generation", request, businessUnitIDs);

			generator.doRunForInvoiceGeneration(businessUnitIDs, plant, routeControl, request.getWebServiceLogID());

		} catch (Exception ex) {
			ExceptionHandlerServer.writeExceptionToLog(ex,
					MessageFormat.format(res.getString("msgErrorWhenGeneratingInvoicesWithRCInfo"), String.valueOf(routeControl.getID()).replace(",", ""),
							routeControl.getRoute().getRouteNumber(), DateFormat.getDateInstance().format(routeControl.getDrivingDate()), plant.getCode()));
			// Any exception, checked or runtime, is logged and marked as "ERROR" here. The finally block
			// still ends the nested session.
			response.setErrorCode("ERROR");
			return;

		} finally {
			// reset the session to current session
			ServerSessionMgr.endNestedSession();
		}
	}

	// ------------------------------------------------------------------------
	// Shared methods
	// ------------------------------------------------------------------------

	/**
	 * Log request parameters
	 * 
	 * @param request
	 */
	private void logRequestParams(String processName, RouteDocumentGeneratorRequestDTO request) {
		logger.debug("Request params {} : plant: {}  route number: {}  driving date {} web service log {}", processName, request.getPlantCode(),
				request.getRouteNumber(), request.getDrivingDate(), request.getWebServiceLogID());
	}

	private void logBusinessUnits(RouteDocumentGeneratorRequestDTO request, RouteControl routeControl, Plant plant, List<Long> businessUnitIDs) {
		logger.debug("For web service log {} route control {} and plant {}, there are bussines units {} ", request.getWebServiceLogID(), routeControl.getID(),
				plant.getID(), ABSStringUtils.getStringForInClause(businessUnitIDs));
	}

	private void logThread(String processName, RouteDocumentGeneratorRequestDTO request, List<Long> businessUnitIDs) {
		logger.debug("Start {} for web service log {} thread [{} - {}] business unit {} session [{} - {}] with its bussines unit {}", processName,
				request.getWebServiceLogID(), Thread.currentThread().getId(), Thread.currentThread().getName(), ABSStringUtils.getStringForInClause(businessUnitIDs),
				ServerSessionMgr.getCurrentSession().getSessionUUID(), System.identityHashCode(ServerSessionMgr.getCurrentSession()),
				ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getID());
	}

	/**
	 * Throw {@link RestPreconditionFailedException} Exception if all three system settings (SETTLEMENTACTIVE, FULLUSEDELIVERYNOTE and PACKINGNOTEOBLIGATED) are true
	 * 
	 * @throws RestPreconditionFailedException
	 * @throws ServerArchipelException
	 */
	private void validateSystemSettings() throws RestPreconditionFailedException, ServerArchipelException {
		boolean settingSettlementActive = systemSettingsAndModulesMgr.getBooleanSettingValue("SETTLEMENTACTIVE");
		boolean settingFullUseDeliveryNote = systemSettingsAndModulesMgr.getBooleanSettingValue("FULLUSEDELIVERYNOTE");
		boolean settingPackingnoteObligated = systemSettingsAndModulesMgr.getBooleanSettingValue("PACKINGNOTEOBLIGATED");

		// Rejects with RSC013 only when all three settings are true; any other combination passes
		// this check.
		if (settingSettlementActive && settingFullUseDeliveryNote && settingPackingnoteObligated) {
			throw new RestPreconditionFailedException("RSC013");
		}
	}

	/**
	 * Check number of businessUnit
	 * 
	 * @param businessUnitIDs
	 * @throws RestPreconditionFailedException
	 */
	private static void validateBusinessUnit(List<Long> businessUnitIDs) throws RestPreconditionFailedException {
		// Empty is tested before size, so no business units gives RSC015, and more than
		// MAX_NUMBER_OF_PROCESSING_BUS_FOR_CUSTOMER gives RSC014.
		if (businessUnitIDs.isEmpty()) {
			throw new RestPreconditionFailedException("RSC015");
		}
		if (businessUnitIDs.size() > AutomatedRouteDocumentGeneratorService.MAX_NUMBER_OF_PROCESSING_BUS_FOR_CUSTOMER) {
			throw new RestPreconditionFailedException("RSC014");
		}
	}

	/**
	 * Repeats the null check so this method also works without a prior checkIfRouteControlExists
	 * call.
	 */
	private static void checkIfRouteControlHasInvoicesAlreadyGenerated(RouteControl routeControl) throws RestConflictException, RestPreconditionFailedException {
		checkIfRouteControlExists(routeControl);

		// An invoices-generated status above 1 counts as already generated (conflict RSC016); 0 or
		// 1 lets generation start.
		if (routeControl.getInvoicesGenStatus() > 1) {
			throw new RestConflictException("RSC016");
		}
	}

	/**
	 * Checks that the route control has no invoices generated yet, is not canceled by settlement and that the settings allow invoice generation
	 * 
	 * @param routeControl
	 * @throws RestPreconditionFailedException
	 * @throws ServerArchipelException
	 * @throws RestConflictException
	 */
	private void validateRouteControlForInvoiceProcess(RouteControl routeControl) throws RestConflictException, RestPreconditionFailedException, ServerArchipelException {

		// check if route control does not already have generated invoices
		checkIfRouteControlHasInvoicesAlreadyGenerated(routeControl);

		// check if route control is not canceled
		if (routeControl.getSettlementstatus() == 3) {
			// A settlement status of 3 rejects the route control with RSC018 before the settings
			// are read.
			throw new RestPreconditionFailedException("RSC018");
		}

		boolean settingSettlementActive = systemSettingsAndModulesMgr.getBooleanSettingValue("SETTLEMENTACTIVE");
		boolean settingFullUseDeliveryNote = systemSettingsAndModulesMgr.getBooleanSettingValue("FULLUSEDELIVERYNOTE");
		boolean settingPackingnoteObligated = systemSettingsAndModulesMgr.getBooleanSettingValue("PACKINGNOTEOBLIGATED");

		// Passes only when settlement is active, full-use delivery note is off, and either packing
		// notes are not obligated or the packing status is above 1. Example: active, not full-use,
		// obligated, packing status 2 passes; the same with packing status 1 gives RSC019.
		if (settingSettlementActive && (!settingPackingnoteObligated || routeControl.getPackingstatus() > 1) && !settingFullUseDeliveryNote) {
			// keep going
		} else {
			throw new RestPreconditionFailedException("RSC019");
		}
	}

	/**
	 * Throw {@link RestPreconditionFailedException} Exception if routeControl is null
	 * 
	 * @param routeControl
	 * @throws RestPreconditionFailedException
	 */
	public static void checkIfRouteControlExists(RouteControl routeControl) throws RestPreconditionFailedException {
		if (routeControl == null) {
			throw new RestPreconditionFailedException("RSC017");
		}
	}

	/**
	 * Validate request params
	 * 
	 * @param request
	 * @throws RestBadRequestException
	 */
	public void validateRequestParams(RouteDocumentGeneratorRequestDTO request) throws RestBadRequestException {
		if (ABSStringUtils.isEmpty(request.getPlantCode())) {
			throw new RestBadRequestException("RSC010");
		}
		// Zero and negative route numbers are rejected with RSC011; the driving date below follows
		// the same rule with RSC012.
		if (request.getRouteNumber() <= 0) {
			throw new RestBadRequestException("RSC011");
		}
		if (request.getDrivingDate() <= 0) {
			throw new RestBadRequestException("RSC012");
		}
	}

	/**
	 * 
	 * @param requestDTO
	 * @return the route control for plant, route number and driving date of the request
	 * @throws ServerArchipelException
	 */
	public RouteControl getRouteControl(RouteDocumentGeneratorRequestDTO requestDTO) throws ServerArchipelException {
		// The request carries the driving date as a long, which is converted to a LocalDate and
		// then to a java.sql.Date for the lookup.
		Date drivingDate = Date.valueOf(ABSDateUtils.fromLongToLocalDate(requestDTO.getDrivingDate()));

		// The result can be null; callers pass it to checkIfRouteControlExists.
		return pdRouteControl.getRouteControlForRouteNumberAndDate(requestDTO.getPlantCode(), requestDTO.getRouteNumber(), drivingDate);
	}

	public RouteDocumentGeneratorGetStatusResponseDTO getRouteControlStatusService(RouteDocumentGeneratorRequestDTO request) throws Exception {

		RouteControl routeControl = getRouteControl(request);

		// check if route control exists
		checkIfRouteControlExists(routeControl);

		// get the statuses
		RouteControlStatusDTO routeControlStatusDTO = pdRouteControl.getPackingAndInvoiceGeneratedStatus(routeControl.getID());

		// init response
		RouteDocumentGeneratorGetStatusResponseDTO response = new RouteDocumentGeneratorGetStatusResponseDTO();
		response.setErrorCode("OK");

		// init the statuses
		response.setPutUpDocStatus(routeControlStatusDTO.getPackingStatus());
		// The invoice status is derived from two fields, while the put-up and PDA statuses are
		// copied as they are.
		response.setInvoiceGenerationStatus(computeInvoiceGenerationStatus(routeControlStatusDTO.getInvoicesGenerated(), routeControlStatusDTO.getTaxStatus()));
		response.setPdaStatus(routeControlStatusDTO.getPocketPcStatus());

		return response;
	}

	/**
	 * Maps the invoices generated status of the route control to the invoice generation status of the response
	 * 
	 * @param invoicesGenerated
	 * @param taxStatus
	 * @return
	 */
	private static int computeInvoiceGenerationStatus(int invoicesGenerated, int taxStatus) {
		int invoiceGenerationStatus = 0;

		// 1 maps to 1, 2 and 4 map to 2, and 3 is refined by the tax status. Any other value,
		// including 0, leaves 0.
		switch (invoicesGenerated) {
		case 1:
			invoiceGenerationStatus = 1;
			break;
		case 2:
		case 4:
			invoiceGenerationStatus = 2;
			break;
		case 3:
			invoiceGenerationStatus = computeInvoiceGenerationStatusByTaxStatus(taxStatus);
			break;

		default:
			break;
		}

		return invoiceGenerationStatus;
	}

	/**
	 * Maps the tax status of a route control in processing to the invoice generation status of the response
	 * 
	 * @param taxStatus
	 * @return
	 */
	private static int computeInvoiceGenerationStatusByTaxStatus(int taxStatus) {
		// Tax status 0 gives 3, 1 gives 4, 2 gives 5 and 3 gives 10; unknown values give 0.
		switch (taxStatus) {
		case 0:
			return 3;

		case 1:
			return 4;

		case 2:
			return 5;

		case 3:
			return 10;

		default:
			return 0;
		}
	}
}
