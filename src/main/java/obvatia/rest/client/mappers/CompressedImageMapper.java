/*
 * Converts a compressed image between its business object and its REST resource, carrying the
 * image bytes as a Base64 string so they can travel as text, and copying the ID fields unchanged.
 */
package obvatia.rest.client.mappers;

import obvatia.bl.garment.CompressedImage;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.CompressedImageResource;

import java.util.Base64;

import org.springframework.stereotype.Service;

@Service
public class CompressedImageMapper implements GenericMapper<CompressedImageResource, CompressedImage> {
    @Override
    public void updateResourceFromPO(CompressedImageResource compressedImageResource, CompressedImage compressedImage) throws ServerArchipelException {
        // Base64 turns every 3 bytes into 4 characters, so a 300-byte image becomes a
        // 400-character string, and a null byte array throws instead of mapping to null.
        compressedImageResource.setContent(Base64.getEncoder().encodeToString(compressedImage.getImageData()));
        compressedImageResource.setImageID(compressedImage.getImageID());
        compressedImageResource.setImagePurposeID(compressedImage.getImagePurposeID());
        compressedImageResource.setSystemUserID(compressedImage.getSystemUserID());
        compressedImageResource.setTimestamp(compressedImage.getTimestamp());
    }

    @Override
    public void updatePOFromResource(CompressedImage compressedImage, CompressedImageResource compressedImageResource) throws ServerArchipelException {
        // Decoding throws IllegalArgumentException when the content is not valid Base64, and
        // throws NullPointerException when the content is null.
        compressedImage.setImage(Base64.getDecoder().decode(compressedImageResource.getContent()));
        compressedImage.setImageID(compressedImageResource.getImageID());
        compressedImage.setImagePurposeID(compressedImageResource.getImagePurposeID());
        compressedImage.setSystemUserID(compressedImageResource.getSystemUserID());
        compressedImage.setTimestamp(compressedImageResource.getTimestamp());
    }
}
