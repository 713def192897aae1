package obvatia.bl.webservice;

import obvatia.bl.PersistentObject;
import obvatia.rest.gateway.controllers.IRestServicePaths;

/**
 * A web service process (table WEBSERVICEPROCESS) that the web service log rows refer to.
 */
public class WebServiceProcess extends PersistentObject {

	/**
	 * The automated route document generators of the API gateway, each logged under its web
	 * service process.
	 */
	public enum AutomatedGeneratorsEnum {
		/**
		 * The Long must match the ID of a WEBSERVICEPROCESS row. The URL is the gateway's
		 * route-document generator path plus the suffix shown. Changing the number logs the
		 * generator under another process.
		 */
		PUTUP_DOCS(IRestServicePaths.AUTOMATED_ROUTE_DOCUMENT_GENERATOR_PATH + "/putupdocs", 1L),
		INVOICES(IRestServicePaths.AUTOMATED_ROUTE_DOCUMENT_GENERATOR_PATH + "/invoices", 2L),
		ROUTE_CONTROL_STATUS(IRestServicePaths.AUTOMATED_ROUTE_DOCUMENT_GENERATOR_PATH + "/status", 3L);

		private final String url;
		private final Long webServiceProcessId;

		AutomatedGeneratorsEnum(String url, Long webServiceProcessId) {
			this.url = url;
			this.webServiceProcessId = webServiceProcessId;
		}

		public String getUrl() {
			return url;
		}

		public Long getWebServiceProcessId() {
			return webServiceProcessId;
		}
	}

	private String description;
	private boolean active;

	public WebServiceProcess() {
	}

	public WebServiceProcess(long id) {
		super(id);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
