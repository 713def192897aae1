/*
 * Adds no fields, so it has the same shape as RestLoginRequestDTO.
 */
package obvatia.dto.rere.request;

import obvatia.dto.rest.RestLoginRequestDTO;

public class RERELoginRequestDTO extends RestLoginRequestDTO {
}
