/*
 * Request body holding a list of standard delivery line entries.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StandardDeliveryLineRequestDTO implements Serializable {

    /**
     * Marked transient, so Java serialization skips this list.
     */
    private transient List<StandardDeliveryLineTypeDTO> standardDeliveryLine;
}
