package obvatia.bl.scan;

/**
 * The scan information of a unique item read in a multi-read scan, kept in UniqueItemScanInfoMultiReadCache
 * by the unique item's ID.
 */
public class UniqueItemScanInfoMultiRead {

	/**
	 * Fixed at construction, so the entry's key in the cache cannot change.
	 */
	private final long id;

	public UniqueItemScanInfoMultiRead(long id) {
		this.id = id;
	}

	public long getId() {
		return id;
	}
}
