/*
 * Request pairing a list of unique garment items with a single flag code.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UnFlagGarmentRequestDTO implements Serializable {

    private List<UniqueItemGarmentDTO> uniqueItems;
    private String flagCode;

}
