/*
 * Plain bean for one content line of a pack. PackContentsTypeDTO extends it with the code of the
 * pack product itself, so these fields describe only the contained item.
 */
package obvatia.rest.gateway.dtos;

/**
 * A product, size and finishing method a pack holds, and how many of it.
 */
public class PackContentsDTO {

	private String contentsProductCode;
	private String contentsSizeCode;
	private String contentsFinMethodCode;
	/**
	 * Boxed Integer, so the count may be null. Nothing here stops zero or negative values.
	 */
	private Integer quantity;

	public String getContentsProductCode() {
		return contentsProductCode;
	}

	public void setContentsProductCode(String contentsProductCode) {
		this.contentsProductCode = contentsProductCode;
	}

	public String getContentsSizeCode() {
		return contentsSizeCode;
	}

	public void setContentsSizeCode(String contentsSizeCode) {
		this.contentsSizeCode = contentsSizeCode;
	}

	public String getContentsFinMethodCode() {
		return contentsFinMethodCode;
	}

	public void setContentsFinMethodCode(String contentsFinMethodCode) {
		this.contentsFinMethodCode = contentsFinMethodCode;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}
}
