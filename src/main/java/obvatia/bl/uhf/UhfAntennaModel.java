/*
 * An antenna model with a name and a gain held as a double. UhfAntennaConfiguration refers to one,
 * and its fields carry no checks.
 */
package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;

public class UhfAntennaModel extends PersistentObject {
	private String name;
	private double gain;

	public UhfAntennaModel() {
	}

	public UhfAntennaModel(long id) {
		super(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getGain() {
		return gain;
	}

	public void setGain(double gain) {
		this.gain = gain;
	}
}
