package obvatia.bl.scan;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Why a unique bundle was rejected; the error code on a bundle sticker is the name of the value.
 */
public enum UniqueBundleReasonCode {
	REPAIR,
	REWASH,
	RAG;

	/**
	 * The reason for the error code (case ignored), or null when the code names none.
	 */
	public static UniqueBundleReasonCode getUniqueBundleReasonCodeValueByErrorCode(String errorCode) {
		if (errorCode == null) {
			return null;
		}
		for (UniqueBundleReasonCode reasonCode : values()) {
			// Trims and ignores case, so " rewash " gives REWASH. An empty or blank code matches
			// no name and gives null.
			if (reasonCode.name().equalsIgnoreCase(errorCode.trim())) {
				return reasonCode;
			}
		}
		return null;
	}

	public static String getMessageForInvalidValue(String errorCode) {
		// The list comes from values(), so a new constant appears in the message without a change
		// here.
		return "Invalid bundle sticker error code: " + errorCode + ". Valid values: "
				+ Arrays.stream(values()).map(Enum::name).collect(Collectors.joining(", "));
	}
}
