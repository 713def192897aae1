/*
 * Links one plant to one purge table with a number of weeks to keep; the class only holds these
 * three values and does nothing with them itself.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * How many weeks a plant keeps the rows of a purge table (PURGEPLANTCONFIG).
 */
public class PurgePlantConfig extends PersistentObject {
	private Plant plant;
	private PurgeTable purgeTable;
	/**
	 * Starts at 0 and is taken as given, with no range check on zero or negative values.
	 */
	private int numberOfWeeksToKeep;

	public PurgePlantConfig() {
	}

	public PurgePlantConfig(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public PurgeTable getPurgeTable() {
		return purgeTable;
	}

	public void setPurgeTable(PurgeTable purgeTable) {
		this.purgeTable = purgeTable;
	}

	public int getNumberOfWeeksToKeep() {
		return numberOfWeeksToKeep;
	}

	public void setNumberOfWeeksToKeep(int numberOfWeeksToKeep) {
		this.numberOfWeeksToKeep = numberOfWeeksToKeep;
	}
}
