package obvatia.rest.client.dtos;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable menu group holding its own ID, sequence number and description, the owning menu's
 * ID, and the list of dialogs in the group.
 */
public class MenuGroupDTO implements Serializable {
	private long menuGroupID;

	/**
	 * Defaults to 0; nothing here orders the groups or the dialogs by sequence.
	 */
	private int menuGroupSequence;

	private String menuGroupDescription;

	private long menuID;

	/**
	 * Null until set; setDialogs stores the caller's list reference, so later changes to that list
	 * show up through getDialogs.
	 */
	private List<MenuItemDialogDTO> dialogs;

	public long getMenuGroupID() {
		return menuGroupID;
	}

	public void setMenuGroupID(long menuGroupID) {
		this.menuGroupID = menuGroupID;
	}

	public int getMenuGroupSequence() {
		return menuGroupSequence;
	}

	public void setMenuGroupSequence(int menuGroupSequence) {
		this.menuGroupSequence = menuGroupSequence;
	}

	public String getMenuGroupDescription() {
		return menuGroupDescription;
	}

	public void setMenuGroupDescription(String menuGroupDescription) {
		this.menuGroupDescription = menuGroupDescription;
	}

	public long getMenuID() {
		return menuID;
	}

	public void setMenuID(long menuID) {
		this.menuID = menuID;
	}

	public List<MenuItemDialogDTO> getDialogs() {
		return dialogs;
	}

	public void setDialogs(List<MenuItemDialogDTO> dialogs) {
		this.dialogs = dialogs;
	}
}
