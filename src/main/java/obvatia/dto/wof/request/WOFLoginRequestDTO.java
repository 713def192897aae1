/*
 * Login request of the work-order fulfilment app, with no fields of its own.
 */
package obvatia.dto.wof.request;

import obvatia.dto.rest.RestLoginRequestDTO;

public class WOFLoginRequestDTO extends RestLoginRequestDTO {
}
