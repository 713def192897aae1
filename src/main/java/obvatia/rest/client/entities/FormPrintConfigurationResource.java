/*
 * Stores how a dialog prints: dialog code, printer and report names, a preview flag and a copy
 * count, typed for the business FormPrintConfiguration. Strings start null, preview false and
 * copies 0.
 */
package obvatia.rest.client.entities;

import obvatia.bl.applicationaccess.FormPrintConfiguration;

public class FormPrintConfigurationResource extends PersistentResource<FormPrintConfiguration> {

    private String dialogCode;
    private String printerName;
    private String reportName;
    /**
     * Defaults to false when never set.
     */
    private boolean preview;
    /**
     * Accepts any int, so a count of 0 or a negative count is stored without complaint.
     */
    private int numberOfCopies;


    public String getDialogCode() {
        return this.dialogCode;
    }

    public void setDialogCode(String dialogCode){
        this.dialogCode = dialogCode;
    }

    public String getPrinterName() {
        return this.printerName;
    }

    public void setPrinterName(String printerName){
        this.printerName = printerName;
    }

    public String getReportName() {
        return this.reportName;
    }

    public void setReportName(String reportName){
        this.reportName = reportName;
    }

    public boolean isPreview(){
        return this.preview;
    }

    public void setPreview(boolean preview){
        this.preview = preview;
    }

    public int getNumberOfCopies() {
        return this.numberOfCopies;
    }

    public void setNumberOfCopies(int numberOfCopies){
        this.numberOfCopies = numberOfCopies;
    }

}
