package obvatia.dto.uhfconcentrator;

import java.io.Serializable;

/**
 * What every UHF concentrator call sends: the code of the concentrator.
 */
public class UhfBasicRequestDTO implements Serializable {
	/**
	 * Subclasses declare their own ID; changing this one breaks old serialized forms.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The code of the concentrator, inherited by every concentrator request.
	 */
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
