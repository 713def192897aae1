/*
 * Standard delivery line payload that extends the line info fields with dates, quantities, renewal
 * flags and a nested list of delivery amounts.
 */
package obvatia.rest.gateway.dtos;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class StandardDeliveryLineTypeDTO extends StandardDeliveryLineInfoDTO {

    /**
     * Date fields in this class are Long values, not date types.
     */
    private Long dateInactive;
    private Long dateOfChange;
    private String location;
    private String remarkForPackingInstructions;
    private Integer fixedRentQuantity;
    private Integer qtyFreeOfCharge;
    private Integer freeQtyFrequency;
    private Boolean averageBasedStandard;
    private Boolean renewal;
    private Long renewalStartDate;
    private Long renewalEndDate;
    private List<StandardDeliveryAmountTypeDTO> standardDeliveryAmount;
}
