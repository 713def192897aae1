package obvatia.bl.garment;

/**
 * The kinds of garment dispenser files imported: Kannegiesser transaction files (each line with
 * its own event), Unimat issue files and Unimat check-in (return) files.
 */
public enum GarmentDispenserImportTypes {
	/**
	 * These numbers differ from the dispenser interface numbers: Unimat is interface 3 but import
	 * type 2.
	 */
	IMPORT_KR(1),
	IMPORT_UNIMAT(2),
	IMPORT_UNIMAT_CHECKIN(3);

	private final int type;

	GarmentDispenserImportTypes(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
