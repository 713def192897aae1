package obvatia.dto;

import java.io.Serializable;

/**
 * Three numbers and a text, returned together (e.g. ordered, shipped and cancelled quantity of a
 * purchase order line).
 */
public class DTONumber2 implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Only the order is fixed here; what each number means depends on who fills it.
	 */
	private long number1;
	private long number2;
	private long number3;
	private String text;

	/**
	 * The arguments follow the getter order, and swapping two longs still compiles but mixes up
	 * the values.
	 */
	public DTONumber2(long number1, long number2, long number3, String text) {
		this.number1 = number1;
		this.number2 = number2;
		this.number3 = number3;
		this.text = text;
	}

	public long getNumber1() {
		return number1;
	}

	public long getNumber2() {
		return number2;
	}

	public long getNumber3() {
		return number3;
	}

	public String getText() {
		return text;
	}
}
