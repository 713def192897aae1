/*
 * Holds one web menu group's fields and the list of its dialogs, with no logic beyond getters and
 * setters.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

import java.util.List;

/**
 * A group of the web menu (WEBMENUGROUP), in sequence, with its dialogs.
 */
public class WebMenuGroup extends PersistentObjectDesc {
	private String factoryDescription;
	private String remark;
	/**
	 * The short range is -32768 to 32767; nothing here keeps sequence numbers unique or ordered
	 * among groups.
	 */
	private short sequenceNumber;
	private boolean active;
	/**
	 * The list is stored and returned by reference, so changes made through the getter's result
	 * change this group; it stays null until set.
	 */
	private List<WebMenuDialog> allMenuDialogs;

	public WebMenuGroup() {
	}

	public WebMenuGroup(long id) {
		super(id);
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public List<WebMenuDialog> getAllMenuDialogs() {
		return allMenuDialogs;
	}

	public void setAllMenuDialogs(List<WebMenuDialog> allMenuDialogs) {
		this.allMenuDialogs = allMenuDialogs;
	}
}
