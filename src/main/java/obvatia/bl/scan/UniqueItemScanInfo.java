package obvatia.bl.scan;

/**
 * The unique item a scan reads: its ID and whether it is a pool item.
 */
public class UniqueItemScanInfo {
	private long id;
	/**
	 * A boolean here, while UniqueItem keeps poolItem as an int.
	 */
	private boolean poolItem;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isPoolItem() {
		return poolItem;
	}

	public void setPoolItem(boolean poolItem) {
		this.poolItem = poolItem;
	}
}
