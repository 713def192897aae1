/*
 * Pairs a modification group code with a modification code as a plain serializable bean; neither
 * value is checked, so both may be null.
 */
package obvatia.rest.gateway.dtos;

import java.io.Serializable;

/**
 * The Modification DTO
 *
 */

public class ModificationDTO implements Serializable {
	
	private String modificationGroupCode;
	private String modificationCode;
	public String getModificationGroupCode() {
		return modificationGroupCode;
	}
	public void setModificationGroupCode(String modificationGroupCode) {
		this.modificationGroupCode = modificationGroupCode;
	}
	public String getModificationCode() {
		return modificationCode;
	}
	public void setModificationCode(String modificationCode) {
		this.modificationCode = modificationCode;
	}

}
