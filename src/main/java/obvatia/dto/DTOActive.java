package obvatia.dto;

import java.io.Serializable;

/**
 * An ID with a yes/no flag (for example a label print job and whether it printed well).
 */
public class DTOActive implements Serializable {
	private static final long serialVersionUID = 1L;

	private long id;
	/**
	 * False until setActive is called.
	 */
	private boolean active;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
}
