/*
 * Pairs a plant with a turnover group and the commission percentage for that pair, with plain
 * accessors.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * A turnover group as set up for a plant (table PLANTTURNOVERGROUP): the commission percentage
 * booked on it.
 */
public class PlantTurnoverGroup extends PersistentObject {

	private Plant plant;
	private TurnoverGroup turnoverGroup;
	/**
	 * Stored as given with no range check, and 0.0 until set; whether it is a fraction or a whole
	 * percentage is not fixed here.
	 */
	private double commissionPercentage;

	public PlantTurnoverGroup() {
		super();
	}

	public PlantTurnoverGroup(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public void setTurnoverGroup(TurnoverGroup turnoverGroup) {
		this.turnoverGroup = turnoverGroup;
	}

	public double getCommissionPercentage() {
		return commissionPercentage;
	}

	public void setCommissionPercentage(double commissionPercentage) {
		this.commissionPercentage = commissionPercentage;
	}
}
