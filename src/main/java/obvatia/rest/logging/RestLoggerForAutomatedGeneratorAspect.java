/*
 * Around-advice for methods marked RestLoggerForAutomatedGenerator. It captures the cached HTTP
 * body and validates the RouteDocumentGeneratorRequestDTO argument. When the logging property is
 * YES, it looks up the route control, writes a REQUEST row and stores that row's ID in the DTO
 * before calling the method. A second row follows in finally, carrying the response status and
 * body, or the mapped error code. One RestLoggerDTO is shared across these steps, and each setter
 * call overwrites only the fields it touches. Exceptions inside the wrapped work become an error
 * ResponseEntity instead of being rethrown.
 */
package obvatia.rest.logging;

import obvatia.bl.ServerMgr;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.webservice.WebServiceProcess;
import obvatia.bl.webservice.errors.ErrorMessages;
import obvatia.bl.webservices.rest.RestWebServiceLog;
import obvatia.dal.customer.PDWebServiceLog;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestResponseHelper;
import obvatia.rest.exception.RestUnexpectedException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.RestErrorResponse;
import obvatia.rest.gateway.dtos.RestLoggerDTO;
import obvatia.rest.gateway.dtos.RouteDocumentGeneratorRequestDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.service.AutomatedRouteDocumentGeneratorService;
import obvatia.util.ExceptionHandler;

import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Arrays;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Aspect
@Component
public class RestLoggerForAutomatedGeneratorAspect
{
	@Autowired
	private ServerMgr serverMgr;

	@Autowired
    private RestResponseHelper responseHelper;

	@Autowired
	AutomatedRouteDocumentGeneratorService automatedRouteDocumentGeneratorService;

	/**
	 * Persists the log rows; its create result becomes the webServiceLogID handed to the wrapped
	 * method.
	 */
	private PDWebServiceLog pdWebServiceLog;
	
	private static final String API_GATEWAY_REST = "API Gateway";
	private static final String TRANSACTIONTYPE_REQUEST = "REQUEST";
	private static final String TRANSACTIONTYPE_RESPONSE = "RESPONSE";

	
	@Around("@annotation(RestLoggerForAutomatedGenerator)")
	public Object logAroundAutomatedGenerator(ProceedingJoinPoint joinPoint) throws Throwable
	{
		// Read once so that the REQUEST row and the final row follow the same on/off decision.
		boolean logging = isLoggingEnabled();

		 // Needs a request bound to the current thread; this lookup sits outside the try, so a
		 // failure here propagates instead of becoming an error response.
		 ServletRequestAttributes attribs = (ServletRequestAttributes)
           RequestContextHolder.currentRequestAttributes();
		 HttpServletRequest servletRequest = attribs.getRequest();

		Object result = null;
		Object resultBody = null;
		
		// Starts as the reason phrase of 200 ("OK"), which the REQUEST row records.
		String errorCode = HttpStatus.OK.getReasonPhrase();
		RestLoggerDTO restLoggerDTO = new RestLoggerDTO();
		long webServiceLogID;

		try
		{
			restLoggerDTO.setServletRequest(servletRequest);

			// Prepares the REQUEST row; the body is null unless the request was wrapped as
			// CachedBodyHttpServletRequest.
			setFieldsOnRestLoggerDTO(getBodyFromRequest(servletRequest), errorCode, 
									   HttpStatus.OK.value(), 
									   TRANSACTIONTYPE_REQUEST, 
									   restLoggerDTO);

			RouteDocumentGeneratorRequestDTO requestBodyDTO = null;

			requestBodyDTO = getRouteDocumentGeneratorRequestDTOFromRequestBodyParam(joinPoint);
			// Validation runs before anything is logged, so a rejected request goes straight to
			// the catch and produces a single row (from finally) when logging is on.
			automatedRouteDocumentGeneratorService.validateRequestParams(requestBodyDTO);
						
			if (logging)
			{
				// The route control is looked up only on the logging path, and its ID becomes the
				// message ID on both rows.
				RouteControl routeControl = automatedRouteDocumentGeneratorService.getRouteControl(requestBodyDTO);
				
				AutomatedRouteDocumentGeneratorService.checkIfRouteControlExists(routeControl);
				
				restLoggerDTO.setMessageId(String.valueOf(routeControl.getID()));

				// First row; its ID is written into the same DTO instance found in the arguments,
				// so the wrapped method can read it.
				webServiceLogID = logRequestForAutomatedRouteDocumentGenerator(restLoggerDTO);
				
				if (requestBodyDTO != null)
					requestBodyDTO.setWebServiceLogID(webServiceLogID);
			}

			//send the changed requestBodyDTO(with the webserviceLogID in it) to the called method
			Object[] args = addNewParamToJoinPointArgs(joinPoint, requestBodyDTO);

			// Calls the method with the argument array in which the DTO slot was refreshed.
			result = joinPoint.proceed(args);


			// Only a ResponseEntity turns the shared DTO into a RESPONSE entry; otherwise it still
			// holds the REQUEST fields when finally logs.
			if (logging && result instanceof ResponseEntity<?>){
				resultBody = ((ResponseEntity<?>) result).getBody();
				if (resultBody instanceof GatewayResponseDTO){
					errorCode = ((GatewayResponseDTO) resultBody).getErrorCode();
				}
				else if (resultBody instanceof RestErrorResponse){
					errorCode = ((RestErrorResponse) resultBody).getErrorCode();
				}

				setFieldsOnRestLoggerDTO(resultBody, errorCode,
										 ((ResponseEntity<?>) result).getStatusCode().value(), 
										 TRANSACTIONTYPE_RESPONSE, restLoggerDTO);
			}

		}//end try
		catch (Exception ex){ 
		
			// Only code and status change here, so the error row keeps whatever body and
			// transaction type were last set, usually the REQUEST ones.
			if (logging){
				RestWebServicesException rex = getRestWebServiceException(ex);
				setFieldsOnRestLoggerDTO(rex.getErrorCode(),
										 rex.getHttpStatus().value(), 
										 restLoggerDTO);
			}

            ExceptionHandler.handleWithLogOnly(ex, "Error");

			// Returns the error response built from the original exception; the finally block
			// still runs before it is returned.
			return responseHelper.getRestErrorResponse(ex);
		}
		
		finally{
			if (logging){
				// Second row, stamped with a new timestamp; on paths where validation or the route
				// check failed it is the only row.
				logRequestForAutomatedRouteDocumentGenerator(restLoggerDTO);
			}
		}

		return result;
	};

	
	/**
	 * Reads the whole cached body into a string so the log can show it without consuming the
	 * stream the controller reads.
	 */
	private String getBodyFromRequest(HttpServletRequest servletRequest) throws IOException{

		return servletRequest instanceof CachedBodyHttpServletRequest ?
				IOUtils.toString(((CachedBodyHttpServletRequest)servletRequest).getInputStream()) :
				null;

	}

