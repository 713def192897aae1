/*
 * Adds nothing to the inherited configuration request; it only gives it a type in this package.
 */
package obvatia.dto.pal.request;

import obvatia.dto.rest.RestConfigurationRequestDTO;

public class PALConfigurationRequestDTO extends RestConfigurationRequestDTO {
}
