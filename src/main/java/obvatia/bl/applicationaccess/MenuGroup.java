package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

import java.util.List;

/**
 * A group of a menu (MENUGROUP) with its items, in sequence; for a user group, whether it is
 * visible (dbUserFlag: the state of its MENUGROUPSPERUSERGROUP row).
 */
public class MenuGroup extends PersistentObjectDesc {
	private Menu menu;
	/**
	 * Orders the group within its menu; duplicate numbers are not rejected here.
	 */
	private int sequenceNumber;
	private boolean visible;
	/**
	 * dbFlag holds this group's own row state, and dbUserFlag holds the state of its
	 * per-user-group row. The two are set separately.
	 */
	private char dbFlag;
	private char dbUserFlag;
	/**
	 * Stored as given; the setter does not sort the items by sequence number.
	 */
	private List<MenuItem> menuItems;

	public MenuGroup() {
	}

	public MenuGroup(long id) {
		super(id);
	}

	public Menu getMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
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

	public List<MenuItem> getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(List<MenuItem> menuItems) {
		this.menuItems = menuItems;
	}
}
