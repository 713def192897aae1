/*
 * Bundles a customer number, an optional typeOfMerchandise and an activeOnly flag, which are set
 * together by the sole constructor and can be changed later through setters.
 */
package obvatia.rest.gateway.dtos;

public class ProductListPerCustomerRequestParamDTO  {

	private long customerNumber;
	/**
	 * Because this field is boxed, it may be null, whereas customerNumber, a primitive long,
	 * always holds a value.
	 */
	private Integer typeOfMerchandise;
	private boolean activeOnly;
	
	public ProductListPerCustomerRequestParamDTO(long customerNumber, Integer typeOfMerchandise,
			boolean activeOnly) {
		super();
		this.customerNumber = customerNumber;
		this.typeOfMerchandise = typeOfMerchandise;
		this.activeOnly = activeOnly;
	}

	public long getCustomerNumber() {
		return customerNumber;
	}

	public void setCustomerNumber(long customerNumber) {
		this.customerNumber = customerNumber;
	}

	public Integer getTypeOfMerchandise() {
		return typeOfMerchandise;
	}

	public void setTypeOfMerchandise(Integer typeOfMerchandise) {
		this.typeOfMerchandise = typeOfMerchandise;
	}

	public boolean isActiveOnly() {
		return activeOnly;
	}

	public void setActiveOnly(boolean activeOnly) {
		this.activeOnly = activeOnly;
	}
	
	
	
}
