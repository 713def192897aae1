package obvatia.bl.applicationaccess;

/**
 * A flex field value with its data type (1 number, 2 string, 3 date, 5 predefined value).
 */
public class FlexObject {

	private int datatype;
	/**
	 * Its runtime type is not tied to datatype here, so readers must check the type before
	 * casting.
	 */
	private Object value;

	public int getDatatype() {
		return datatype;
	}

	public void setDatatype(int datatype) {
		this.datatype = datatype;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
