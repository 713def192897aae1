package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

import java.util.ArrayList;

/**
 * A menu of the desktop client (MENU); its groups come from MENUGROUP.
 */
public class Menu extends PersistentObject {
	/**
	 * The setter keeps the caller's list itself, so later changes to that list show here. Null
	 * until set.
	 */
	private ArrayList<MenuGroup> menuGroups;

	public Menu() {
	}

	public Menu(long id) {
		super(id);
	}

	public ArrayList<MenuGroup> getMenuGroups() {
		return menuGroups;
	}

	public void setMenuGroups(ArrayList<MenuGroup> menuGroups) {
		this.menuGroups = menuGroups;
	}
}
