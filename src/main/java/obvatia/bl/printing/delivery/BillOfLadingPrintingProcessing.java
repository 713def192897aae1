/*
 * Builds the report URL for a bill of lading. The route control ID is first stored as a report
 * parameter row, and the run ID of that row is passed to the BillOfLading.rpt engine. The engine
 * also gets the route control ID, the business unit ID and the language code. The workstation's
 * report server cluster is then set on the shared PrintingEngineManager singleton, which produces
 * the URL. Every lookup failure is rethrown as a ServerArchipelException whose code is a
 * PrintingStatusCode name, so the caller can map it to a response.
 */
package obvatia.bl.printing.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.ReportParamCreator;
import obvatia.bl.applicationaccess.Workstation;
import obvatia.bl.customer.Language;
import obvatia.bl.printing.PrintingStatusCode;
import obvatia.dal.applicationaccess.PDWorkstation;
import obvatia.dal.customer.PDLanguage;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.rest.printing.dtos.LPSBillOfLadingDTO;
import obvatia.spring.IABSInjectable;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class BillOfLadingPrintingProcessing implements MethodObject, IABSInjectable {

    protected final Logger logger = LogManager.getLogger();

    private PDLanguage pdLanguage;

    private PDWorkstation pdWorkstation;

    /**
     * Parameters must be created before getReportURL, because their stored run ID is what the
     * report is keyed on.
     */
    public String getPDFForBillOfLading(LPSBillOfLadingDTO dto) throws ServerArchipelException {
        List<ReportParam> parameters = getReportParameters(dto);
        return getReportURL(dto, parameters);
    }

    private String getReportURL(LPSBillOfLadingDTO dto, List<ReportParam> parameters) throws ServerArchipelException {

        // The language is resolved first, so an unknown business unit fails with NOLANGUAGE before
        // any parameter rows are written.
        Language language = getLanguage(dto.getBuCode());

        // createReportParams persists the list and returns the run ID, which the report receives
        // as PARAM_REPORT_RUN_ID.
        long reportRunID = getBean(ReportParamCreator.class).createReportParams(parameters);
        ReportEngineNew ren = new ReportEngineNew("BillOfLading.rpt");
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        ren.setParameter("{?PARAM_ROUTECONTROL_ID}", String.valueOf(dto.getRouteControlID()));
        // Turns the business unit code into its numeric ID by looking it up in the BUSINESSUNIT
        // table's CODE column, using an inherited helper.
        long businessUnitID = getIDByCode("BUSINESSUNIT", "CODE", "BUSINESSUNIT_ID", dto.getBuCode());
        ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(businessUnitID));
        ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());

        Workstation workstation = getWorkstation(dto.getWsCode());
        PrintingEngineManager engineManager = PrintingEngineManager.getInstance();
        // Setting the workstation, setting the cluster and calling setReportURL all act on one
        // singleton. Holding its lock across the three calls keeps other code that locks the same
        // instance from changing the workstation or cluster in between.
        synchronized (engineManager) {
            engineManager.setWorkstationCode(workstation);
            engineManager.setWorkstationCluster(workstation.getReportServerCluster());

            try {
                engineManager.setReportURL(2, ren);
            } catch (Exception ex) {
                logger.info("An exception occurred while trying to get the URL for bill of lading: {}", ex.getMessage(), ex);
                // Any exception from the report server becomes a ServerArchipelException coded
                // FAILEDREPORTSRV. The original message is kept in the text.
                throw new ServerArchipelException(PrintingStatusCode.FAILEDREPORTSRV.name(), "Failed to get the url. Reason: " + ex.getMessage());
            }
        }

        // The URL is read from ren only after setReportURL succeeded; a failure has already
        // thrown.
        return ren.getReportURL();


    }

    /**
     * The list always holds exactly one ReportParam, built from the route control ID.
     */
    private static List<ReportParam> getReportParameters(LPSBillOfLadingDTO dto) {
        List<ReportParam> parameters = new ArrayList<ReportParam>();

        ReportParam reportParam = new ReportParam(dto.getRouteControlID());

        parameters.add(reportParam);
        return parameters;
    }

    /**
     * Only the code is set on the Workstation. The report server cluster comes from PDWorkstation,
     * and a failure there is rethrown as FAILEDCLUSTER with the workstation code.
     */
    private Workstation getWorkstation(String workstationCode) throws ServerArchipelException {
        Workstation workstation = new Workstation();
        workstation.setCode(workstationCode);
        try {
            workstation.setReportServerCluster(pdWorkstation.getSpecificReportServerCluster(workstation.getCode()));
        } catch (ServerArchipelException ex) {
            logger.info("An exception occurred while trying to get the report server cluster for workstation code {}: {}", workstation.getCode(), ex.getMessage(), ex);
            throw new ServerArchipelException(PrintingStatusCode.FAILEDCLUSTER.name(), "Failed to get the report server cluster for workstation code: " + workstation.getCode());
        }
        return workstation;
    }

    private Language getLanguage(String businessUnitCode) throws ServerArchipelException {
        Language language = pdLanguage.getLanguageForBusinessUnitCode(businessUnitCode);
        // A missing language is treated as an error here rather than passed on as null, which
        // would fail later at language.getCode().
        if (language == null) {
            throw new ServerArchipelException(PrintingStatusCode.NOLANGUAGE.name(), "Failed to get the language for Business Unit code: " + businessUnitCode);
        }
        return language;
    }



}
