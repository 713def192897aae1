package obvatia.dto.wof.request;

import obvatia.dto.rest.RestBasicRequestDTO;

/**
 * A call of the work-order fulfilment app; the work order is the one its workstation is issuing.
 */
public class WOFBasicRequestDTO extends RestBasicRequestDTO {
}
