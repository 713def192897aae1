package obvatia.bl.session;

/**
 * How a session counts against the licensed users: TRANSPARENT sessions (devices, services) are not
 * counted, SINGLE_TASK and FULL_TASK sessions count as single-task or full-task users.
 */
public enum SessionType {
	/**
	 * Reordering the constants changes ordinal() and compareTo() for every one.
	 */
	TRANSPARENT,
	SINGLE_TASK,
	FULL_TASK
}
