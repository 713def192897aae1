/*
 * Gateway request naming a wearer and a new end date, both primitive longs that read as 0 when
 * never set.
 */
package obvatia.rest.gateway.dtos;

public class ChangeWearerEndDateDTO extends GatewayRequestDTO{
    
    private long wearerNumber;
    private long endDateChange;

    public long getWearerNumber() {
        return wearerNumber;
    }

    public void setWearerNumber(long wearerNumber) {
        this.wearerNumber = wearerNumber;
    }

    public long getEndDateChange() {
        return endDateChange;
    }

    /**
     * Writes the parameter into endDateChange even though the parameter has a different name.
     */
    public void setEndDateChange(long newEndDate) {
        endDateChange = newEndDate;
    }

    
}
