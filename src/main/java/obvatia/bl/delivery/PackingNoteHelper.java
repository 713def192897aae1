package obvatia.bl.delivery;

import obvatia.bl.Main;
import obvatia.bl.session.AppServerCache;
import obvatia.exceptions.ServerArchipelException;

import java.util.Locale;

/**
 * What the workstation may do with a packing note, from its status (type PN: 10 new, 20 in
 * progress, 30 processed, 40 cancelled). An open note (not processed, not cancelled) can be
 * processed and parked; with the CUSTOMERPACKINGNOTE module a processed note can still be printed
 * as the customer's packing note.
 */
public class PackingNoteHelper {

	/**
	 * Return codes of getPrintOrProcessAction. Any value other than ACTION_NONE allows processing
	 * or printing.
	 */
	public static final int ACTION_NONE = 0;
	public static final int ACTION_PROCESS = 1;
	public static final int ACTION_PRINT = 2;

	/**
	 * Holds static helpers only.
	 */
	private PackingNoteHelper() {
	}

	public static boolean isAllowedToProcessOrPrint(PackingNote packingNote, boolean customerPackingNoteModule)
			throws ServerArchipelException {
		return getPrintOrProcessAction(packingNote, customerPackingNoteModule) != ACTION_NONE;
	}

	public static boolean isAllowedToBeParked(PackingNote packingNote) throws ServerArchipelException {
		return isOpen(packingNote);
	}

	/**
	 * ACTION_PROCESS for an open note, ACTION_PRINT for a processed one when the customer packing
	 * note module is licensed, ACTION_NONE otherwise.
	 */
	public static int getPrintOrProcessAction(PackingNote packingNote, boolean customerPackingNoteModule) throws ServerArchipelException {
		if (isOpen(packingNote))
			return ACTION_PROCESS;
		// Without the module a processed note gives ACTION_NONE. A cancelled note gives
		// ACTION_NONE either way: status 20 gives ACTION_PROCESS, status 40 gives ACTION_NONE.
		if (customerPackingNoteModule && hasStatus(packingNote, "30"))
			return ACTION_PRINT;
		return ACTION_NONE;
	}

	/**
	 * A note whose status is not known (not loaded) counts as open.
	 */
	private static boolean isOpen(PackingNote packingNote) throws ServerArchipelException {
		return !hasStatus(packingNote, "30") && !hasStatus(packingNote, "40");
	}

	private static boolean hasStatus(PackingNote packingNote, String code) throws ServerArchipelException {
		// An unloaded status matches no code. That is what makes an unloaded note count as open.
		if (packingNote.getStatus() == null || packingNote.getStatus().getID() <= 0)
			return false;
		// The ID of the code is looked up for each call, for type PN and the default locale.
		return packingNote.getStatus().getID() == Main.getBean(AppServerCache.class).getStatusID("PN", code, Locale.getDefault());
	}
}
