/*
 * Turns one web service request into one response. runWebService parses the data as a JSON array
 * and picks the IWebservicesMgr method with the request's function name and argument count.
 * Jackson converts each element to the matching parameter type, and the method is invoked on the
 * bean inside a nested session started from the given session. Every outcome is written to the
 * response: OK with the result as JSON, or NOK with a code and message. getWebServiceResponse
 * returns null until runWebService has run.
 */
package obvatia.bl.webservice;

import obvatia.bl.Main;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.bl.webservices.IWebservicesMgr;
import obvatia.exceptions.WebServicesException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Runs a web service request in a session: the function named by the request is called on the
 * WebservicesMgr (through IWebservicesMgr) with the arguments read from the request's JSON
 * array, and its result, or its error, becomes the response.
 */
public class ProcessRequestHelper {

	public static final String OK = "OK";
	public static final String NOK = "NOK";
	public static final String UNKNOWN_FUNCTION = "UNKNOWN_FUNCTION";
	public static final String INVALID_DATA = "INVALID_DATA";
	/**
	 * The error code used when the function throws anything but a WebServicesException, or when
	 * the call itself fails.
	 */
	public static final String GENERIC_ERROR = "-999";

	/** The function that runs requests is not one a request can call. */
	private static final String OWN_FUNCTION = "processWebServiceRequest";

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final Session session;
	private final WebServiceRequest webServiceRequest;
	private WebServiceResponse webServiceResponse;

	public ProcessRequestHelper(Session session, WebServiceRequest webServiceRequest) {
		this.session = session;
		this.webServiceRequest = webServiceRequest;
	}

	/**
	 * Calls the function; the response tells the result. Nothing is thrown: an error of the
	 * function is its response.
	 */
	public void runWebService() {
		webServiceResponse = new WebServiceResponse();
		webServiceResponse.setFunction(webServiceRequest.getFunction());
		webServiceResponse.setMessageID(webServiceRequest.getMessageID());
		JsonNode arguments;
		try {
			// Null or blank data counts as an empty argument array. Text that is not JSON ends as
			// INVALID_DATA with the parser's message.
			arguments = webServiceRequest.getData() == null || webServiceRequest.getData().isBlank() ? MAPPER.createArrayNode()
					: MAPPER.readTree(webServiceRequest.getData());
		} catch (Exception e) {
			fail(INVALID_DATA, e.getMessage());
			return;
		}
		// Valid JSON that is not an array, such as an object, is rejected too.
		if (!arguments.isArray()) {
			fail(INVALID_DATA, "The data is no JSON array of arguments.");
			return;
		}
		// Methods of the same name are told apart only by argument count. For example, "[1,\"x\"]"
		// looks for a method with two parameters.
		Method method = findFunction(webServiceRequest.getFunction(), arguments.size());
		if (method == null) {
			fail(UNKNOWN_FUNCTION, webServiceRequest.getFunction());
			return;
		}
		Object[] values = new Object[arguments.size()];
		Type[] types = method.getGenericParameterTypes();
		try {
			for (int i = 0; i < values.length; i++) {
				// Generic parameter types keep their type arguments, so a list parameter is
				// converted to its declared element type. convertValue throws
				// IllegalArgumentException when an element does not fit.
				values[i] = MAPPER.convertValue(arguments.get(i), MAPPER.getTypeFactory().constructType(types[i]));
			}
		} catch (IllegalArgumentException e) {
			fail(INVALID_DATA, e.getMessage());
			return;
		}
		// The nested session starts only after all checks have passed, and the finally ends it on
		// every path from here on.
		ServerSessionMgr.startNestedSession(session);
		try {
			Object result = method.invoke(Main.getBean(IWebservicesMgr.class), values);
			// A void method yields null, written as the JSON text null. If writing the result
			// fails, the generic catch reports GENERIC_ERROR.
			webServiceResponse.setData(MAPPER.writeValueAsString(result));
			webServiceResponse.setReturnCode(OK);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof WebServicesException) {
				fail(((WebServicesException) cause).getErrorCode(), cause.getMessage());
			} else {
				fail(GENERIC_ERROR, cause != null ? cause.getMessage() : e.getMessage());
			}
		} catch (Exception e) {
			fail(GENERIC_ERROR, e.getMessage());
		} finally {
			ServerSessionMgr.endNestedSession();
		}
	}

	public WebServiceResponse getWebServiceResponse() {
		return webServiceResponse;
	}

	private static Method findFunction(String function, int numberOfArguments) {
		// A null function finds nothing and so ends as UNKNOWN_FUNCTION.
		if (function == null || OWN_FUNCTION.equals(function)) {
			return null;
		}
		// getMethods lists the interface's public methods, inherited ones included, in no fixed
		// order, so the first match wins.
		for (Method method : IWebservicesMgr.class.getMethods()) {
			if (method.getName().equals(function) && method.getParameterCount() == numberOfArguments) {
				return method;
			}
		}
		return null;
	}

	/**
	 * Sets only the failure fields, so a response that fails before the invoke has no data.
	 */
	private void fail(String code, String message) {
		webServiceResponse.setReturnCode(NOK);
		webServiceResponse.setCode(code);
		webServiceResponse.setMessage(message);
	}
}
