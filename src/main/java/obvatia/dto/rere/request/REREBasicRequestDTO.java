package obvatia.dto.rere.request;

import obvatia.dto.rest.RestBasicRequestDTO;

/**
 * A call of the repair registration app.
 */
public class REREBasicRequestDTO extends RestBasicRequestDTO {
}
