package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

/**
 * A scheduled process the server knows (table PROCESS): its description and the name of its log file.
 */
public class ProcessDefinition extends PersistentObject {

	/**
	 * Appears in the log lines that PlantProcess.smallInfo builds.
	 */
	private String description;
	/**
	 * A file name only; nothing here opens the file or checks the name.
	 */
	private String logFileName;

	public ProcessDefinition() {
		super();
	}

	public ProcessDefinition(long id) {
		super(id);
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogFileName() {
		return logFileName;
	}

	public void setLogFileName(String logFileName) {
		this.logFileName = logFileName;
	}
}
