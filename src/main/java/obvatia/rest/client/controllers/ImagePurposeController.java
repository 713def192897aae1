/*
 * Turns on the in-use flag of the product-selection image purpose through a single committing POST
 * under /client/imagePurposes.
 */
package obvatia.rest.client.controllers;

import obvatia.bl.garment.ImagePurpose;
import obvatia.dal.AbsTransactional;
import obvatia.dal.garment.PDImagePurpose;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.controllers.GenericController;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/client/imagePurposes")
@AbsTransactional
public class ImagePurposeController implements GenericController {

    private PDImagePurpose pdImagePurpose;

    @PostMapping(value = "/enableProductSelection")
    @AbsTransactional(doCommit = true)
    public void enableProductSelectionImagePurposeIfNeeded() throws ServerArchipelException {
        // The ID comes from the PRODUCT_SELECTION conversion setting, so this endpoint never
        // touches any other image purpose.
        long productSelectionImagePurposeID = ImagePurpose.ConversionSettings.PRODUCT_SELECTION.getId();
        // Checking first makes the call repeatable: a second request finds the flag already set
        // and performs no update.
        if (!this.pdImagePurpose.isImagePurposeInUse(productSelectionImagePurposeID)) {
            this.pdImagePurpose.updateImagePurposeInUse(productSelectionImagePurposeID, true);
        }
    }
}
