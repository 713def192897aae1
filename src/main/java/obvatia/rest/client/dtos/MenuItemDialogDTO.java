package obvatia.rest.client.dtos;

import java.io.Serializable;

/**
 * Serializable entry for one dialog on a menu: its own id, a dialog code and description, the menu
 * item and menu IDs it belongs to, a read-only flag and a sequence number.
 */
public class MenuItemDialogDTO implements Serializable {
	private long id;

	private String dialogCode;

	private String dialogDescription;
	
	/**
	 * The menuItemID and menuID fields are separate longs; nothing here checks that they agree
	 * with the menu group that holds this dialog.
	 */
	private long menuItemID;

	/**
	 * A primitive boolean, so an unset flag reads as false.
	 */
	private boolean readOnly;

	private int menuItemSequence;

	private long menuID;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDialogCode() {
		return dialogCode;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public String getDialogDescription() {
		return dialogDescription;
	}

	public void setDialogDescription(String dialogDescription) {
		this.dialogDescription = dialogDescription;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public int getMenuItemSequence() {
		return menuItemSequence;
	}

	public void setMenuItemSequence(int menuItemSequence) {
		this.menuItemSequence = menuItemSequence;
	}

	public long getMenuItemID() {
		return menuItemID;
	}

	public void setMenuItemID(long menuItemID) {
		this.menuItemID = menuItemID;
	}

	public long getMenuID() {
		return menuID;
	}

	public void setMenuID(long menuID) {
		this.menuID = menuID;
	}
}
