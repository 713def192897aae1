/*
 * A flag holding a string code and a short type on top of PersistentObjectDesc; the type values
 * are not defined or checked here.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObjectDesc;

public class Flag extends PersistentObjectDesc {
	private String code;
	private short flagType;

	public Flag() {
	}

	public Flag(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public short getFlagType() {
		return flagType;
	}

	public void setFlagType(short flagType) {
		this.flagType = flagType;
	}
}
