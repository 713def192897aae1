/*
 * Copies a local print server's host name, web service port, protocol and code between the
 * LocalPrintServer business object and its resource; no system user ID or timestamp is carried.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.applicationaccess.LocalPrintServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.LocalPrintServerResource;

import org.springframework.stereotype.Service;

@Service
public class LocalPrintServerMapper implements GenericMapper<LocalPrintServerResource, LocalPrintServer> {

	@Override
	public void updateResourceFromPO(LocalPrintServerResource limbEntity, LocalPrintServer limbEntityObj)
			throws ServerArchipelException {
		// The business object's hostname and websrvPort appear on the resource as hostName and
		// portNumber.
		limbEntity.setHostName(limbEntityObj.getHostname());
		limbEntity.setPortNumber(limbEntityObj.getWebsrvPort());
		limbEntity.setProtocol(limbEntityObj.getProtocol());		
		limbEntity.setCode(limbEntityObj.getCode());
	}

	@Override
	public void updatePOFromResource(LocalPrintServer limbEntityObj, LocalPrintServerResource limbEntity)
			throws ServerArchipelException {
		limbEntityObj.setHostname(limbEntity.getHostName());
		limbEntityObj.setWebsrvPort(limbEntity.getPortNumber());
		limbEntityObj.setProtocol(limbEntity.getProtocol());
		limbEntityObj.setCode(limbEntity.getCode());
	}

}
