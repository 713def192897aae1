/*
 * Response body for garment dispenser REST calls: on top of the fields inherited from
 * ABSRestReponseEntity it carries three independent, nullable lists (transactions, dispensers and
 * responses), each filled through its setter and read back through its getter.
 */
package obvatia.rest.gd.dtos;

import obvatia.bl.garment.dispenser.GarmentDispenserForMessageBroker;
import obvatia.bl.garment.dispenser.GarmentDispenserResponse;
import obvatia.bl.garment.dispenser.GarmentDispenserTransaction;
import obvatia.rest.dtos.ABSRestReponseEntity;

import java.util.List;

public class GarmentDispenserResponseDTO extends ABSRestReponseEntity{

    private List<GarmentDispenserTransaction> transactions;

    private List<GarmentDispenserForMessageBroker> dispensers;

    private List<GarmentDispenserResponse> responses;

    /**
     * Getters hand back the stored list reference itself, so a caller that changes the list
     * changes what this DTO will serialize.
     */
    public List<GarmentDispenserTransaction> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<GarmentDispenserTransaction> transactions) {
        this.transactions = transactions;
    }

    public List<GarmentDispenserForMessageBroker> getDispensers() {
        return dispensers;
    }

    public void setDispensers(List<GarmentDispenserForMessageBroker> dispensers) {
        this.dispensers = dispensers;
    }

    public List<GarmentDispenserResponse> getResponses() {
        return responses;
    }

    public void setResponses(List<GarmentDispenserResponse> responses) {
        this.responses = responses;
    }
}
