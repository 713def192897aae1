/*
 * Builds the report URL for a buffer container's contents. The container ID is written as a report
 * parameter row, and its run ID is passed to the BufferContainerContent.rpt engine. The engine
 * also gets a reprint flag, the container ID, the business unit ID and the language. The
 * workstation's report server cluster is then set on the PrintingEngineManager singleton under its
 * lock, and setReportURL fills in the URL. Lookup failures surface as ServerArchipelException with
 * the codes NOLANGUAGE, FAILEDCLUSTER or FAILEDREPORTSRV.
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
import obvatia.rest.printing.dtos.LPSBufferContainerContentDTO;
import obvatia.spring.IABSInjectable;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class BufferContainerContentPrintingProcessing implements MethodObject, IABSInjectable {

    public static final String ERROR_CONTAINER_CONTENT_MESSAGE = "ERROR_CONTAINER_CONTENT_MESSAGE";

    protected final Logger logger = LogManager.getLogger();

    private PDLanguage pdLanguage;

    private PDWorkstation pdWorkstation;

    public String getPDFForBufferContainerContent(LPSBufferContainerContentDTO dto) throws ServerArchipelException  {
        List<ReportParam> parameters = getReportParameters(dto);
        return getReportURL(dto, parameters);
    }



    private String getReportURL(LPSBufferContainerContentDTO dto, List<ReportParam> parameters) throws ServerArchipelException {

        // The language is looked up before any parameters are stored, so an unknown business unit
        // code stops the run early.
        Language language = getLanguage(dto.getBuCode());

        long reportRunID = getBean(ReportParamCreator.class).createReportParams(parameters);
        ReportEngineNew ren = new ReportEngineNew("BufferContainerContent.rpt");
        ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(reportRunID));
        // The boolean is passed as text. For example, isReprint() true gives the REPRINT parameter
        // "true".
        ren.setParameter("{?REPRINT}", String.valueOf(dto.isReprint()));
        ren.setParameter("{?PARAM_CONTAINER_ID}", String.valueOf(dto.getContainerID()));
        long businessUnitID = getIDByCode("BUSINESSUNIT", "CODE", "BUSINESSUNIT_ID", dto.getBuCode());
        ren.setParameter("{?PARAM_BUSINESSUNIT_ID}", String.valueOf(businessUnitID));
        ren.setParameter("{?PARAM_LANGUAGECODE}", language.getCode());

        Workstation workstation = getWorkstation(dto.getWsCode());
        // The lock covers setting the workstation, setting the cluster and calling setReportURL.
        // These steps therefore run together with respect to other code that synchronizes on the
        // same instance.
        synchronized (PrintingEngineManager.getInstance()) {
            PrintingEngineManager.getInstance().setWorkstationCode(workstation);
            PrintingEngineManager.getInstance().setWorkstationCluster(workstation.getReportServerCluster());

            try {
                PrintingEngineManager.getInstance().setReportURL(2, ren);
            } catch (Exception ex) {
                logger.info("An exception occurred while trying to get the URL for buffer container content: {}", ex.getMessage(), ex);
                // The report server's exception message is copied into the FAILEDREPORTSRV message
                // and is also logged with its stack trace.
                throw new ServerArchipelException(PrintingStatusCode.FAILEDREPORTSRV.name(), "Failed to get the url. Reason: " + ex.getMessage());
            }
        }

        return ren.getReportURL();

    }

    /**
     * Produces a single ReportParam holding the container ID; its stored run ID is what the report
     * reads.
     */
    private List<ReportParam> getReportParameters(LPSBufferContainerContentDTO dto) {
        List<ReportParam> parameters = new ArrayList<>();

        ReportParam reportParam = new ReportParam(dto.getContainerID());

        parameters.add(reportParam);
        return parameters;
    }

    /**
     * The cluster lookup uses only the workstation code. A ServerArchipelException there is logged
     * and rethrown as FAILEDCLUSTER.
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
        // An unknown business unit code produces NOLANGUAGE instead of a null language reaching
        // the engine parameters.
        if (language == null) {
            throw new ServerArchipelException(PrintingStatusCode.NOLANGUAGE.name(), "Failed to get the language for Business Unit code: " + businessUnitCode);
        }
        return language;
    }



}
