/*
 * Exposes POST endpoints under /uhfconcentrator that pass each request on to UHFConcentratorMgr.
 * Every handler follows the same pattern: build a default response, call the manager, and on any
 * exception log it and copy the exception message into the response's error code. As a result,
 * manager failures reach the client as a normal response body, not as an HTTP error. Handlers that
 * change data add doCommit = true to the transactional setting; the three read handlers rely on
 * the class-level annotation.
 */
package obvatia.rest.controllers.uhfconcentrator;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.bl.uhf.UHFConcentratorMgr;
import obvatia.dal.AbsTransactional;
import obvatia.dto.rest.RestBasicResponseDTO;
import obvatia.dto.uhf.LicenseCheckerUHFConcentratorDTO;
import obvatia.dto.uhfconcentrator.ConcentratorRequestDTO;
import obvatia.dto.uhfconcentrator.MultiReadScanBatchDTO;
import obvatia.dto.uhfconcentrator.MultiReadScanBatchResponseDTO;
import obvatia.dto.uhfconcentrator.ScannedItemsDTO;
import obvatia.dto.uhfconcentrator.TagFilterListDTO;
import obvatia.dto.uhfconcentrator.UhfBasicRequestDTO;
import obvatia.dto.uhfconcentrator.UhfConcentratorConfigurationResponseDTO;
import obvatia.dto.uhfconcentrator.UhfReaderConfigurationStatusDTO;
import obvatia.rest.controllers.GenericController;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@AbsTransactional
@RequestMapping("/uhfconcentrator")
public class UHFConcentratorController
    implements GenericController {
    private UHFConcentratorMgr uhfConcentratorMgr;

    protected final Logger logger = LogManager.getLogger();

    @PostMapping(value = "/getUhfConcentratorConfiguration")
    public UhfConcentratorConfigurationResponseDTO getUhfConcentratorConfiguration(@RequestBody ConcentratorRequestDTO req) {
        // This default object is returned only when the manager throws, because the assignment
        // below never runs then and the error code is set on this instance.
        UhfConcentratorConfigurationResponseDTO ret = new UhfConcentratorConfigurationResponseDTO();

        try {
            ret = this.uhfConcentratorMgr
                .getUhfConcentratorConfiguration(req);
        } catch (Exception e) {
            this.logger.error("",e);
            ret.setErrorCode(e.getMessage());
        }
        return ret;
    }


    @PostMapping(value = "/createMultiReadScanBatch")
    @AbsTransactional(doCommit = true)
    public MultiReadScanBatchResponseDTO createMultireadScanBatch(@RequestBody MultiReadScanBatchDTO resource) {
        // The response built with -1 is the one that carries the error code if the manager call
        // throws.
        MultiReadScanBatchResponseDTO ret = new MultiReadScanBatchResponseDTO(-1);

        // The conversion runs outside the try block, so an exception raised while converting is
        // not caught here and leaves the method instead of being turned into an error code.
        MultiReadScanBatch multiReadScanBatch = resource.convertToMultiReadScanBatch();

        try {
            ret = this.uhfConcentratorMgr.createMultiReadScanBatch(multiReadScanBatch);
        } catch (Exception e) {
            this.logger.error("",e);
            ret.setErrorCode(e.getMessage());
        }
        return ret;
    }

    @PostMapping(value = "/deleteMultiReadScanBatch")
    @AbsTransactional(doCommit = true)
    public RestBasicResponseDTO deleteMultireadScanBatch(@RequestBody MultiReadScanBatchDTO resource) {
        RestBasicResponseDTO ret = new RestBasicResponseDTO();
        try {
            // Only the id of the posted batch is used to delete it.
            this.uhfConcentratorMgr.deleteMultiReadScanBatch(resource.getId());
        } catch (Exception e) {
            this.logger.error("",e);
            ret.setErrorCode(e.getMessage());
        }
        return ret;
    }

    @PostMapping(value = "/registerScannedItems")
    @AbsTransactional(doCommit = true)
    public RestBasicResponseDTO registerScannedItems(@RequestBody ScannedItemsDTO items) {
        RestBasicResponseDTO ret = new RestBasicResponseDTO();
        try {
            this.uhfConcentratorMgr
                        .registerScannedItems(items);
        } catch (Exception e) {
            this.logger.error("",e);
            ret.setErrorCode(e.getMessage());
        }
        return ret;
    }

    @PostMapping(value = "/updateStatusForUnattendedUhfReaderConfiguration")
    @AbsTransactional(doCommit = true)
    public RestBasicResponseDTO updateStatusForUnattendedUhfReaderConfiguration(@RequestBody UhfReaderConfigurationStatusDTO resource) {
        RestBasicResponseDTO ret = new RestBasicResponseDTO();

        try {
            this.uhfConcentratorMgr
                .updateStatusForUnattendedUhfReaderConfigurationList(resource.getUhfReaderConfigurationList(), resource.getStatus());
        } catch (Exception e) {
            this.logger.error("",e);
            ret.setErrorCode(e.getMessage());
        }
        return ret;
    }

    @PostMapping(value = "/getUhfTagFilterList")
    public TagFilterListDTO getUhfTagFilterList(@RequestBody UhfBasicRequestDTO req) {
        // This placeholder is what the client receives, with the error code set, when reading the
        // filter list fails.
        TagFilterListDTO ret = new TagFilterListDTO(null);
        try {
            ret = this.uhfConcentratorMgr.getUhfTagFilterList();
        } catch (Exception e) {
            this.logger.error("",e);
            ret.setErrorCode(e.getMessage());
        }

        return ret;
    }

    @PostMapping(value = "/getConcentratorLicenseExceedingInfo")
    public LicenseCheckerUHFConcentratorDTO getConcentratorLicenseExceedingInfo(@RequestBody ConcentratorRequestDTO req) {
        LicenseCheckerUHFConcentratorDTO ret = new LicenseCheckerUHFConcentratorDTO();

        try {
            ret = this.uhfConcentratorMgr
                .getConcentratorLicenseExceedingInfo(req.getCode());
        } catch (Exception e) {
            this.logger.error("",e);
            ret.setErrorCode(e.getMessage());
        }

        return ret;
    }
}
