/*
 * Holds a size definition's code and description as a mutable bean typed to SizeDefinition. Both
 * setters store their arguments unchanged, and either field may be null.
 */
package obvatia.rest.client.entities;

import obvatia.bl.product.SizeDefinition;

/**
 * Size definition with its description in the session language.
 */
public class SizeDefinitionResource extends PersistentResource<SizeDefinition> {

	private String code;
	private String description;

	public String getCode() {
		return this.code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
