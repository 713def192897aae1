/*
 * Adds nothing to the inherited login response; it only gives it a type in this package.
 */
package obvatia.dto.pal.response;

import obvatia.dto.rest.RestLoginResponseDTO;

public class PALLoginResponseDTO extends RestLoginResponseDTO {
}
