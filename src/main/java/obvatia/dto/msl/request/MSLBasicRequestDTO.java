package obvatia.dto.msl.request;

import obvatia.dto.rest.RestBasicRequestDTO;

/**
 * A call of the mat shipment list app.
 */
public class MSLBasicRequestDTO extends RestBasicRequestDTO {
}
