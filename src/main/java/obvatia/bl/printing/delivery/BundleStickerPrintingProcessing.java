/*
 * Builds the URL of a unique-bundle sticker from UniqueBundleSticker.rpt. The bundle is loaded
 * first and fails with INVALIDUNIQUEBUNDLEID if it is absent. Its data is then written as one
 * report parameter row, and the report receives only that row's run ID and the language code. When
 * the request carries an error code, the row describes an error sticker instead of a normal one.
 * The workstation cluster is set on the PrintingEngineManager singleton under its lock before
 * setReportURL is called.
 */
package obvatia.bl.printing.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.ReportParamCreator;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.printing.PrintingStatusCode;
import obvatia.bl.scan.UniqueBundle;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.customer.PDLanguage;
import obvatia.dal.scan.PDUniqueBundle;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.rest.printing.dtos.LPSBundleStickerDTO;
import obvatia.spring.IABSInjectable;
import obvatia.util.ABSStringUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class BundleStickerPrintingProcessing implements MethodObject, IABSInjectable {

    public static final String ERROR_STICKER_MESSAGE = "ERRORSTICKER";

    private PDUniqueBundle pdUniqueBundle;

    private PDLanguage pdLanguage;

    private PDWorkstation pdWorkstation;

    public String getPDFURLForBundleSticker(LPSBundleStickerDTO dto) throws ServerArchipelException  {
        // The bundle lookup runs before everything else, so an unknown ID fails before the
        // language or cluster is read.
        UniqueBundle uniqueBundle = getUniqueBundle(dto.getUniqueBundleId());
        List<ReportParam> parameters = getReportParameters(dto, uniqueBundle);
        return getReportURL(dto.getBuCode(), dto.getWsCode(), parameters);
    }

    private String getReportURL(String businessUnitCode, String workstationCode, List<ReportParam> parameters) throws ServerArchipelException {

        Language language = getLanguage(businessUnitCode);

        long reportRunID = getBean(ReportParamCreator.class).createReportParams(parameters);
        ReportEngineNew ren = new ReportEngineNew("UniqueBundleSticker.rpt");
        // Unlike the other reports, no business unit or object ID is passed directly. The report
        // depends on the stored parameter row behind this run ID.
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());

        Workstation workstation = getWorkstation(workstationCode);
        // The lock keeps the workstation, cluster and setReportURL steps together against other
        // code that locks the same singleton.
        synchronized (PrintingEngineManager.getInstance()) {
        PrintingEngineManager.getInstance().setWorkstationCode(workstation);
        PrintingEngineManager.getInstance().setWorkstationCluster(workstation.getReportServerCluster());

        try {
            PrintingEngineManager.getInstance().setReportURL(2, ren);
        } catch (Exception ex) {
            // The cause's message is kept in the FAILEDREPORTSRV text; the exception itself is not
            // attached.
            throw new ServerArchipelException(PrintingStatusCode.FAILEDREPORTSRV.name(), "Failed to get the url. Reason: " + ex.getMessage());
        }
        }

        return ren.getReportURL();

    }

    private List<ReportParam> getReportParameters(LPSBundleStickerDTO dto, UniqueBundle uniqueBundle) throws ServerArchipelException {
        ReportParam reportParam = new ReportParam();
        // A normal sticker stores the bundle's primary ID and the bundle's own business unit ID.
        if (ABSStringUtils.isEmpty(dto.getErrorCode())) {
            reportParam.setStringValue(uniqueBundle.getPrimaryID());
            reportParam.setNumberValue(uniqueBundle.getBusinessUnit().getID());
        } else {
            // An error sticker stores the ERRORSTICKER marker and takes the business unit from the
            // request code, not from the bundle. It also moves the primary ID into the third
            // string slot and puts the error code in the second slot.
            reportParam.setStringValue(ERROR_STICKER_MESSAGE);
            reportParam.setNumberValue(getIDByCode("BUSINESSUNIT", "CODE", "BUSINESSUNIT_ID", dto.getBuCode()));
            reportParam.setStringValue2(dto.getErrorCode());
            reportParam.setStringValue3(uniqueBundle.getPrimaryID());
        }
        List<ReportParam> parameters = new ArrayList<>();
        parameters.add(reportParam);
        return parameters;
    }

    private Workstation getWorkstation(String workstationCode) throws ServerArchipelException {
        Workstation workstation = new Workstation();
        workstation.setCode(workstationCode);
        try {
            workstation.setReportServerCluster(pdWorkstation.getSpecificReportServerCluster(workstation.getCode()));
        } catch (Exception ex) {
            throw new ServerArchipelException(PrintingStatusCode.FAILEDCLUSTER.name(), "Failed to get the report server cluster for workstation code: " + workstation.getCode());
        }
        return workstation;
    }

    private Language getLanguage(String businessUnitCode) throws ServerArchipelException {
        Language language = pdLanguage.getLanguageForBusinessUnitCode(businessUnitCode);
        if (language == null) {
            throw new ServerArchipelException(PrintingStatusCode.NOLANGUAGE.name(), "Failed to get the language for Business Unit code: " + businessUnitCode);
        }
        return language;
    }

    private UniqueBundle getUniqueBundle(long uniqueBundleID) throws ServerArchipelException {
        UniqueBundle ui = pdUniqueBundle.getUniqueBundleForPrintingBundleSticker(uniqueBundleID);
        // A null result from the lookup is turned into INVALIDUNIQUEBUNDLEID, so
        // getReportParameters never receives a null bundle.
        if (ui == null) {
            throw new ServerArchipelException(PrintingStatusCode.INVALIDUNIQUEBUNDLEID.name(), "Invalid Unique Bundle ID: " + uniqueBundleID);
        }
        return ui;
    }
}
