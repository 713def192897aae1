package obvatia.dto.wof.response;

import obvatia.dto.rest.RestBasicResponseDTO;

/**
 * Answer of the release of the work order at the workstation.
 */
public class WOFLogoutResponseDTO extends RestBasicResponseDTO {
}
