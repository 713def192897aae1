/*
 * Serves finishing methods to the REST gateway. Reads go to PDFinishingMethodRest, while add and
 * modify both turn the incoming FinishingMethodTypeDTO into a FinishingMethod and pass it to
 * processFM. processFM looks up the method's ID by code, checks the code length and whether the
 * method already exists, and applies defaults for the active flag and price factor. It then either
 * creates the new method or merges description, price factor and active flag into the stored one
 * before saving through PDFinishingMethod. Descriptions are handled only in the session's current
 * language.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.DescriptionObject;
import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.product.PDFinishingMethod;
import obvatia.dal.rest.PDFinishingMethodRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.FinishingMethodTypeDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestConflictException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class FinishingMethodRestService extends GenericService {

    private PDFinishingMethodRest pdFinishingMethodRest;

    private PDFinishingMethod pdFinishingMethod;
    

    //get finishingMethod/s
    public PaginableList<FinishingMethodTypeDTO> getFinishingMethods(PaginationRequestParamDTO paginationRequestParam) throws ServerArchipelException {
        // Passes null as the code, whereas getFinishingMethodByCode narrows the query to one code.
        return pdFinishingMethodRest.getFinishingMethods(paginationRequestParam, null);
    }

    public FinishingMethodTypeDTO getFinishingMethodByCode(String fmCode) throws ServerArchipelException {
        // Uses the same fixed page request as EmployeeRestService.getEmployeeFunction, narrowed to
        // fmCode. Returns the first result, or null when nothing comes back.
        PaginableList<FinishingMethodTypeDTO> fmList =  pdFinishingMethodRest.getFinishingMethods(new PaginationRequestParamDTO(0L, Timestamp.valueOf(LocalDateTime.parse("1970-01-01T01:00:00.000")),1), fmCode);
        if(fmList != null && fmList.getResourceList() != null && !fmList.getResourceList().isEmpty())
            return fmList.getResourceList().get(0);
        return null;
    }

    //add
    public GatewayResponseDTO addFinishingMethod(FinishingMethodTypeDTO request) throws RestWebServicesException, ServerArchipelException {
        GatewayResponseDTO response = new GatewayResponseDTO();
        // processFM throws on any failed check, so "OK" is set only after the create has run.
        processFM(getFMFromRequest(request), true);
        response.setErrorCode("OK");
        return response;
    }

    //modify
    public GatewayResponseDTO modifyFinishingMethod(FinishingMethodTypeDTO request) throws RestWebServicesException, ServerArchipelException {
        GatewayResponseDTO response = new GatewayResponseDTO();
        processFM(getFMFromRequest(request), false);
        response.setErrorCode("OK");
        return response;
    }


    private obvatia.bl.product.FinishingMethod getFMFromRequest(FinishingMethodTypeDTO fmType) throws RestWebServicesException {
        // A null or empty code is rejected first, because processFM looks the method up by this
        // code.
        if (fmType.getCode() == null || fmType.getCode().isEmpty()) {
            throw new RestBadRequestException("PRD241");
        }

        obvatia.bl.product.FinishingMethod fm = new obvatia.bl.product.FinishingMethod();

        // defActive records whether the request carried an active value at all, so processFM can
        // tell "not sent" apart from false.
        fm.setDefActive(fmType.getActive() != null );
        if (fm.isDefActive())
            fm.setActive(fmType.getActive()); //because they can be NullPointerException for unboxing

        fm.setCode(fmType.getCode());

        // The price factor is truncated to an int through intValue; without one it is left unset
        // here and processFM fills it in.
        if(fmType.getPriceFactor() != null)
            fm.setPriceFactor(fmType.getPriceFactor().intValue());

        if (fmType.getDescription() != null && !fmType.getDescription().isEmpty()) {
            // The description is stored for the session's current language only, with flag 'I'.
            DescriptionObject dob = new DescriptionObject('I', getSession().getCurrentLanguage(), fmType.getDescription());
            List<DescriptionObject> descr = new ArrayList<DescriptionObject>();
            descr.add(dob);
            fm.setAllDescriptions(descr);
        }

        return fm;
    }

    private void processFM(obvatia.bl.product.FinishingMethod fm, boolean addMode) throws RestWebServicesException, ServerArchipelException {
        String code = fm.getCode();

        // fmID stays -1 when the lookup fails. Any exception from getIDByCode counts as the code
        // not existing, which stops the call only in modify mode.
        long fmID = -1l;
        obvatia.bl.product.FinishingMethod finMethod = new obvatia.bl.product.FinishingMethod();

        try {
            fmID = HelperService.getIDByCode("FINISHINGMETHOD", "CODE", "FINISHINGMETHOD_ID", code);
            fm.setID(fmID);
            finMethod.setID(fmID);
        } catch (Exception ex) {
            // not existing fmID
            if (!addMode) {
                throw new RestPreconditionFailedException("PRD029");
            }
        }

        // The 6-character limit is checked after the lookup, so a modify with a long unknown code
        // fails with the precondition error rather than this one.
        if (code.length() > 6) {
            throw new RestBadRequestException("PRD242");
        }

        // In add mode a found ID means the code is already taken.
        if (addMode && fmID > 0) {
            throw new RestConflictException("PRD028");
        }

        if (!addMode) {
            // finMethod holds only the found ID until load fills it from storage, and the merge
            // below works on this loaded copy.
            pdFinishingMethod.load(finMethod);
        }

        if (addMode) {
            // A new method with no description in the current language gets its code as its
            // description.
            if (fm.getDescription(getSession().getCurrentLanguage())==null) {
                DescriptionObject dob = new DescriptionObject('I', getSession().getCurrentLanguage(), fm.getCode());
                List<DescriptionObject> descr = new ArrayList<DescriptionObject>();
                descr.add(dob);
                fm.setAllDescriptions(descr);
            }
        } else {
            // On modify, a stored description in the current language is updated in place and
            // flagged 'U'; otherwise the new one is appended to the loaded list.
            if (fm.getDescription(getSession().getCurrentLanguage())!=null) {
                if (finMethod.getDescription(getSession().getCurrentLanguage())!=null) {
                    finMethod.getDescription(getSession().getCurrentLanguage()).setDbFlag('U');
                    finMethod.getDescription(getSession().getCurrentLanguage()).setDescription(
                            fm.getDescription(getSession().getCurrentLanguage()).getDescription());
                } else {
                    finMethod.getAllDescriptions().add(fm.getDescription(getSession().getCurrentLanguage()));
                }
            }
        }

        // On add, a method sent without an active value becomes active. A price factor of 0 or
        // less becomes 1 on add and the stored value on modify; for example, a modify with no
        // price factor and a stored 5 keeps 5. The final value must lie between 1 and 99999.
        if (addMode & !fm.isDefActive())
            fm.setActive(true);
        if (addMode & fm.getPriceFactor() <= 0)
            fm.setPriceFactor(1);
        if (!addMode & fm.getPriceFactor() <= 0)
            fm.setPriceFactor(finMethod.getPriceFactor());

        if (fm.getPriceFactor() < 1 || fm.getPriceFactor() > 99999) {
            throw new RestPreconditionFailedException("PRD030");
        }

        // Add saves fm itself. Modify copies only the price factor and, when sent, the active flag
        // onto the loaded record, then stores that record with the description already merged
        // above.
        if (addMode) {
            //create
            pdFinishingMethod.create(fm);
        } else {
            //modify
            finMethod.setPriceFactor(fm.getPriceFactor());
            if (fm.isDefActive())
                finMethod.setActive(fm.isActive());
            pdFinishingMethod.store(finMethod);
        }
    }
}
