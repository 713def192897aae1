package obvatia.dal;

/**
 * How an {@link AbsTransactional} method relates to a transaction already running on the thread.
 */
public enum AbsPropagation {
	/** Joins the running transaction, or starts one when there is none. */
	REQUIRED,
	/** Suspends the running transaction and runs in a transaction of its own. */
	REQUIRES_NEW,
	/** Joins the running transaction; without one it runs without a transaction. */
	SUPPORTS
}
