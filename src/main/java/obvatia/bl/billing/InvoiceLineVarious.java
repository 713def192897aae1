package obvatia.bl.billing;

/**
 * An invoice line that is not for a product: special charges, emblems, postage, taxes ... with
 * the tax authority (1 state, 2 county, 3 city, 0 any) a tax line is for.
 */
public class InvoiceLineVarious extends InvoiceLine {

	private String description;
	/**
	 * 0 means any authority and is also the value before it is set, so an unset line reads as any.
	 */
	private int taxAuthorityType;
	/**
	 * False until set.
	 */
	private boolean vertexGeneratedLine;

	public InvoiceLineVarious() {
		super();
	}

	public InvoiceLineVarious(long id) {
		super(id);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getTaxAuthorityType() {
		return taxAuthorityType;
	}

	public void setTaxAuthorityType(int taxAuthorityType) {
		this.taxAuthorityType = taxAuthorityType;
	}

	public boolean isVertexGeneratedLine() {
		return vertexGeneratedLine;
	}

	public void setVertexGeneratedLine(boolean vertexGeneratedLine) {
		this.vertexGeneratedLine = vertexGeneratedLine;
	}
}
