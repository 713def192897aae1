package obvatia.dto.rere.reponse;

import obvatia.dto.rest.RestLoginResponseDTO;

/**
 * Adds no fields; the login answer has exactly the shape of RestLoginResponseDTO.
 */
public class RERELoginResponseDTO extends RestLoginResponseDTO {
}
