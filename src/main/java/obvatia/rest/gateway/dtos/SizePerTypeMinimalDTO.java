/*
 * Holds just a size code and its description, with plain getters and setters and no checks.
 */
package obvatia.rest.gateway.dtos;

public class SizePerTypeMinimalDTO {

	private String sizeCode;
	private String sizeDescription;

	public String getSizeCode() {
		return sizeCode;
	}

	public void setSizeCode(String sizeCode) {
		this.sizeCode = sizeCode;
	}

	public String getSizeDescription() {
		return sizeDescription;
	}

	public void setSizeDescription(String sizeDescription) {
		this.sizeDescription = sizeDescription;
	}
}
