/*
 * Identifies one unique garment item by business unit code and item ID code.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class UniqueItemGarmentDTO implements Serializable {

    private String businessUnitCode;
    private String uniqueItemIDCode;

}
