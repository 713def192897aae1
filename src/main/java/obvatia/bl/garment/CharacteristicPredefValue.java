/*
 * One predefined value of a characteristic, with its back reference, an ordering number, a numeric
 * or string value and a flag marking it as the default; it only stores these, with no checks.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

public class CharacteristicPredefValue extends PersistentObject {
	private Characteristic characteristic;
	private int sequenceNumber;
	private Double numberValue;
	private String stringValue;
	/**
	 * Nothing here keeps at most one value per characteristic marked as default, or makes
	 * numberValue or stringValue match the characteristic's datatype.
	 */
	private boolean defaultValue;

	public CharacteristicPredefValue() {
	}

	public CharacteristicPredefValue(long id) {
		super(id);
	}

	public Characteristic getCharacteristic() {
		return characteristic;
	}

	public void setCharacteristic(Characteristic characteristic) {
		this.characteristic = characteristic;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public Double getNumberValue() {
		return numberValue;
	}

	public void setNumberValue(Double numberValue) {
		this.numberValue = numberValue;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public boolean isDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(boolean defaultValue) {
		this.defaultValue = defaultValue;
	}
}
