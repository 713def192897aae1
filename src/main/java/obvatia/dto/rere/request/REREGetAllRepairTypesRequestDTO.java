package obvatia.dto.rere.request;

/**
 * Asks for the active repair types of the usage (1 garments, 2 residential items; 0 all); repair types
 * without a usage serve all.
 */
public class REREGetAllRepairTypesRequestDTO extends REREBasicRequestDTO {

	/**
	 * usage is an int, so a value never set reads 0, which asks for all.
	 */
	private int usage;

	public int getUsage() {
		return usage;
	}

	public void setUsage(int usage) {
		this.usage = usage;
	}
}
