package obvatia.dto.wof.response;

/**
 * A garment coded and issued on a work order line; the check of a secondary ID code answers only
 * that code.
 */
public class UniqueItemIssueResponseDTO extends ProcessResponseDTO {

	/**
	 * Secondary code given to the garment. For a check of a secondary ID code, this field is the
	 * answer.
	 */
	private String secondaryIdCode;

	public String getSecondaryIdCode() {
		return secondaryIdCode;
	}

	public void setSecondaryIdCode(String secondaryIdCode) {
		this.secondaryIdCode = secondaryIdCode;
	}
}
