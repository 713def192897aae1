package obvatia.bl.webservices.rest;

import obvatia.dal.applicationaccess.PDFormPrintConfiguration;
import obvatia.dto.printserver.DTOListFormPrintConfiguration;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

/**
 * Manager behind the local print server's REST interface (/printing).
 */
@Service
public class PrintingApiMgr extends RestApiMgr {

	private PDFormPrintConfiguration pdFormPrintConfiguration;

	/**
	 * The form print configurations (not previewed) of the workstations served by the local print
	 * server with the code; null when there are none.
	 */
	public DTOListFormPrintConfiguration getListFormPrintConfiguration(String localPrintServerCode) throws ServerArchipelException {
		DTOListFormPrintConfiguration list = pdFormPrintConfiguration.getListFormPrintConfiguration(localPrintServerCode);
		// An empty list is answered as null too, so the REST side has only one case for no
		// configurations to print.
		if (list == null || list.getListFormPrintConfiguration().isEmpty()) {
			return null;
		}
		return list;
	}
}
