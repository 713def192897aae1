package obvatia.rest.client.entities;

import obvatia.bl.plant.Plant;

/**
 * Plant; only its time zone is carried.
 */
public class PlantResource extends PersistentResource<Plant> {

	/**
	 * Zone identifier as plain text; it is not parsed or checked here.
	 */
	private String timezone;

	public String getTimezone() {
		return this.timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

}
