/*
 * Around-advice that writes one database log entry per gateway controller call. It runs the
 * controller first and then, if the result is a ResponseEntity, pulls an error code from a
 * GatewayResponseDTO or RestErrorResponse body. It hands status, body, customer number and error
 * code to applicationAccessMgr.logRequest, but only while the TRANSACTIONDEBUGGATEWAYWEBSERVICELOG
 * property is YES.
 */
package obvatia.rest.logging;

import obvatia.bl.ServerMgr;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.rest.gateway.dtos.GatewayRequestDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.RestErrorResponse;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

/**
 * 
 *         Logs API gateway request/responses to the db.
 *
 */
@Aspect
@Component
public class RestLogger{

	private static final Logger logger = LogManager.getLogger();

	@Autowired
	private ServerMgr  serverMgr;
	
	private ApplicationAccessMgr applicationAccessMgr;


	/**
	 * Whole gateway controllers package
	 */
	@Pointcut("within(obvatia.rest.gateway.controllers..*)")
	public void gatewayController(){}

	/**
	 * Any call on an AutomatedRouteDocumentGeneratorController target is left out here.
	 */
	@Pointcut("target(obvatia.rest.gateway.controllers.AutomatedRouteDocumentGeneratorController)")
	public void gatewayAutomatedRouteDocumentGeneratorController(){}
	
	//excludes the @ExcludeFromRestDBLogging-annotated methods from logging
	@Pointcut("@annotation(obvatia.rest.logging.ExcludeFromRestDBLogging)")
	public void gatewayConfigMethod(){}
	


	/**
	 * Matches the whole gateway controllers package minus the two exclusions above, so a method is
	 * logged only if neither the target class nor the annotation excludes it.
	 */
	@Around("gatewayController() && !gatewayAutomatedRouteDocumentGeneratorController() && !gatewayConfigMethod()")
	public Object logAround(ProceedingJoinPoint joinPoint) throws Throwable{

		// The property is read before the controller runs, so a change made during the call
		// applies only from the next request.
		boolean logging = isLoggingEnabled();

		Object result = null;
		Object resultBody = null;
		String customerNumber = getCustomerNumber(joinPoint.getArgs());
		String errorCode = "";
		// An exception from the controller propagates straight out, so failed calls that throw
		// write no entry here.
		result = joinPoint.proceed();

		// Results that are not ResponseEntity are returned untouched and never logged; other body
		// types keep the empty error code.
		if (result instanceof ResponseEntity<?>){
			resultBody = ((ResponseEntity<?>) result).getBody();
			if (resultBody instanceof GatewayResponseDTO){
				errorCode = ((GatewayResponseDTO) resultBody).getErrorCode();
			}
			else if (resultBody instanceof RestErrorResponse){
				errorCode = ((RestErrorResponse) resultBody).getErrorCode();
			}

			if (logging){
				applicationAccessMgr.logRequest(((ResponseEntity<?>) result).getStatusCode().value(), resultBody, 
						customerNumber, errorCode);
			}
				
		}

		return result;
	}
	
	/**
	 * Customer number is taken only from a GatewayRequestDTO passed as the first argument; any
	 * other first argument yields null.
	 */
	private static String getCustomerNumber(Object[] args) {
		if (args != null && args.length > 0 && args[0] != null && args[0] instanceof GatewayRequestDTO) {
			long customerNumber = ((GatewayRequestDTO)args[0]).getCustomerNumber();
			// Non-positive numbers count as absent: 0 gives null, 1234 gives "1234".
			return customerNumber > 0 ? String.valueOf(customerNumber) : null;
		}
		return null;
	}

	

	/**
	 * Property lookup defaults to "NO" and compares case-insensitively, so "yes" enables logging
	 * and any other value disables it.
	 */
	private boolean isLoggingEnabled(){
		String value = null;
		try{
			value = serverMgr.getRefreshedPropertiesFile().getProperty("TRANSACTIONDEBUGGATEWAYWEBSERVICELOG", "NO");
		}
		catch (IOException e){
			// A failed read of the properties file is logged and treated as logging off, so the
			// request still proceeds.
			logger.error("", e);
			return false;
		}
		return "YES".equalsIgnoreCase(value);
	}

}
