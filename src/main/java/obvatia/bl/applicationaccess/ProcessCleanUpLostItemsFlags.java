/*
 * Scheduled process that removes the unique item flags chosen by pdMyUniformAssistant for lost
 * items, then calls pdLostItemsHistory.updateLostItemsReportedMoreThanAWeekAgoAsNotFound. Each
 * removed flag is logged with its map key and flag ID at level 1, and the number of lost item
 * history rows updated is logged last.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.MethodObject;
import obvatia.bl.scan.IScheduledProcessProcessor;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.dal.garment.mua.PDLostItemsHistory;
import obvatia.dal.garment.mua.PDMyUniformAssistant;
import obvatia.dal.scan.PDUniqueItemFlag;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.text.MessageFormat;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class ProcessCleanUpLostItemsFlags implements MethodObject, IScheduledProcessProcessor {

    private PDLostItemsHistory pdLostItemsHistory;

    private PDMyUniformAssistant pdMyUniformAssistant;

    private PDUniqueItemFlag pdUniqueItemFlag;

    /**
     * Accepts any settings without checking them.
     */
    @Override
    public boolean validateSettings(PlantProcess plantProcess, ScheduledProcessLogFile log) throws ServerArchipelException {
        return true;
    }

    /**
     * Run selected process.
     * @param plantProcess
     * @param processingLog
     * @throws ServerArchipelException
     */
    @Override
    public void execute(PlantProcess plantProcess, ScheduledProcessLogFile processingLog) throws ServerArchipelException {

        ABSResourceBundle res = ABSResourceBundle.getBundle("ProcessCleanUpLostItemsFlags_Res", getCurrentLocale());

        Map<String, UniqueItemFlag>  uniqueItemFlagsToRemove = pdMyUniformAssistant.getUniqueItemFlagsToRemoveForLostItems();
        // Flags are removed one at a time, and each removal gets its own log line.
        for(Map.Entry<String, UniqueItemFlag>  entry: uniqueItemFlagsToRemove.entrySet()) {
            pdUniqueItemFlag.remove(entry.getValue());
            processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgRemoveUniqueItemFlagFor"), String.valueOf(entry.getKey()), String.valueOf(entry.getValue().getID())),
                    1);
        }
        // Runs only after every flag removal has finished; its count goes into the final level 1
        // line.
        int lostitemsUpdated = pdLostItemsHistory.updateLostItemsReportedMoreThanAWeekAgoAsNotFound();

        processingLog.addMessageLinePlusNewLine(MessageFormat.format(res.getString("msgNumberOfLostItemsUpdated"), lostitemsUpdated),
                1);
    }
}
