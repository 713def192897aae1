/*
 * Holds the definition of a characteristic as plain state with getters and setters and no checks
 * of its own. That state covers a code, an active flag, datatype, length and decimals, whether a
 * value is mandatory or kept, optional numeric bounds and defaults, a dialog, a tooltip and its
 * predefined values. CharacteristicsTemplateLine extends it and so inherits every one of these
 * fields.
 */
package obvatia.bl.garment;

import java.util.List;

import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.applicationaccess.Dialogs;

public class Characteristic extends PersistentObjectDesc {
	private String code;
	private boolean active;
	/**
	 * Datatype, length and decimals are bare ints; nothing in this class limits their range or
	 * checks them against each other.
	 */
	private int datatype;
	private int length;
	private int decimals;
	private boolean mandatory;
	private boolean keepValue;
	/**
	 * The bounds and the numeric default are boxed Double so that null can stand for "not set";
	 * nothing here checks that minValue is below maxValue or that the default lies between them.
	 */
	private Double minValue;
	private Double maxValue;
	private Double defNumberValue;
	private String defStringValue;
	/**
	 * Unlike the numeric and string defaults, the date default is only a boolean flag; no date
	 * value is stored.
	 */
	private boolean defDateValue;
	private Dialogs dialog;
	private String tooltip;
	private boolean comingFromFlexFields;
	/**
	 * The getter returns this same list and the setter stores the caller's reference, so changes
	 * made through either side are shared; nothing here sets each CharacteristicPredefValue's back
	 * reference to this object.
	 */
	private List<CharacteristicPredefValue> characteristicsPredefValues;

	public Characteristic() {
	}

	public Characteristic(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public int getDatatype() {
		return datatype;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getDecimals() {
		return decimals;
	}

	public void setDecimals(int decimals) {
		this.decimals = decimals;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public boolean isKeepValue() {
		return keepValue;
	}

	public void setKeepValue(boolean keepValue) {
		this.keepValue = keepValue;
	}

	public Double getMinValue() {
		return minValue;
	}

	public void setMinValue(Double minValue) {
		this.minValue = minValue;
	}

	public Double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Double maxValue) {
		this.maxValue = maxValue;
	}

	public Double getDefNumberValue() {
		return defNumberValue;
	}

	public void setDefNumberValue(Double defNumberValue) {
		this.defNumberValue = defNumberValue;
	}

	public String getDefStringValue() {
		return defStringValue;
	}

	public void setDefStringValue(String defStringValue) {
		this.defStringValue = defStringValue;
	}

	public boolean isDefDateValue() {
		return defDateValue;
	}

	public void setDefDateValue(boolean defDateValue) {
		this.defDateValue = defDateValue;
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}

	public boolean isComingFromFlexFields() {
		return comingFromFlexFields;
	}

	public void setComingFromFlexFields(boolean comingFromFlexFields) {
		this.comingFromFlexFields = comingFromFlexFields;
	}

	public List<CharacteristicPredefValue> getCharacteristicsPredefValues() {
		return characteristicsPredefValues;
	}

	public void setCharacteristicsPredefValues(List<CharacteristicPredefValue> characteristicsPredefValues) {
		this.characteristicsPredefValues = characteristicsPredefValues;
	}
}
