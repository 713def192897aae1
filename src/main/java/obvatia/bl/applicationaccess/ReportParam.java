package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.sql.Date;

/**
 * One parameter row of a report run (table REPORTPARAM). All rows of one run share the ID,
 * which the report receives as its run ID.
 */
public class ReportParam extends PersistentObject {
	/**
	 * Every number defaults to 0, and every text and the date to null. A constructor that sets
	 * only some of them leaves the rest at these values.
	 */
	private long numberValue;
	private long number1Value;
	private long number2Value;
	private long number4Value;
	private long number5Value;
	private String stringValue;
	private String stringValue1;
	private String stringValue2;
	private String stringValue3;
	private Date dateValue1;

	public ReportParam() {
	}

	/**
	 * @param numberValue the main number the report selects on (a note number, a route control, ...)
	 */
	public ReportParam(long numberValue) {
		// Only the main number is set. Any further values must go through the setters.
		this.numberValue = numberValue;
	}

	/**
	 * @param numberValue the main number the report selects on
	 * @param number2Value a second number (e.g. the container of a delivery note)
	 * @param stringValue a text (e.g. a language code)
	 */
	public ReportParam(long numberValue, int number2Value, String stringValue) {
		this.numberValue = numberValue;
		// The parameter is an int widened to long, so a value beyond the int range has to go
		// through setNumber2Value instead.
		this.number2Value = number2Value;
		this.stringValue = stringValue;
	}

	public long getNumberValue() {
		return numberValue;
	}

	public void setNumberValue(long numberValue) {
		this.numberValue = numberValue;
	}

	public long getNumber1Value() {
		return number1Value;
	}

	public void setNumber1Value(long number1Value) {
		this.number1Value = number1Value;
	}

	public long getNumber2Value() {
		return number2Value;
	}

	public void setNumber2Value(long number2Value) {
		this.number2Value = number2Value;
	}

	public long getNumber4Value() {
		return number4Value;
	}

	public void setNumber4Value(long number4Value) {
		this.number4Value = number4Value;
	}

	public long getNumber5Value() {
		return number5Value;
	}

	public void setNumber5Value(long number5Value) {
		this.number5Value = number5Value;
	}

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public String getStringValue1() {
		return stringValue1;
	}

	public void setStringValue1(String stringValue1) {
		this.stringValue1 = stringValue1;
	}

	public String getStringValue2() {
		return stringValue2;
	}

	public void setStringValue2(String stringValue2) {
		this.stringValue2 = stringValue2;
	}

	public String getStringValue3() {
		return stringValue3;
	}

	public void setStringValue3(String stringValue3) {
		this.stringValue3 = stringValue3;
	}

	public Date getDateValue1() {
		return dateValue1;
	}

	public void setDateValue1(Date dateValue1) {
		this.dateValue1 = dateValue1;
	}
}
