/*
 * Adds nothing to the inherited response; it only gives it a type in this package.
 */
package obvatia.dto.pal.response;

import obvatia.dto.rest.RestBasicResponseDTO;

public class PALBasicResponseDTO extends RestBasicResponseDTO {
}
