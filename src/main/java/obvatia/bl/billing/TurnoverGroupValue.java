package obvatia.bl.billing;

/**
 * The turnover group found for a product line, whether the line is skipped and the texts that
 * describe the lookup.
 */
public class TurnoverGroupValue {

	private final TurnoverGroup turnoverGroup;
	private final boolean skip;
	private final String lineType;
	private final String message;

	/**
	 * Either text may be null, and null stays null.
	 */
	public TurnoverGroupValue(TurnoverGroup turnoverGroup, boolean skip, CharSequence lineType, CharSequence message) {
		this.turnoverGroup = turnoverGroup;
		this.skip = skip;
		// Converted to String once. Later changes to a StringBuilder passed in do not show here.
		this.lineType = lineType == null ? null : lineType.toString();
		this.message = message == null ? null : message.toString();
	}

	public TurnoverGroup getTurnoverGroup() {
		return turnoverGroup;
	}

	public boolean isSkip() {
		return skip;
	}

	public String getLineType() {
		return lineType;
	}

	public String getMessage() {
		return message;
	}
}
