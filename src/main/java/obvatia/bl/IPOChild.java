package obvatia.bl;

/**
 * A child object saved together with its parent. The flag tells what the save does with it:
 * 'I' insert, 'U' update, 'D' delete, anything else leaves the row as it is.
 */
public interface IPOChild {
	/**
	 * Compared as exact chars, so 'i' leaves the row as it is.
	 */
	char getDbFlag();
}
