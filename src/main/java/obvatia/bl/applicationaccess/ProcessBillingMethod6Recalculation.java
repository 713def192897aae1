/*
 * Scheduled process that delegates all its work to
 * pdProductGroupBM6.processScheduledRecalculation, passing on the plant process and the processing
 * log.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.dal.billing.bm6.PDProductGroupBM6;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class ProcessBillingMethod6Recalculation implements MethodObject, IScheduledProcessProcessor {

    private PDProductGroupBM6 pdProductGroupBM6;

    /**
     * Accepts any settings without checking them.
     */
    @Override
    public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
        return true;
    }

    @Override
    public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {
        pdProductGroupBM6.processScheduledRecalculation(plantProcess, processingLog);
    }
}
