package obvatia.bl.customer;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * A user of the web portal: the language they use and the plant that serves them.
 */
public class WEBUser extends PersistentObject {
	private Language language;
	private Plant plant;

	/**
	 * Leaves the language and the plant null until they are set.
	 */
	public WEBUser() {
	}

	public WEBUser(long id) {
		super(id);
	}

	public Language getLanguage() {
		return language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}
}
