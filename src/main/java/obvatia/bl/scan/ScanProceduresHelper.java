package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.Flag;
import obvatia.bl.session.AppServerCache;
import obvatia.exceptions.ServerArchipelException;

import java.text.MessageFormat;

import org.springframework.stereotype.Service;

/**
 * Helpers the scan procedures share: the automatic flags and the warnings written to a process log.
 */
@Service
public class ScanProceduresHelper extends GenericService {

	private AppServerCache appServerCache;

	/**
	 * The flag linked to the automatic flag with this number, or null when none is linked.
	 */
	public Flag getAutomaticFlag(int automaticFlagNumber) throws ServerArchipelException {
		return appServerCache.getAutoFlag(automaticFlagNumber);
	}

	/**
	 * Writes the warning for the unique item to the log: 0 its flag was set already.
	 */
	public void writeWarningMessage(String primaryID, int warningType, ScheduledProcessLogFile log) throws ServerArchipelException {
		// The text comes from the key "msgScanWarning" plus the type, for example msgScanWarning0
		// for type 0, and the primary ID fills {0}. A type without such a key makes
		// ResourceBundle.getString throw. MessageFormat treats single quotes in the text as
		// quoting.
		log.addMessageLinePlusNewLine(MessageFormat.format(getResourceBundle().getString("msgScanWarning" + warningType), primaryID));
	}
}
