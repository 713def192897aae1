package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * A job whose progress messages are logged in the database (table ABSLOGPROCESSJOB): a run of a
 * client dialog, of a web service call or of a scheduled process. Each log file of the job is one
 * part of it (ABSLOGPROCESSJOBPART).
 */
public class AbsLogProcessJob extends PersistentObject {
	private Plant plant;
	private String dialogCode;
	/**
	 * -1 until the ID of a web service log is set.
	 */
	private long webServiceLogID = -1;
	/**
	 * Whether the progress messages go to a log file as well as to the database.
	 */
	private boolean writeAlsoInFile;

	public AbsLogProcessJob() {
	}

	public AbsLogProcessJob(long id) {
		super(id);
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String getDialogCode() {
		return dialogCode;
	}

	public void setDialogCode(String dialogCode) {
		this.dialogCode = dialogCode;
	}

	public long getWebServiceLogID() {
		return webServiceLogID;
	}

	public void setWebServiceLogID(long webServiceLogID) {
		this.webServiceLogID = webServiceLogID;
	}

	public boolean isWriteAlsoInFile() {
		return writeAlsoInFile;
	}

	public void setWriteAlsoInFile(boolean writeAlsoInFile) {
		this.writeAlsoInFile = writeAlsoInFile;
	}
}
