package obvatia.bl.customer;

import obvatia.bl.PersistentObject;

/**
 * The residual value scheme the contract lines of a market segment and product group take by
 * default; with useAsDefault the scheme given for the line is used instead.
 */
public class DefResidualValueScheme extends PersistentObject {

	private ResidualValueScheme residualValueScheme;
	/**
	 * False until set, so a new object keeps the scheme held here in force.
	 */
	private boolean useAsDefault;

	public DefResidualValueScheme() {
	}

	public DefResidualValueScheme(long id) {
		super(id);
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public void setResidualValueScheme(ResidualValueScheme residualValueScheme) {
		this.residualValueScheme = residualValueScheme;
	}

	public boolean isUseAsDefault() {
		return useAsDefault;
	}

	public void setUseAsDefault(boolean useAsDefault) {
		this.useAsDefault = useAsDefault;
	}
}