	private void setFieldsOnRestLoggerDTO(Object resultBody, String errorCode, int httpStatus, String transactionType, RestLoggerDTO restLoggerDTO)
	{
		restLoggerDTO.setResultBody(resultBody);
		restLoggerDTO.setTransactionType(transactionType);
		setFieldsOnRestLoggerDTO(errorCode, httpStatus, restLoggerDTO);
	}

	/**
	 * Narrow overload used by the error path so the body and transaction type set earlier survive.
	 */
	private void setFieldsOnRestLoggerDTO(String errorCode, int httpStatus, RestLoggerDTO restLoggerDTO)
	{
		restLoggerDTO.setErrorCode(errorCode);
		restLoggerDTO.setHttpStatus(httpStatus);
	}


	
	/**
	 * Same property and rules as RestLogger, but an IOException here disables logging silently.
	 */
	private boolean isLoggingEnabled(){
		String value = null;
		try{
			value = serverMgr.getRefreshedPropertiesFile().getProperty("TRANSACTIONDEBUGGATEWAYWEBSERVICELOG", "NO");
		}
		catch (IOException e){
			return false;
		}
		return "YES".equalsIgnoreCase(value);
	}

	
	/**
	 * Builds one RestWebServiceLog row from the shared DTO and the current request. The function
	 * is the URI cut to 40 characters, and the web user is the session profile name cut to 20. The
	 * message is the full URL, plus "?" and the query string when one exists, cut to 1000.
	 */
	private long logRequestForAutomatedRouteDocumentGenerator(RestLoggerDTO restLoggerDTO) throws ServerArchipelException{
		HttpServletRequest servletRequest = restLoggerDTO.getServletRequest();
		String function = servletRequest.getRequestURI();
		String fullUrl = servletRequest.getRequestURL().toString()
				+ (servletRequest.getQueryString() != null ? "?" + servletRequest.getQueryString() : "");
		RestWebServiceLog wsl = new RestWebServiceLog();
		wsl.setRequestTimestamp(new Timestamp(System.currentTimeMillis()));
		wsl.setFunction(truncate(function, 40));
		wsl.setWebUser(truncate(ServerSessionMgr.getCurrentSession().getSysUserProfile().getName(), 20));
		
		// The body is rendered through getValue, so objects lacking their own toString are dumped
		// field by field.
		wsl.setData(restLoggerDTO.getResultBody() != null? new StringBuilder(getValue(restLoggerDTO.getResultBody())) : null);
		wsl.setReturnCode(String.valueOf(restLoggerDTO.getHttpStatus()));
		wsl.setCode(restLoggerDTO.getErrorCode());
		wsl.setApplication(API_GATEWAY_REST);

		wsl.setMessageID(restLoggerDTO.getMessageId());

		// The process is left unset when no generator URL matches the URI.
		Long webServiceProcessID = getWebServiceProcessId(function);
		if (webServiceProcessID != null)
			wsl.setWebServiceProcess(new WebServiceProcess(webServiceProcessID.longValue()));
			
		wsl.setMessage(truncate(fullUrl, 1000));
		wsl.setTransactionType(restLoggerDTO.getTransactionType());
		
		return pdWebServiceLog.create(wsl);
	}

