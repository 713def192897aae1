/*
 * Saves a list of report parameters under one new shared ID, in its own committed transaction, and
 * returns that ID so they can be found later as a group.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.applicationaccess.PDReportParam;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ReportParamCreator implements MethodObject {

    private PDReportParam pdReportParam;

    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public long createReportParams(List<ReportParam> reportParams) throws ServerArchipelException {
        // A null or empty list returns -1 without taking an ID.
        if (reportParams == null || reportParams.isEmpty()) {
            return -1;
        }
        try {
            long id = pdReportParam.getReportParamNextID();
            for (ReportParam reportParam : reportParams) {
                // Every parameter in the list gets the same ID.
                reportParam.setID(id);

                pdReportParam.createReportParam(reportParam);
            }
            return id;

        } catch (Exception e) {
            // Once a failure is handled here, the method falls through and returns -1.
            ExceptionHandlerServer.handle(e);
        }
        return -1;
    }
}
