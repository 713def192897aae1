/*
 * One unique bundle placed in a container, with the user profile and timestamp of its creation.
 */
package obvatia.bl.delivery;

import java.sql.Timestamp;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.scan.UniqueBundle;

public class ContainerContentBundle extends PersistentObject {
	/**
	 * Points back to the Container, which also holds a list of these; setting one side does not
	 * update the other.
	 */
	private Container container;
	private UniqueBundle uniqueBundle;
	private SysUserProfile creationUser;
	/**
	 * A Timestamp, so unlike the Date fields of the other delivery classes it keeps the time of
	 * day.
	 */
	private Timestamp creationTimestamp;

	public ContainerContentBundle() {
	}

	public ContainerContentBundle(long id) {
		super(id);
	}

	public Container getContainer() {
		return container;
	}

	public void setContainer(Container container) {
		this.container = container;
	}

	public UniqueBundle getUniqueBundle() {
		return uniqueBundle;
	}

	public void setUniqueBundle(UniqueBundle uniqueBundle) {
		this.uniqueBundle = uniqueBundle;
	}

	public SysUserProfile getCreationUser() {
		return creationUser;
	}

	public void setCreationUser(SysUserProfile creationUser) {
		this.creationUser = creationUser;
	}

	public Timestamp getCreationTimestamp() {
		return creationTimestamp;
	}

	public void setCreationTimestamp(Timestamp creationTimestamp) {
		this.creationTimestamp = creationTimestamp;
	}
}