    /**
     * Returns the first RouteDocumentGeneratorRequestDTO encountered in the current joinPoint
     * @param joinPoint
     * @return body param for the api(ProceedingJoinPoint joinPoint)
     * @throws ServerArchipelException
     * @throws RestBadRequestException
     */
    public RouteDocumentGeneratorRequestDTO getRouteDocumentGeneratorRequestDTOFromRequestBodyParam(ProceedingJoinPoint joinPoint)
            throws ServerArchipelException, RestBadRequestException{
        // Returns the first argument of that type, or null when there is none.
        Object[] args = joinPoint.getArgs();

        for (Object arg : args){
            if (arg instanceof RouteDocumentGeneratorRequestDTO)  return (RouteDocumentGeneratorRequestDTO)arg;
        }

        return null;
    }


    /**
     * Replaces the first RouteDocumentGeneratorRequestDTO in the joinpoint arguments array
     * with the given one, which carries the webServiceLogID value.
     * @param joinPoint
     * @param newDTO
     * @return joinPoint.getArgs() with the new  RouteDocumentGeneratorRequestDTO param replacing the old
     * @throws ServerArchipelException
     * @throws RestBadRequestException
     */
    public Object[] addNewParamToJoinPointArgs(ProceedingJoinPoint joinPoint,
                                               RouteDocumentGeneratorRequestDTO newDTO)
            throws ServerArchipelException, RestBadRequestException{
        Object[] args = joinPoint.getArgs();

        // A null DTO leaves the arguments as they are.
        if (newDTO == null)  return args;

        // Only the first matching slot is replaced, mirroring the lookup in the method above.
        for (int i = 0; i < args.length; i++){
            if (args[i] instanceof RouteDocumentGeneratorRequestDTO){
                args[i] = newDTO;
                return args;
            }
        }

        return args;
    }

	private RestWebServicesException getRestWebServiceException(Exception ex){

		RestWebServicesException rex;
		// Exceptions that are not RestWebServicesException are mapped to a RestUnexpectedException
		// with code GE001. They are logged with the message registered for that code, so the error
		// row always gets a code and status.
		if (!(ex instanceof RestWebServicesException)){
			rex = new RestUnexpectedException("GE001");
			ExceptionHandlerServer.handleWithLogOnly(ex,
					ErrorMessages.getInstance().getMessage(rex.getErrorCode()));
		}
		else{
			rex = (RestWebServicesException)ex;
		}

		return rex;

	}
	
	/**
	 * Scans the AutomatedGeneratorsEnum constants in declaration order and takes the first whose
	 * URL is a substring of the URI, so a shorter URL listed earlier wins over a longer one that
	 * also matches.
	 */
	private static Long getWebServiceProcessId(String uri){

        WebServiceProcess.AutomatedGeneratorsEnum webServiceProcessIdEnum = Arrays.stream(WebServiceProcess.AutomatedGeneratorsEnum.values())
                .filter(d -> uri.contains(d.getUrl()))
                .findFirst().orElse(null);

		return webServiceProcessIdEnum != null? webServiceProcessIdEnum.getWebServiceProcessId() :
				null;

	}

	/**
	 * Null passes through, and strings within the limit are unchanged; truncate("abcdef", 4) gives
	 * "abcd".
	 */
	public static String truncate(String s, int maxLen){
		return s != null && s.length() > maxLen ? s.substring(0, maxLen) : s;
	}

	/**
	 * Helper method to deal with NULL objects and to resolve platform specific strings to clean values.
	 * @param result
	 * @return
	 */
	public static String getValue(Object result){
		String returnValue = null;
		// Detects the default Object.toString form "Class@hexHash": with hashCode 255 the suffix
		// checked is "@ff". A match switches to a reflection dump of the fields, while a null
		// input returns null.
		if (null != result){  
		   if (result.toString().endsWith("@" + Integer.toHexString(result.hashCode())))
		   {
		      returnValue = ReflectionToStringBuilder.toString(result);
		   }
		   else
			   returnValue = result.toString();
		}
		return returnValue;
	}

}
