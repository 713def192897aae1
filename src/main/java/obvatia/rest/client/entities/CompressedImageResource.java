/*
 * Carries a compressed image for the business type CompressedImage through the PersistentResource
 * base: the content string plus image and purpose IDs. Fields stay null or 0 until set.
 */
package obvatia.rest.client.entities;

import obvatia.bl.garment.CompressedImage;

public class CompressedImageResource extends PersistentResource<CompressedImage>{

	/**
	 * Image content travels as a String here; its encoding is decided by the code that sets it.
	 */
	private String content;
	private long   imageID;
	private long   imagePurposeID;

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getImageID() {
        return this.imageID;
    }

    public void setImageID(long imageID) {
        this.imageID = imageID;
    }

    public long getImagePurposeID() {
        return this.imagePurposeID;
    }

    public void setImagePurposeID(long imagePurposeID) {
        this.imagePurposeID = imagePurposeID;
    }

}
