package obvatia.bl.webservices.rest.inwatec;

import obvatia.dto.inwatec.DTOPackingNoteInwatecRequest;
import obvatia.dto.inwatec.DTOPriorityListRequest;
import obvatia.dto.inwatec.DTOPriorityListResponse;
import obvatia.exceptions.ServerArchipelException;

/**
 * The Inwatec packing line interface: the packing priority list of a packing department and the
 * packing status of packing notes.
 */
public interface IInwatecInterfaceMgr {

	DTOPriorityListResponse getPackingPriorityList(DTOPriorityListRequest request) throws ServerArchipelException;

	/**
	 * Returns the answer text for the packing line rather than a status code.
	 */
	String processPackingStatus(DTOPackingNoteInwatecRequest dtoPackingResponse) throws ServerArchipelException;
}
