/*
 * Transfer object for a container type with plain accessors and no checks; getGenericClass yields
 * ContainerType from the direct type argument.
 */
package obvatia.rest.client.entities;

import obvatia.bl.delivery.ContainerType;

/**
 * Container type with its description in the session language and its weights.
 */
public class ContainerTypeResource extends PersistentResource<ContainerType> {

	private String code;
	/**
	 * False until set, so an unfilled resource reads as inactive.
	 */
	private boolean active;
	private String description;
	/**
	 * Both weights are doubles left at 0 until set; nothing here checks the default tara weight
	 * against the maximum.
	 */
	private double defaultTaraWeight;
	private double maxTheoreticalWeight;

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public double getDefaultTaraWeight() {
		return this.defaultTaraWeight;
	}

	public void setDefaultTaraWeight(double defaultTaraWeight) {
		this.defaultTaraWeight = defaultTaraWeight;
	}

	public double getMaxTheoreticalWeight() {
		return this.maxTheoreticalWeight;
	}

	public void setMaxTheoreticalWeight(double maxTheoreticalWeight) {
		this.maxTheoreticalWeight = maxTheoreticalWeight;
	}

}
