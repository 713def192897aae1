package obvatia.dto.customer;

/**
 * A tax area the tax service proposes for an address.
 */
public class DTOTaxAreaResult {
	/**
	 * Null until set.
	 */
	private String taxAreaID;

	public String getTaxAreaID() {
		return taxAreaID;
	}

	public void setTaxAreaID(String taxAreaID) {
		this.taxAreaID = taxAreaID;
	}
}
