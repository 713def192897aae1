/*
 * Adds no fields, so it carries just what the basic REST response holds.
 */
package obvatia.dto.msl.reponse;

import obvatia.dto.rest.RestBasicResponseDTO;

public class MSLBasicResponseDTO extends RestBasicResponseDTO {
}
