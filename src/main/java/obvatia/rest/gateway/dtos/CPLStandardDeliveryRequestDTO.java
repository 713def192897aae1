/*
 * Serializable request wrapper holding a list of standard-delivery entries, each a
 * CPLStandardDeliveryTypeDTO.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;
import java.util.List;

public class CPLStandardDeliveryRequestDTO implements Serializable {

    private List<CPLStandardDeliveryTypeDTO> standardDelivery;
    
    public CPLStandardDeliveryRequestDTO(){
    
    }

    public List<CPLStandardDeliveryTypeDTO> getStandardDelivery() {
        return standardDelivery;
    }

    /**
     * Stores the reference without copying it; the list stays null until this is called.
     */
    public void setStandardDelivery(List<CPLStandardDeliveryTypeDTO> standardDelivery) {
        this.standardDelivery = standardDelivery;
    }

    
    
}
