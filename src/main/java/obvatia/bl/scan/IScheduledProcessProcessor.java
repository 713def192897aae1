package obvatia.bl.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.exceptions.ServerArchipelException;

/**
 * A process the scheduled-process runner starts for a due plant process: first validateSettings,
 * and only when that answers true, execute.
 */
public interface IScheduledProcessProcessor {

	/**
	 * Answering false means execute is not called for that plant process. The log is passed in so
	 * the reason can be written to it.
	 */
	boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException;

	/**
	 * Called only after validateSettings has answered true for the same plant process.
	 */
	void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException;
}
