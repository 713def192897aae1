/*
 * Adds nothing to the inherited login request; it only gives it a type in this package.
 */
package obvatia.dto.pal.request;

import obvatia.dto.rest.RestLoginRequestDTO;

public class PALLoginRequestDTO extends RestLoginRequestDTO {
}
