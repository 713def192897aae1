/*
 * Adds no fields, so it is RestConfigurationRequestDTO under this package.
 */
package obvatia.dto.rere.request;

import obvatia.dto.rest.RestConfigurationRequestDTO;

public class REREConfigurationRequestDTO extends RestConfigurationRequestDTO {
}
