/*
 * Holds a dispenser's code and description, the plant and customer it belongs to, its interface
 * number and an enhanced flag, with no logic beyond the accessors.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.plant.Plant;

/**
 * A garment dispenser at a customer: the interface it talks (2 Kannegiesser, 3 Unimat, 4 Unimat
 * check-in, 5 and 6 message broker).
 */
public class GarmentDispenser extends PersistentObject {
	private String code;
	private String description;
	private Plant plant;
	private Customer customer;
	/**
	 * A plain int, so a dispenser whose interface was never set reads 0, which is none of the
	 * interfaces listed above.
	 */
	private int interfaceI;
	private boolean enhanced;

	public GarmentDispenser() {
	}

	public GarmentDispenser(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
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
}
