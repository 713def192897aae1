package obvatia.bl.applicationaccess;

import obvatia.bl.GenericService;
import obvatia.dal.applicationaccess.PDDialogUseLog;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class ApplicationAccessService extends GenericService {

	/**
	 * This class never assigns the field; calls reach the data layer only once something else sets
	 * it.
	 */
	private PDDialogUseLog pdDialogUseLog;

	/**
	 * Logs that the user opened (open true) or closed the dialog at the workstation of the plant.
	 */
	public void logDialogUse(long sysUserID, boolean open, String dialogCode, long plantID, long workstationID) throws ServerArchipelException {
		// Passes every argument unchanged to the data layer, which also throws any
		// ServerArchipelException the caller gets.
		pdDialogUseLog.logDialogUse(sysUserID, open, dialogCode, plantID, workstationID);
	}
}
