/*
 * Persistent activity with a code and an active flag. It can be built empty or with an ID, and
 * active is false until it is set.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObject;

public class Activity extends PersistentObject {

	private String code;
	private boolean active;

	public Activity() {
		super();
	}

	public Activity(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
