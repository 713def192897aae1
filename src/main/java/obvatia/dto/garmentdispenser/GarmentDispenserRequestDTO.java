/*
 * Adds two lists, dispenser responses and dispenser transactions, to the inherited plant code, so
 * one request type can carry either kind. Each list stays null until it is set, and toString
 * prints both lists together with the plant code.
 */
package obvatia.dto.garmentdispenser;

import obvatia.bl.garment.dispenser.GarmentDispenserResponse;
import obvatia.bl.garment.dispenser.GarmentDispenserTransaction;

import java.util.List;

/**
 * The answers of the dispensers to exported transactions, or the transactions of the dispensers
 * to process.
 */
public class GarmentDispenserRequestDTO extends GarmentDispenserBasicRequestDTO {
	private static final long serialVersionUID = 1L;

	private List<GarmentDispenserResponse> responses;
	private List<GarmentDispenserTransaction> transactions;

	public List<GarmentDispenserResponse> getResponses() {
		return responses;
	}

	public void setResponses(List<GarmentDispenserResponse> responses) {
		this.responses = responses;
	}

	public List<GarmentDispenserTransaction> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<GarmentDispenserTransaction> transactions) {
		this.transactions = transactions;
	}

	@Override
	public String toString() {
		// The plant code is read through the inherited getter because the field is private to the
		// superclass; a list that was never set prints as null.
		return "GarmentDispenserRequestDTO [plantCode=" + getPlantCode() + ", responses=" + responses + ", transactions=" + transactions + "]";
	}
}
