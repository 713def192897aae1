package obvatia.dto.mua.response;

/**
 * The password rules for a wearer: whether complexity is required and the minimum length.
 */
public class PasswordComplexityResponseDTO extends MUABasicResponseDTO {

	private boolean usePasswordComplexity;
	/**
	 * Unset, this reads 0 and usePasswordComplexity reads false, so an answer built without them
	 * demands nothing.
	 */
	private int minPasswordLength;

	public boolean isUsePasswordComplexity() {
		return usePasswordComplexity;
	}

	public void setUsePasswordComplexity(boolean usePasswordComplexity) {
		this.usePasswordComplexity = usePasswordComplexity;
	}

	public int getMinPasswordLength() {
		return minPasswordLength;
	}

	public void setMinPasswordLength(int minPasswordLength) {
		this.minPasswordLength = minPasswordLength;
	}
}
