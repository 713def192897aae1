package obvatia.dto.delivery;

import java.io.Serializable;

/**
 * What to load of a standard delivery line: the line (id) itself, and its additional rows.
 */
public class DTOStandardDeliveryLineLoadParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private boolean line;
	/**
	 * Field and accessor names form the property name loadAditional. Renaming either changes what
	 * serializers and callers match.
	 */
	private boolean loadAditional;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isLine() {
		return line;
	}

	public void setLine(boolean line) {
		this.line = line;
	}

	public boolean isLoadAditional() {
		return loadAditional;
	}

	public void setLoadAditional(boolean loadAditional) {
		this.loadAditional = loadAditional;
	}
}
