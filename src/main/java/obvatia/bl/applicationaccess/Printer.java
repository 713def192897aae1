/*
 * Persistent network printer identified by a name, with a description; holds data only.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A network printer known to the server, table PRINTER.
 */
public class Printer extends PersistentObject {

	/**
	 * Name and description are free strings; nothing here checks their uniqueness or format.
	 */
	private String name;
	private String description;

	public Printer() {
		super();
	}

	public Printer(long id) {
		super(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
