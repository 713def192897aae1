/*
 * Bundles the print and export choices for one report run into a single mutable object. The
 * constructor fixes the six core settings; plant, packing note, job id and reference are attached
 * later through setters, so callers must set them before anything reads them.
 */
package obvatia.rest.gateway.dtos;

import obvatia.bl.delivery.PackingNote;
import obvatia.bl.plant.Plant;

/**
 * Contains the print and export settings for a plant, related to a report that will be run.
 */


public class PrintReportParamDTO 
{
	
	private boolean doPrint;
	private boolean doExport;
	private String exportType;
	/**
	 * Stays null until setPlant is called, since the constructor does not take it.
	 */
	private Plant plant;
	
	private String printerName;
	
	private String pdfExportPath;
	
	private PackingNote packingNote;
	private String languageCode;
	/**
	 * A primitive long, so it reads 0 rather than null until setAbsLogProcessJobId is called.
	 */
	private long absLogProcessJobId;

	/**
	 * Like plant and packingNote, left null by the constructor.
	 */
	private String reference;

	/**
	 * The only constructor; because it is declared, the class has no no-argument constructor, so
	 * every instance must start from these six values.
	 */
	public PrintReportParamDTO(boolean doPrint, boolean doExport, String exportType, String printerName, String pdfExportPath, String languageCode)
	{
		this.doPrint = doPrint;
		this.doExport = doExport;
		this.exportType = exportType;
		this.printerName = printerName;
		this.pdfExportPath = pdfExportPath;
		this.languageCode = languageCode;
		
	}

	public boolean isDoPrint() {
		return doPrint;
	}

	public void setDoPrint(boolean doPrint) {
		this.doPrint = doPrint;
	}

	public boolean isDoExport() {
		return doExport;
	}

	public void setDoExport(boolean doExport) {
		this.doExport = doExport;
	}

	public String getExportType() {
		return exportType;
	}

	public void setExportType(String exportType) {
		this.exportType = exportType;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getPrinterName() {
		return printerName;
	}

	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}

	public String getPdfExportPath() {
		return pdfExportPath;
	}

	public void setPdfExportPath(String pdfExportPath) {
		this.pdfExportPath = pdfExportPath;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public String getLanguageCode() {
		return languageCode;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public long getAbsLogProcessJobId() {
		return absLogProcessJobId;
	}

	public void setAbsLogProcessJobId(long absLogProcessJobId) {
		this.absLogProcessJobId = absLogProcessJobId;
	}

	public String getReference()
	{
		return reference;
	}

	public void setReference(String reference)
	{
		this.reference = reference;
	}
	

}
