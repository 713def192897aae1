/*
 * Runs the scheduled Teleservices contact import for one plant, but only when no other plant has
 * it active. It picks a system user to own the imported contacts, then runs two processing steps
 * in a fixed order.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.dal.applicationaccess.PDSysUserProfile;
import obvatia.dal.applicationaccess.PDTeleservicesImport;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class ProcessTeleserviceImportContact implements MethodObject, IScheduledProcessProcessor {

    private PDSysUserProfile pdSysUserProfile;

    private PDTeleservicesImport pdTeleservicesImport;

    @Override
    public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
        return true;
    }

    @Override
    public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {

        // A non-blank result lists the other plants where the process is active. The run then
        // stops after one log line and throws nothing.
        String otherPlants = pdTeleservicesImport.checkOtherRunningProcess(plantProcess);
        if (otherPlants != null && !otherPlants.trim().isEmpty()) {
            processingLog.addMessageLinePlusNewLine("TeleservicesImport process cannot start. It also active on others plants: " +
                    otherPlants + ". It should be removed from other plants in order to be run. ");
            return;
        }

        ContactTeleServicesProcessing contactProcessing = Main.getBean(ContactTeleServicesProcessing.class);

        // default System User
        SysUserProfile oracleTeleServicesSystemUser = pdSysUserProfile.getSysUserProfileByUsername("Oracle Teleservice");
        // If no user has that username, the import falls back to the user returned by
        // getMinSystemUser.
        if (oracleTeleServicesSystemUser == null) {
            oracleTeleServicesSystemUser = pdSysUserProfile.getMinSystemUser();
        }

        // The data is brought in and cleaned first; only after that is it turned into contacts
        // owned by the chosen user.
        contactProcessing.processBringAndCleanTeleservicesData(plantProcess, processingLog);
        contactProcessing.processTeleserviceDataIntoContact(processingLog, oracleTeleServicesSystemUser);
    }
}
