/*
 * Adds an item ID, a flag list and a count to the inherited error code, all plain fields with no
 * checks between them.
 */
package obvatia.dto.rere.reponse;

import obvatia.dto.rest.RestBasicResponseDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The item after the scan: the flags it keeps and its repairs not completed.
 */
public class REREProcessResidentialScanResponseDTO extends RestBasicResponseDTO {

	private long uniqueItemID;
	/**
	 * Starts empty; setFlags stores the list it is given without copying it.
	 */
	private List<REREFlagDTO> flags = new ArrayList<>();
	/**
	 * A count rather than a list of repairs; it defaults to 0, so a count never set reads as no
	 * open repairs.
	 */
	private int openRepairs;

	public long getUniqueItemID() {
		return uniqueItemID;
	}

	public void setUniqueItemID(long uniqueItemID) {
		this.uniqueItemID = uniqueItemID;
	}

	public List<REREFlagDTO> getFlags() {
		return flags;
	}

	public void setFlags(List<REREFlagDTO> flags) {
		this.flags = flags;
	}

	public int getOpenRepairs() {
		return openRepairs;
	}

	public void setOpenRepairs(int openRepairs) {
		this.openRepairs = openRepairs;
	}
}
