package obvatia.bl.scan;

/**
 * A unique item of the pool: not issued to a wearer.
 */
public class UniqueItemPool extends UniqueItem {

	/**
	 * Leaves the ID to UniqueItem(), unlike UniqueItemNonPool, which starts at -1.
	 */
	public UniqueItemPool() {
	}

	public UniqueItemPool(long id) {
		super(id);
	}
}
