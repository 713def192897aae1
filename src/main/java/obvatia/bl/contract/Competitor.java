/*
 * Holds a competitor's code and name on top of what PersistentObjectDesc carries. Both stay null
 * until set, and it can be built with or without an ID.
 */
package obvatia.bl.contract;

import obvatia.bl.PersistentObjectDesc;

/**
 * A competitor business is lost to or gained from.
 */
public class Competitor extends PersistentObjectDesc {

	private String code;
	private String name;

	public Competitor() {
	}

	public Competitor(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
