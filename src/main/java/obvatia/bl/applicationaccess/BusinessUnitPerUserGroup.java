package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.plant.BusinessUnit;

/**
 * A business unit as a member of a user group (BUSINESSUNITSPERUSERGROUP); the ID is the business unit's.
 */
public class BusinessUnitPerUserGroup extends BusinessUnit implements IPOChild {

	/**
	 * Blank until set; the teleservice import sets 'I' on a new child.
	 */
	private char dbFlag = ' ';

	public BusinessUnitPerUserGroup() {
		super();
	}

	public BusinessUnitPerUserGroup(long id) {
		super(id);
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}
}
