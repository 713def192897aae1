package obvatia.bl.applicationaccess;

import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;

/**
 * An item of a menu group (MENUITEM): the dialog it opens, in sequence; for a user group, its
 * access right (dbUserFlag: the state of its MENUITEMSPERUSERGROUP row).
 */
public class MenuItem extends PersistentObject implements IPOChild {
	private MenuGroup menuGroup;
	private Dialogs dialog;
	/**
	 * Orders the item within its group; duplicate numbers are not rejected here.
	 */
	private int sequenceNumber;
	/**
	 * A plain int; this class gives its values no meaning and does not check them.
	 */
	private int accessRight;
	/**
	 * dbFlag holds this item's own row state, and dbUserFlag holds the state of its per-user-group
	 * row. The two are set separately.
	 */
	private char dbFlag;
	private char dbUserFlag;

	public MenuItem() {
	}

	public MenuItem(long id) {
		super(id);
	}

	public MenuGroup getMenuGroup() {
		return menuGroup;
	}

	public void setMenuGroup(MenuGroup menuGroup) {
		this.menuGroup = menuGroup;
	}

	public Dialogs getDialog() {
		return dialog;
	}

	public void setDialog(Dialogs dialog) {
		this.dialog = dialog;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public int getAccessRight() {
		return accessRight;
	}

	public void setAccessRight(int accessRight) {
		this.accessRight = accessRight;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	public char getDbUserFlag() {
		return dbUserFlag;
	}

	public void setDbUserFlag(char dbUserFlag) {
		this.dbUserFlag = dbUserFlag;
	}
}
