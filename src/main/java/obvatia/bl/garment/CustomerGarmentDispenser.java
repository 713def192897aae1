package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;

/**
 * How the garment dispensers of a customer deliver their information to the plant that imports it:
 * the interface of the import (2 Kannegiesser, 3 Unimat, 4 Unimat check-in) and whether its files
 * are enhanced.
 */
public class CustomerGarmentDispenser extends PersistentObject {
	private Customer customer;
	private Plant plant;
	/**
	 * One of the interface codes listed above. GDImporter compares it with
	 * GarmentDispenserImportTypes to split each line: four fields for Kannegiesser, three for the
	 * Unimat types.
	 */
	private int interfaceI;
	private boolean enhanced;
	/**
	 * Customer and plant stay null until set. Nothing here checks them.
	 */
	private boolean active;

	public CustomerGarmentDispenser() {
	}

	public CustomerGarmentDispenser(long id) {
		super(id);
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getInterfaceI() {
		return interfaceI;
	}

	public void setInterfaceI(int interfaceI) {
		this.interfaceI = interfaceI;
	}

	public boolean isEnhanced() {
		return enhanced;
	}

	public void setEnhanced(boolean enhanced) {
		this.enhanced = enhanced;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
