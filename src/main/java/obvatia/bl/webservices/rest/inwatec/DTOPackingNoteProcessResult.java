package obvatia.bl.webservices.rest.inwatec;

import obvatia.bl.delivery.ConsignmentNote;
import obvatia.bl.delivery.PackingNote;
import obvatia.dto.inwatec.DTOPackingNoteInwatecRequest;
import obvatia.util.ABSResourceBundle;

import java.text.MessageFormat;

/**
 * What came of a packing status sent by the Inwatec packing line: the validation code (0 the note
 * can be processed, 1 its gross weight deviates from its content, 2 its transport item is unknown,
 * 4 a negative gross weight, 5 the packing line reports packing failed, 6 neither gross weight nor
 * delivered stacks), and the packing note and consignment note when it was processed.
 */
public class DTOPackingNoteProcessResult {

	private final long packingNoteNumber;
	private final int packingStatus;
	private short validationCode;
	private PackingNote packingNote;
	private ConsignmentNote consNote;

	/**
	 * A result for the request; a packing status 3 (packing failed) gives code 5 at once.
	 */
	public DTOPackingNoteProcessResult(DTOPackingNoteInwatecRequest request) {
		this.packingNoteNumber = request.getPackingNoteNumber();
		this.packingStatus = request.getPackingStatus();
		// Status 3 means packing failed and is marked at once with code 5. Every other status
		// starts at 0, and later checks may change it.
		this.validationCode = (short) (request.getPackingStatus() == 3 ? 5 : 0);
	}

	public short getValidationCode() {
		return validationCode;
	}

	public void setValidationCode(short validationCode) {
		this.validationCode = validationCode;
	}

	public PackingNote getPackingNote() {
		return packingNote;
	}

	public void setPackingNote(PackingNote packingNote) {
		this.packingNote = packingNote;
	}

	public ConsignmentNote getConsNote() {
		return consNote;
	}

	public void setConsNote(ConsignmentNote consNote) {
		this.consNote = consNote;
	}

	/**
	 * The answer to the packing line (InwatecInterface_Res): what was done with the packing note, or
	 * why it was not processed.
	 */
	public String getResponseMessage() {
		ABSResourceBundle res = ABSResourceBundle.getBundle("InwatecInterface_Res");
		String key;
		switch (validationCode) {
		case 0:
			// With code 0, only status 2 is reported as a processed note; any other status as
			// recorded.
			key = packingStatus == 2 ? "msgPackingNoteProcessed" : "msgPackingStatusRecorded";
			break;
		case 1:
			key = "msgErrorWeightDeviation";
			break;
		case 2:
			key = "msgErrorTransportItemNotFound";
			break;
		case 4:
			key = "msgErrorNegativeGrossWeight";
			break;
		case 5:
			key = "msgErrorPackingFailed";
			break;
		// Code 6, and any code not listed such as 3, gives the no weight and no stacks message.
		default:
			key = "msgErrorNoWeightNoStacks";
			break;
		}
		// String.valueOf keeps MessageFormat from grouping the numbers, e.g. note 1234567 appears
		// as 1234567, not 1,234,567. {0} is the note number and {1} the status.
		return MessageFormat.format(res.getString(key), String.valueOf(packingNoteNumber), String.valueOf(packingStatus));
	}
}
