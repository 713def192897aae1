/*
 * Configuration answer of the fulfilment app, shaped as a login response.
 */
package obvatia.dto.wof.response;

import obvatia.dto.rest.RestLoginResponseDTO;

public class WOFConfigurationResponseDTO extends RestLoginResponseDTO {
}
