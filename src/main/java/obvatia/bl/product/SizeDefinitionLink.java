/*
 * Ties a code and a legacy size code to a SizeDefinition; the codes here are stored apart from the
 * definition's own, so the two can differ.
 */
package obvatia.bl.product;

import obvatia.bl.PersistentObjectDesc;

public class SizeDefinitionLink extends PersistentObjectDesc {

	private String code;
	private String legacySizeCode;
	private SizeDefinition sizeDefinition;

	/**
	 * The only constructor needs an id.
	 */
	public SizeDefinitionLink(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLegacySizeCode() {
		return legacySizeCode;
	}

	public void setLegacySizeCode(String legacySizeCode) {
		this.legacySizeCode = legacySizeCode;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
}
