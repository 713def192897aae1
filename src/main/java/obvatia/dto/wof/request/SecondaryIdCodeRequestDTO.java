package obvatia.dto.wof.request;

/**
 * A secondary ID code (a chip, a second label) to check before it is given to a garment.
 */
public class SecondaryIdCodeRequestDTO extends WOFBasicRequestDTO {

	/**
	 * Only the code is sent. The work order is the one the workstation is issuing.
	 */
	private String secondaryIdCode;

	public String getSecondaryIdCode() {
		return secondaryIdCode;
	}

	public void setSecondaryIdCode(String secondaryIdCode) {
		this.secondaryIdCode = secondaryIdCode;
	}
}
