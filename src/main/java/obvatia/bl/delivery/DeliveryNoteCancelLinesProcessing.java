/*
 * Helpers for a list of packing note lines. One checks whether any line is invoiced, one passes
 * quantity updates to the ORS label updater only when that module is enabled, and one removes each
 * line from a bulk note through the data layer.
 */
package obvatia.bl.delivery;

import obvatia.bl.ABSModules;
import obvatia.bl.MethodObject;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class DeliveryNoteCancelLinesProcessing implements MethodObject {

	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	private ORLabelsPerWorkstationQuantityUpdater orLabelsPerWorkstationQuantityUpdater;
	
	private PDPackingNoteLine pdPackingNoteLine;

	/**
	 * Returns true if at least one line has an invoice header. An empty list gives false.
	 */
	public boolean existsAnyPackingNoteLineInvoiced(List<PackingNoteLine> lines) {
		return lines.stream().anyMatch(pnl -> pnl.getInvoiceHeader() != null);
	}

	/**
	 * Without the ORS module this does nothing.
	 */
	public void tryUpdateQuantityForPNLinesForORS(List<PackingNoteLine> lines) {
		boolean hasORS = systemSettingsAndModulesMgr.hasModule(ABSModules.ORS);
		if (hasORS) {
			orLabelsPerWorkstationQuantityUpdater.tryUpdateQuantityForPNLines(lines);
		}
	}

	/**
	 * Makes one data-layer call per line, in list order. An exception stops the loop, and lines
	 * already handled stay removed.
	 */
	public void synchronizeBulkPackingNoteLineRemove(long bulkNoteID, List<PackingNoteLine> lines)
			throws ServerArchipelException {
		for (PackingNoteLine pnl : lines) {
			pdPackingNoteLine.synchronizeBulkPackingNoteLineRemove(bulkNoteID, pnl);
		}
	}

}
