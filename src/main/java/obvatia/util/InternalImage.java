/*
 * Holds an image's bytes and a separate size value as a plain mutable bean; the two are set
 * independently, and nothing here ties the size to the array's length.
 */
package obvatia.util;

/**
 * An image kept as its bytes, e.g. a scanned signature.
 */
public class InternalImage {

    private int internalImageSize;
    private byte[] internalImageData;

    public int getInternalImageSize() {
        return internalImageSize;
    }

    public void setInternalImageSize(int internalImageSize) {
        this.internalImageSize = internalImageSize;
    }

    public byte[] getInternalImageData() {
        return internalImageData;
    }

    public void setInternalImageData(byte[] internalImageData) {
        this.internalImageData = internalImageData;
    }
}
