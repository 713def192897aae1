/*
 * Exposes the two packing operations to the REST layer by handing each call to InwatecProcessing.
 * Reading the priority list runs under the class-level transactional setting. A status report runs
 * in a new transaction with commit enabled, and only the response message of its result is
 * returned.
 */
package obvatia.bl.webservices.rest.inwatec;

import obvatia.bl.webservices.rest.RestApiMgr;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dto.inwatec.DTOPackingNoteInwatecRequest;
import obvatia.dto.inwatec.DTOPriorityListRequest;
import obvatia.dto.inwatec.DTOPriorityListResponse;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;

@Service
@Scope(proxyMode=ScopedProxyMode.TARGET_CLASS)
@AbsTransactional
public class InwatecInterfaceMgr extends RestApiMgr implements IInwatecInterfaceMgr {
	
	private InwatecProcessing inwatecProcessing;
	
	public DTOPriorityListResponse getPackingPriorityList(DTOPriorityListRequest request) throws ServerArchipelException {
		return inwatecProcessing.getPackingPriorityList(request);
	}	
	
    /**
     * A separate committing transaction keeps the status update and any packing note processing
     * apart from the caller's transaction.
     */
    @AbsTransactional (doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public String processPackingStatus(DTOPackingNoteInwatecRequest dtoPackingResponse) throws ServerArchipelException {
  
		return inwatecProcessing.setPackingStatus(dtoPackingResponse).getResponseMessage();	
	}
	

}
