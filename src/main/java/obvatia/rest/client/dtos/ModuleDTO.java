package obvatia.rest.client.dtos;

/**
 * A licensed module of a plant: its code as name, its expiry date as epoch milliseconds and its
 * licensed value.
 */
public class ModuleDTO {
	private String name;
	/**
	 * Epoch milliseconds; 0 when never set, as a long defaults to 0.
	 */
	private long expireDate;
	private String value;

	public String getName() {
		return name;
	}

	public long getExpireDate() {
		return expireDate;
	}

	public String getValue() {
		return value;
	}

	public static class Builder {
		private final ModuleDTO module = new ModuleDTO();

		public Builder withName(String name) {
			module.name = name;
			return this;
		}

		public Builder withExpireDate(long expireDate) {
			module.expireDate = expireDate;
			return this;
		}

		public Builder withValue(String value) {
			module.value = value;
			return this;
		}

		public ModuleDTO build() {
			// Returns the same instance each time; a later with-call changes a DTO already built.
			return module;
		}
	}
}
