/*
 * Configuration request of the work-order fulfilment app; it adds nothing to its base.
 */
package obvatia.dto.wof.request;

import obvatia.dto.rest.RestConfigurationRequestDTO;

public class WOFConfigurationRequestDTO extends RestConfigurationRequestDTO {
}
