/*
 * Transfer object for a finishing method: code and description next to the ID and audit columns of
 * PersistentResource; getGenericClass yields FinishingMethod.
 */
package obvatia.rest.client.entities;

import obvatia.bl.product.FinishingMethod;

/**
 * Finishing method with its description in the session language.
 */
public class FinishingMethodResource extends PersistentResource<FinishingMethod> {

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
