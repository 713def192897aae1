package obvatia.rest.gateway.controllers;

/**
 * 
 * IRestServicePaths
 * 
 *	Centralize API paths
 */
public class IRestServicePaths {
	
	// START GATEWAY SERVICES
	
	public static final String AUTOMATED_ROUTE_DOCUMENT_GENERATOR_PATH = "/gateway/automatedRouteDocuments";

	
	
	// END GATEWAY SERVICES

	private IRestServicePaths() { }
	

}
