package obvatia.dto.pal.request;

import obvatia.dto.rest.RestBasicRequestDTO;

/**
 * A call of the pallet (clean mat sort) app; positions are those of the plant department of its workstation.
 */
public class PALBasicRequestDTO extends RestBasicRequestDTO {
}
