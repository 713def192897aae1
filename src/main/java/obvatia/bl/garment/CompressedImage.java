package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

/**
 * An image compressed for one image purpose (COMPRESSEDIMAGE): the ID of the original image, the
 * purpose and the compressed bytes.
 */
public class CompressedImage extends PersistentObject {
	/**
	 * Plain IDs rather than references, 0 until set.
	 */
	private long imageID;
	private long imagePurposeID;
	private byte[] imageData;

	public CompressedImage() {
	}

	public CompressedImage(long id) {
		super(id);
	}

	public long getImageID() {
		return imageID;
	}

	public void setImageID(long imageID) {
		this.imageID = imageID;
	}

	public long getImagePurposeID() {
		return imagePurposeID;
	}

	public void setImagePurposeID(long imagePurposeID) {
		this.imagePurposeID = imagePurposeID;
	}

	public byte[] getImageData() {
		return imageData;
	}

	/**
	 * Named setImage while the getter is getImageData. The array is stored and returned without a
	 * copy.
	 */
	public void setImage(byte[] imageData) {
		this.imageData = imageData;
	}
}
