/*
 * Carries one invoice line's turnover group lookup between steps: the inputs the lookup needs, the
 * tables of turnover groups it may search, and flags that steer how far it goes and what is done
 * with the result. Every field is a mutable reference handed in and out by plain accessors, and
 * the tables are not copied, so a change made through one holder is seen by every holder that
 * shares them. Only the taxes map and the loadProduct flag start with values. Every other
 * reference starts null and every other flag starts false.
 */
package obvatia.bl.billing;

import obvatia.bl.customer.Currency;
import obvatia.bl.customer.Customer;

import java.util.HashMap;
import java.util.Map;

/**
 * An invoice line whose turnover group is looked for, with what the lookup needs: the customer
 * and currency, the turnover groups per line type and per subtype, the taxes and US tax
 * authorities, and what to do with the result.
 */
public class TurnoverGroupForInvoiceLineProcessingDTO {

	/**
	 * The line being processed; the setter stores the reference, so a change made to the line
	 * through this holder is a change to the caller's line.
	 */
	private InvoiceLine invoiceline;
	private Customer customer;
	private Currency currency;
	/**
	 * Keyed by line type as an Integer. Map.get returns null for a missing type, so callers have
	 * to treat null as no group for that type.
	 */
	private Map<Integer, TurnoverGroup> turnoverGroupsPerLineTypes;
	/**
	 * The arrays, unlike the maps, are looked up by position. An index past the end throws
	 * ArrayIndexOutOfBoundsException instead of returning null as the maps do.
	 */
	private TurnoverGroup[] turnoverGroups;
	private TurnoverGroup[] turnoverGroupsPerSubtypesBudget;
	private TurnoverGroup[] turnoverGroupsPerSubtypesRepair;
	private TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts;
	/**
	 * The emblem and loss subtypes are keyed by a Long ID. The loss table is declared as HashMap,
	 * so its setter accepts no other kind of Map.
	 */
	private Map<Long, TurnoverGroup> turnoverGroupsPerSubtypesEmblem;
	private HashMap<Long, TurnoverGroup> turnoverGroupsPerSubtypesLoss;
	/**
	 * Starts as an empty map, so a lookup by tax key works before any setter is called; passing
	 * null to setTaxes gives that up.
	 */
	private Map<String, TurnoverGroup> taxes = new HashMap<>();
	private TaxAuthoritiesUS taxAuthoritiesUS;
	/**
	 * True by default, unlike every other flag here, so a holder that was never set reads as
	 * wanting the product loaded.
	 */
	private boolean loadProduct = true;
	private boolean taxDefinitionUS;
	private boolean turnoverGroupObligated;
	private boolean updateInvoiceLine;
	private boolean shouldDetermineTurnoverGroupOnCustomerLevel;

	public InvoiceLine getInvoiceline() {
		return invoiceline;
	}

	public void setInvoiceline(InvoiceLine invoiceline) {
		this.invoiceline = invoiceline;
	}

	public Customer getCustomer() {
		return customer;
	}

	public void setCustomer(Customer customer) {
		this.customer = customer;
	}

	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public Map<Integer, TurnoverGroup> getTurnoverGroupsPerLineTypes() {
		return turnoverGroupsPerLineTypes;
	}

	public void setTurnoverGroupsPerLineTypes(Map<Integer, TurnoverGroup> turnoverGroupsPerLineTypes) {
		this.turnoverGroupsPerLineTypes = turnoverGroupsPerLineTypes;
	}

	public TurnoverGroup[] getTurnoverGroups() {
		return turnoverGroups;
	}

	public void setTurnoverGroups(TurnoverGroup[] turnoverGroups) {
		this.turnoverGroups = turnoverGroups;
	}

	public TurnoverGroup[] getTurnoverGroupsPerSubtypesBudget() {
		return turnoverGroupsPerSubtypesBudget;
	}

