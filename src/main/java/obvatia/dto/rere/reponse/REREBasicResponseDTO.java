/*
 * Adds no fields, so it carries only the error code inherited from RestBasicResponseDTO.
 */
package obvatia.dto.rere.reponse;

import obvatia.dto.rest.RestBasicResponseDTO;

public class REREBasicResponseDTO extends RestBasicResponseDTO {
}
