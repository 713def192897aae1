package obvatia.rest.client.dtos;

import java.io.Serializable;

/**
 * Serializable menu entry with an id, a description, a default-menu flag and a sequence number.
 */
public class MenuDTO implements Serializable {
	private long id;
	private String description;
	private boolean defaultMenu;
	/**
	 * A plain int that defaults to 0; uniqueness and order across menus are not checked here.
	 */
	private int menuSequence;

	/**
	 * The id has two writers, seId and setId, and both assign the same field.
	 */
	public long getId() {
		return id;
	}

	/**
	 * Kept under the name seId for existing callers; setId below is the bean setter for id.
	 */
	public void seId(long id) {
		this.id = id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDefaultMenu() {
		return defaultMenu;
	}

	public void setDefaultMenu(boolean defaultMenu) {
		this.defaultMenu = defaultMenu;
	}

	public int getMenuSequence() {
		return menuSequence;
	}

	public void setMenuSequence(int menuSequence) {
		this.menuSequence = menuSequence;
	}
}
