/*
 * Request that names one wearer employment record by wearerNumber and sequenceNumber. Both are
 * primitive longs, so a value that is never set arrives as 0 rather than null.
 */
package obvatia.rest.gateway.dtos;

public class DeleteWearerEmploymentRequestDTO extends GatewayRequestDTO
{
    private long wearerNumber;
    private long sequenceNumber;

    public long getWearerNumber()
    {
        return wearerNumber;
    }

    public void setWearerNumber(long wearerNumber)
    {
        this.wearerNumber = wearerNumber;
    }

    public long getSequenceNumber()
    {
        return sequenceNumber;
    }

    public void setSequenceNumber(long sequenceNumber)
    {
        this.sequenceNumber = sequenceNumber;
    }
}
