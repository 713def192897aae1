/*
 * Implements the server-side hooks of PrintAppendixesReportsAbstract that report on invoice
 * appendix data, delegating to BillingService, SystemSettingsAndModulesMgr, PDCountry and
 * ApplicationAccessMgr. The record-check methods log any failure through handle and answer false,
 * so a broken check reads as an empty appendix. Setting getters answer fallback values (false,
 * empty string, -1) on any exception. The remaining methods let exceptions reach the caller.
 * Settings are read for the plant of the current server session's business unit.
 */
package obvatia.util;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ApplicationAccessMgr;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.BillingService;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Day;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.customer.PDCountry;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.server.SystemSettingsAndModulesMgr;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class PrintAppendixesReportsUtilsServer extends PrintAppendixesReportsAbstract {

    private BillingService billingService;
    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
    private PDCountry pdCountry;

    @Override
    protected boolean toBeReturnedGarmentsReportHasRecords(long customerNumber, String languageCode, long invHeaderId) {
        // Starts false so that any failure below leaves the appendix reported as having no
        // records.
        boolean reportOK = false;
        try {
            reportOK =  billingService.checkAppendixToBeReturnedGarments(customerNumber,
                        languageCode,
                        invHeaderId);
        } catch(Exception ex) {
            handle(ex);
            reportOK = false;
        }
        return reportOK;
    }

    @Override
    protected ArrayList<Boolean> garmentChargesSubreportHasRecords(long invID,
            String languageCode) {
        // Capacity six matches the six subreport flags; if the service call throws, rs is still
        // this empty list, and false is appended at each index 0 to 5.
        ArrayList<Boolean> rs = new ArrayList<>(6);
        try {
            rs = billingService.checkAppendixGarmentCharges(invID, languageCode);
        } catch (Exception ex) {
            handle(ex);
            rs.add(0, false);
            rs.add(1, false);
            rs.add(2, false);
            rs.add(3, false);
            rs.add(4, false);
            rs.add(5, false);
        }
        return rs;

    }

    @Override
    protected boolean garmentChargesReportHasRecords(long invHeaderID) {
        boolean reportOK = false;
        try {
            // Same pattern as the other checks: a logged failure yields false.
            reportOK = billingService.checkAppendixGarmentCharges(invHeaderID);
        } catch (Exception ex) {
            handle(ex);
            reportOK = false;
        }
        return reportOK;
    }

    @Override
    protected boolean invoiceAdditionsReportHasRecords(long invHeaderID,
            String languageCode) {
        boolean reportOK = false;
        try {
            // A failing service call is logged and the appendix is treated as empty.
            reportOK = billingService.checkAppendixInvoiceAdditions(invHeaderID, languageCode);
        } catch (Exception ex) {
            handle(ex);
            reportOK = false;
        }
        return reportOK;
    }

    @Override
    protected boolean getBooleanSystemSetting(String settingName) throws Exception {
        try {
            // Any failure, including a missing session or business unit, yields false instead of
            // an exception.
            return systemSettingsAndModulesMgr.getBooleanSettingValue(ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    protected String getStringSystemSetting(String settingName) throws Exception {
        try {
            // An empty string is the fallback for any failure reading the setting.
            return systemSettingsAndModulesMgr.getStringSettingValue(ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
        } catch (Exception ex) {
            return "";
        }
    }

    @Override
    protected int getIntSystemSetting(String settingName) throws Exception {
        try {
            // -1 is the fallback on failure, indistinguishable from a stored value of -1.
            return systemSettingsAndModulesMgr.getIntSettingValue(ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant(), settingName);
        } catch (Exception ex) {
            return -1;
        }
    }

    @Override
    protected long getTaxCountryID() throws Exception {
        try {
            // Any failure looking up the taxable country yields -1.
            return pdCountry.getTaxableCountry(-1).getID();
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * @throws Exception
     * appear a possibility to throw an exception from billingService.getAdditionalPwbDataForInvoiceAppendix(long invoiceHeaderID)
     * */
    @Override
    protected ArrayList retrievePwbData(long invoiceHeaderID) throws Exception {
        return billingService.getAdditionalPwbDataForInvoiceAppendix(invoiceHeaderID);
    }

    @Override
    protected void handle(Exception e) {
        // Logs only, with an empty message; callers decide their own fallback.
        ExceptionHandlerServer.handleWithLogOnly(e, "");
    }

    @Override
    protected boolean hasModule(String plantCode, ABSModules moduleName) throws Exception {
        return systemSettingsAndModulesMgr.hasModuleForPlant(plantCode, moduleName);
    }

    @Override
    protected InvoiceHeader getInvoiceInfoForExport(InvoiceHeader ihExt) throws Exception {
        return billingService.getInvoiceInfoForExport(ihExt);
    }

    @Override
    protected List<Day> getAllDays(SelectionCriteria sc) throws Exception {
        // Loads every Day record through the generic getter, passing null as its first argument.
        return billingService.genericGetAll(null, Day.class);
    }

    @Override
    protected void prepareCsvExport(InvoiceHeader ih, long csvExportSessionNo, int appendixCsvType) throws Exception {
        // The number of decimals comes from the invoice's currency, so ih must carry a currency.
        billingService.prepareCSVExport(ih, csvExportSessionNo, ih.getCurrency().getDecimals(), appendixCsvType);
    }

    @Override
    protected long createReportParams(List<ReportParam> parameters) throws Exception {
        // ApplicationAccessMgr is fetched from Main's bean lookup on each call, and its returned
        // long is passed back unchanged.
        return Main.getBean(ApplicationAccessMgr.class).createReportParams(parameters);
    }

}
