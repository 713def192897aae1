/*
 * Persistent row that links a report file name to the dialog it is printed from. Its description
 * is held in three fixed languages as separate fields, and the class holds data only.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A report file that can be printed from a dialog, table PREDEFINEDREPORT.
 */
public class PredefinedReport extends PersistentObject {

	/**
	 * Holds a single dialog despite the plural name.
	 */
	private Dialogs dialogs;
	private String rptFileName;
	/**
	 * Each language has its own field, so adding a language means a new field and accessors.
	 * Dialogs, by contrast, keeps its descriptions in a map keyed by language code.
	 */
	private String enDescription;
	private String nlDescription;
	private String geDescription;

	public PredefinedReport() {
		super();
	}

	public PredefinedReport(long id) {
		super(id);
	}

	public Dialogs getDialogs() {
		return dialogs;
	}

	public void setDialogs(Dialogs dialogs) {
		this.dialogs = dialogs;
	}

	public String getRptFileName() {
		return rptFileName;
	}

	public void setRptFileName(String rptFileName) {
		this.rptFileName = rptFileName;
	}

	public String getEnDescription() {
		return enDescription;
	}

	public void setEnDescription(String enDescription) {
		this.enDescription = enDescription;
	}

	public String getNlDescription() {
		return nlDescription;
	}

	public void setNlDescription(String nlDescription) {
		this.nlDescription = nlDescription;
	}

	public String getGeDescription() {
		return geDescription;
	}

	public void setGeDescription(String geDescription) {
		this.geDescription = geDescription;
	}
}
