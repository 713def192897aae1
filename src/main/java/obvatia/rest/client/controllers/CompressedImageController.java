/*
 * Loads one compressed image by ID and returns it as a resource.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.garment.CompressedImage;
import obvatia.dal.AbsTransactional;
import obvatia.dal.garment.PDCompressedImage;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.entities.CompressedImageResource;
import obvatia.rest.client.mappers.CompressedImageMapper;
import obvatia.rest.controllers.GenericController;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/client/compressedImages")
@AbsTransactional
public class CompressedImageController implements GenericController
{
    private PDCompressedImage pdCompressedImage;
    private CompressedImageMapper compressedImageMapper;

    @GetMapping("/{compressedImageID}")
    public CompressedImageResource getCompressedImage(@PathVariable long compressedImageID) throws ServerArchipelException
    {
        // The object starts with only its ID; load fills it in place, so it must run before the
        // mapping below.
        CompressedImage compressedImage = new CompressedImage(compressedImageID);

        pdCompressedImage.load(compressedImage);

        return compressedImageMapper.getResourceFromPO(compressedImage);
    }
}
