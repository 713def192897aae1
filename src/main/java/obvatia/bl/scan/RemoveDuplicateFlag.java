/*
 * Runs as a scheduled plant process that clears the duplicate automatic flag from unique items in
 * every business unit of the process's plant. It resolves that flag's ID once, then for each
 * business unit asks the flag store to remove it and walks the primary IDs handed back, writing
 * each to the processing log and recalculating that item's sequence number within the same
 * business unit. validateSettings accepts any configuration, so execute is the only step with an
 * effect.
 */
package obvatia.bl.scan;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.dal.plant.PDBusinessUnit;
import obvatia.dal.scan.PDAutomaticFlag;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.dal.scan.PDUniqueItemFlag;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;

import java.text.MessageFormat;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class RemoveDuplicateFlag implements IScheduledProcessProcessor, MethodObject {

	private PDBusinessUnit	pdBusinessUnit;
	private PDAutomaticFlag	pdAutomaticFlag;
	private PDUniqueItem	pdUniqueItem;
	private PDUniqueItemFlag	pdUniqueItemFlag;

	@Override
	public boolean validateSettings(final PlantProcess plantProcess, final ScheduledProcessLogFile log)
			throws ServerArchipelException {

		// No settings are read or checked here; every plant process passes validation.
		return true;
	}

	@Override
	public void execute( final PlantProcess plantProcess, final ScheduledProcessLogFile processingLog )
			throws ServerArchipelException {
		final ABSResourceBundle res = ABSResourceBundle.getBundle( "ProcessRemoveDuplicateFlag_Res", this.getCurrentLocale() )  ;

		processingLog.addMessageLinePlusNewLine( MessageFormat.format( res.getString( "msgProcessStart" ),
				plantProcess.getPlant().getCode() ) );

		final List<Long> buList = this.pdBusinessUnit.getBusinessUnitIdsByPlant( plantProcess.getPlant().getID() );

		// automatic flag event type for duplicates
		final long flagIDForDuplicate = this.pdAutomaticFlag.getFlagIDForEventType( 43 );

		for ( final Long buId : buList ) {

			final long businessUnitId = buId.longValue();
			final List<String> primaryIDList = this.pdUniqueItemFlag.removeFlagDuplicate( null, businessUnitId,
					flagIDForDuplicate );

			// The header line is written once per business unit, even when the list that follows
			// is empty.
			processingLog.addMessageLinePlusNewLine( res.getString( "msgFlagRemovedFrom" ) );

			for ( final String primaryId : primaryIDList ) {
				processingLog.addMessageLinePlusNewLine( primaryId );
				this.pdUniqueItem.recalculateSequenceNbForDuplicateId( primaryId, businessUnitId );
			}
		}

	}

}
