/*
 * Adds the owning template, a position and a one-character flag to the full characteristic
 * definition it inherits, so one object carries both the characteristic and its place in the
 * template.
 */
package obvatia.bl.garment;

import obvatia.bl.IPOChild;

/**
 * A characteristic as a line of a characteristics template; its ID is the ID of the characteristic.
 */
public class CharacteristicsTemplateLine extends Characteristic implements IPOChild {
	private CharacteristicsTemplate characteristicsTemplate;
	/**
	 * This is a short, unlike the int sequence of CharacteristicPredefValue, so positions stay
	 * within -32768 to 32767 and callers holding an int must cast it.
	 */
	private short sequenceNumber;
	private char dbFlag;

	public CharacteristicsTemplateLine() {
	}

	public CharacteristicsTemplateLine(long id) {
		super(id);
	}

	public CharacteristicsTemplate getCharacteristicsTemplate() {
		return characteristicsTemplate;
	}

	public void setCharacteristicsTemplate(CharacteristicsTemplate characteristicsTemplate) {
		this.characteristicsTemplate = characteristicsTemplate;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
