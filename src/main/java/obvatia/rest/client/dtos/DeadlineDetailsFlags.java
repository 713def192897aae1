/*
 * Deadline states, each with a fixed int code: 0, 1 or 2.
 */
package obvatia.rest.client.dtos;

public enum DeadlineDetailsFlags {
	NO_FLAG(0),
	DEADLINE_TO_PASS_SOON(1),
	DEADLINE_PASSED(2);

	private int code;

	DeadlineDetailsFlags(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Linear search over values(); any code without a match, such as 3 or -1, returns null instead
	 * of throwing.
	 */
	public static DeadlineDetailsFlags getDeadlineFlagCode(int value) {
		for(DeadlineDetailsFlags deadlineFlag : values()) {
			if(deadlineFlag.getCode() == value) {
				return deadlineFlag;
			}
		}
		return null;
	}
}
