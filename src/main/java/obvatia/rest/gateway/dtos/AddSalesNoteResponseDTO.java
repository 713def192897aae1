/*
 * Gateway response for adding a sales note, extended with the sales note number and a work order
 * ID.
 */
package obvatia.rest.gateway.dtos;

public class AddSalesNoteResponseDTO extends GatewayResponseDTO {
    
    /**
     * Both numbers are boxed Longs that start as null and stay null unless a setter is called.
     */
    private Long salesNoteNumber;
    private Long workOrderID;


    public AddSalesNoteResponseDTO() {}

    public Long getSalesNoteNumber() {
        return this.salesNoteNumber;
    }

    public void setSalesNoteNumber(Long salesNoteNumber) {
        this.salesNoteNumber = salesNoteNumber;
    }

    public Long getWorkOrderID() {
        return this.workOrderID;
    }

    public void setWorkOrderID(Long workOrderID) {
        this.workOrderID = workOrderID;
    }
    
}
