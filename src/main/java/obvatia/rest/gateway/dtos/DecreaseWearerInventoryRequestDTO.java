/*
 * Extends the increase-inventory request with one primitive long, dateInactive, which stays 0
 * until it is set.
 */
package obvatia.rest.gateway.dtos;

public class DecreaseWearerInventoryRequestDTO extends IncreaseWearerInventoryRequestDTO
{
	private long dateInactive;

	public long getDateInactive()
	{
		return dateInactive;
	}

	public void setDateInactive(long dateInactive)
	{
		this.dateInactive = dateInactive;
	}
}
