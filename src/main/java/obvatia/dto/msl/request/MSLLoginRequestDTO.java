/*
 * Adds no fields to the shared REST login request it extends.
 */
package obvatia.dto.msl.request;

import obvatia.dto.rest.RestLoginRequestDTO;

public class MSLLoginRequestDTO extends RestLoginRequestDTO {
}
