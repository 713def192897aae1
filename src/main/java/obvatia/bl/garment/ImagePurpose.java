package obvatia.bl.garment;

/**
 * The purposes images are compressed for (IMAGEPURPOSE); a purpose is only served once it is in
 * use.
 */
public class ImagePurpose {

	/**
	 * The image purposes with their fixed IMAGEPURPOSE_ID.
	 */
	public enum ConversionSettings {
		/**
		 * Must equal the IMAGEPURPOSE_ID of its row; another value points to another purpose.
		 */
		PRODUCT_SELECTION(1);

		private final long id;

		ConversionSettings(long id) {
			this.id = id;
		}

		public long getId() {
			return id;
		}
	}
}
