/*
 * Has the same shape as the REST login response, adding no fields.
 */
package obvatia.dto.msl.reponse;

import obvatia.dto.rest.RestLoginResponseDTO;

public class MSLConfigurationResponseDTO extends RestLoginResponseDTO {
}