	public void setTurnoverGroupsPerSubtypesBudget(TurnoverGroup[] turnoverGroupsPerSubtypesBudget) {
		this.turnoverGroupsPerSubtypesBudget = turnoverGroupsPerSubtypesBudget;
	}

	public TurnoverGroup[] getTurnoverGroupsPerSubtypesRepair() {
		return turnoverGroupsPerSubtypesRepair;
	}

	public void setTurnoverGroupsPerSubtypesRepair(TurnoverGroup[] turnoverGroupsPerSubtypesRepair) {
		this.turnoverGroupsPerSubtypesRepair = turnoverGroupsPerSubtypesRepair;
	}

	public TurnoverGroup[] getTurnoverGroupsPerSubtypesServiceCosts() {
		return turnoverGroupsPerSubtypesServiceCosts;
	}

	public void setTurnoverGroupsPerSubtypesServiceCosts(TurnoverGroup[] turnoverGroupsPerSubtypesServiceCosts) {
		this.turnoverGroupsPerSubtypesServiceCosts = turnoverGroupsPerSubtypesServiceCosts;
	}

	public Map<Long, TurnoverGroup> getTurnoverGroupsPerSubtypesEmblem() {
		return turnoverGroupsPerSubtypesEmblem;
	}

	public void setTurnoverGroupsPerSubtypesEmblem(Map<Long, TurnoverGroup> turnoverGroupsPerSubtypesEmblem) {
		this.turnoverGroupsPerSubtypesEmblem = turnoverGroupsPerSubtypesEmblem;
	}

	public HashMap<Long, TurnoverGroup> getTurnoverGroupsPerSubtypesLoss() {
		return turnoverGroupsPerSubtypesLoss;
	}

	public void setTurnoverGroupsPerSubtypesLoss(HashMap<Long, TurnoverGroup> turnoverGroupsPerSubtypesLoss) {
		this.turnoverGroupsPerSubtypesLoss = turnoverGroupsPerSubtypesLoss;
	}

	/**
	 * Returns the live map, so entries a caller puts in land in this holder.
	 */
	public Map<String, TurnoverGroup> getTaxes() {
		return taxes;
	}

	public void setTaxes(Map<String, TurnoverGroup> taxes) {
		this.taxes = taxes;
	}

	public TaxAuthoritiesUS getTaxAuthoritiesUS() {
		return taxAuthoritiesUS;
	}

	public void setTaxAuthoritiesUS(TaxAuthoritiesUS taxAuthoritiesUS) {
		this.taxAuthoritiesUS = taxAuthoritiesUS;
	}

	public boolean isLoadProduct() {
		return loadProduct;
	}

	public void setLoadProduct(boolean loadProduct) {
		this.loadProduct = loadProduct;
	}

	public boolean isTaxDefinitionUS() {
		return taxDefinitionUS;
	}

	public void setTaxDefinitionUS(boolean taxDefinitionUS) {
		this.taxDefinitionUS = taxDefinitionUS;
	}

	public boolean isTurnoverGroupObligated() {
		return turnoverGroupObligated;
	}

	public void setTurnoverGroupObligated(boolean turnoverGroupObligated) {
		this.turnoverGroupObligated = turnoverGroupObligated;
	}

	public boolean isUpdateInvoiceLine() {
		return updateInvoiceLine;
	}

	public void setUpdateInvoiceLine(boolean updateInvoiceLine) {
		this.updateInvoiceLine = updateInvoiceLine;
	}

	public boolean isShouldDetermineTurnoverGroupOnCustomerLevel() {
		return shouldDetermineTurnoverGroupOnCustomerLevel;
	}

	public void setShouldDetermineTurnoverGroupOnCustomerLevel(boolean shouldDetermineTurnoverGroupOnCustomerLevel) {
		this.shouldDetermineTurnoverGroupOnCustomerLevel = shouldDetermineTurnoverGroupOnCustomerLevel;
	}
}
