package obvatia.bl.product;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * A size of a size type; its ID is the ID of the size definition. Saved with the size type: 'D'
 * removes it from the type, any other flag adds it when the type does not hold it yet.
 */
public class SizeTypeSizeDefinition extends PersistentObject implements IPOChild {

	private String code;
	/**
	 * Blank by default, so a new entry counts as an add when the size type is saved. Only 'D'
	 * removes it.
	 */
	private char dbFlag = ' ';

	public SizeTypeSizeDefinition() {
	}

	public SizeTypeSizeDefinition(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
