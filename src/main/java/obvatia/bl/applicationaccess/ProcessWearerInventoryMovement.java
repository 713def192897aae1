/*
 * Creates wearer inventory movement history for every business unit of a plant and writes the
 * created-row count to the process log. The log destination depends on whether the plant process
 * has a job attached.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.dal.garment.PDWearerInventoryMovement;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ProcessWearerInventoryMovement implements MethodObject {
    private PDWearerInventoryMovement pdWearerInventoryMovement;

    private PDBusinessUnit pdBusinessUnit;

    public void doProcess(PlantProcess plantProcess) throws ServerArchipelException {

        AbsLogProcessJob absLogProcessJob = plantProcess.getAbsLogProcessJob();

        // With no job, the log gets job ID -1 and destination 1. With a job, destination is 2 if
        // the job also writes to a file, otherwise 0.
        long absLogProcessJobID = -1;
        int systemSettingLogDestination = 1;
        ScheduledProcessLogFile logOk = null;
        if (absLogProcessJob != null) {
            absLogProcessJobID = absLogProcessJob.getID();
            systemSettingLogDestination = absLogProcessJob.isWriteAlsoInFile() ? 2 : 0;
        }

        logOk = new ScheduledProcessLogFile(plantProcess.getProcess().getLogFileName(), ABSStringUtils.getTimestampToString(plantProcess.getLastRun()),
                null, 3, absLogProcessJobID, systemSettingLogDestination);

        // Collects the IDs of all business units of the plant; history is created for all of them
        // in one call.
        List<Long> buList = pdBusinessUnit.getAllBusinessUnitsOfPlant(plantProcess.getPlant().getID()).stream()
                .map(PersistentObject::getID)
                .collect(Collectors.toList());

        int rows = pdWearerInventoryMovement.createWearerInventoryMovementHistory(buList);
        logOk.addMessageLinePlusNewLine(rows + " " + ABSResourceBundle.getBundle("WearerInventoryMovements_Res").getString("msgRecordsCreated"));
    }
}
