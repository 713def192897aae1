package obvatia.bl.customer;

/**
 * This class is DTO object used to store source product conversion and
 * product conversion which is the products should be replaced with.
 *
 */
public class DTOProductConversion {

	/**
	 * Plain holder with no validation; every field may be null until set.
	 */
	private Customer customer;
	/**
	 * The customer's product line that the conversion starts from.
	 */
	private ProductListPerCustomer sourcePlpc;
	/**
	 * The conversion to apply to the source line.
	 */
	private ProductConversion pcToConvert;
	/**
	 * Date the conversion is evaluated against.
	 */
	private java.sql.Date referenceDate;

	/**
	 * @return the Source product conversion
	 */
	public ProductListPerCustomer getSourcePlpc() {
		return sourcePlpc;
	}

	/**
	 * @param sourcePlpc the Source product conversion to set
	 */
	public void setSourcePlpc(ProductListPerCustomer sourcePlpc) {
		this.sourcePlpc = sourcePlpc;
	}

	/**
	 * @return the Product conversion to be replaced
	 */
	public ProductConversion getPcToConvert() {
		return pcToConvert;
	}

	/**
	 * @param pcToConvert the Product conversion to be replaced to set
	 */
	public void setPcToConvert(ProductConversion pcToConvert) {
		this.pcToConvert = pcToConvert;
	}

	/**
	 * @return the referenceDate
	 */
	public java.sql.Date getReferenceDate() {
		return referenceDate;
	}

	/**
	 * @param referenceDate the referenceDate to set
	 */
	public void setReferenceDate(java.sql.Date referenceDate) {
		this.referenceDate = referenceDate;
	}

	/**
	 * @return customer
	 */
	public Customer getCustomer() {
		return customer;
	}

	/**
	 * @param customer the customer to set
	 */
	public void setCustomer(Customer customer) {
		this.customer = customer;
	}
	
}
