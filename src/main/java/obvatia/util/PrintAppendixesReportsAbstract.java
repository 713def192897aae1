package obvatia.util;

import obvatia.bl.ABSModules;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.Day;

import java.util.ArrayList;
import java.util.List;

/**
 * The data hooks that the printing of invoice appendix reports needs: whether each appendix has
 * records, settings, modules and export preparation. The server implements them on its services.
 */
public abstract class PrintAppendixesReportsAbstract {

    /**
     * The HasRecords hooks tell whether an appendix has any records to print.
     */
    protected abstract boolean toBeReturnedGarmentsReportHasRecords(long customerNumber, String languageCode, long invHeaderId);

    /**
     * Six flags, one per sub-report of the garment charges appendix.
     */
    protected abstract ArrayList<Boolean> garmentChargesSubreportHasRecords(long invID, String languageCode);

    protected abstract boolean garmentChargesReportHasRecords(long invHeaderID);

    protected abstract boolean invoiceAdditionsReportHasRecords(long invHeaderID, String languageCode);

    /**
     * The setting getters declare Exception, so each setting read needs its own handling.
     */
    protected abstract boolean getBooleanSystemSetting(String settingName) throws Exception;

    protected abstract String getStringSystemSetting(String settingName) throws Exception;

    protected abstract int getIntSystemSetting(String settingName) throws Exception;

    protected abstract long getTaxCountryID() throws Exception;

    /**
     * A raw list: its element type is up to the implementation.
     */
    protected abstract ArrayList retrievePwbData(long invoiceHeaderID) throws Exception;

    protected abstract void handle(Exception e);

    protected abstract boolean hasModule(String plantCode, ABSModules moduleName) throws Exception;

    /**
     * Takes a header and returns the header to export with.
     */
    protected abstract InvoiceHeader getInvoiceInfoForExport(InvoiceHeader ihExt) throws Exception;

    protected abstract List<Day> getAllDays(SelectionCriteria sc) throws Exception;

    protected abstract void prepareCsvExport(InvoiceHeader ih, long csvExportSessionNo, int appendixCsvType) throws Exception;

    protected abstract long createReportParams(List<ReportParam> parameters) throws Exception;
}
