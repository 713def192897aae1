/*
 * Adds no fields to the shared REST configuration request it extends.
 */
package obvatia.dto.msl.request;

import obvatia.dto.rest.RestConfigurationRequestDTO;

public class MSLConfigurationRequestDTO extends RestConfigurationRequestDTO {
}
