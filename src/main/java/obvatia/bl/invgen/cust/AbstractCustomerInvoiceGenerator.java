package obvatia.bl.invgen.cust;

import obvatia.bl.ABSModules;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The invoice generator of one customer: the settings and modules of the run, the customer's
 * invoice entities and the collections its line generators share (loaded once per run by
 * loadInitialCollection, reduced by what the generators charged).
 */
public abstract class AbstractCustomerInvoiceGenerator<E extends InvoiceEntities> implements MethodObject {

	protected final Logger logger = LogManager.getLogger(getClass());

	protected InvoiceSettingAndModulesReader settingsAndModules;
	protected E invoiceEntities;
	protected Customer customer;
	/**
	 * One list per collection for the lifetime of this generator, so for the one customer of the
	 * run.
	 */
	private final Map<CustomerCollection, ArrayList<Object>> initialCollections = new EnumMap<>(CustomerCollection.class);

	/**
	 * Loads a collection of the customer for the run.
	 */
	protected abstract ArrayList<?> loadInitialCollection(CustomerCollection collection) throws ServerArchipelException;

	/**
	 * The collection of the customer, loaded on first use.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList getInitialCollection(CustomerCollection collection) throws ServerArchipelException {
		ArrayList<Object> data = initialCollections.get(collection);
		if (data == null) {
			ArrayList<?> loaded = loadInitialCollection(collection);
			// The loaded list is copied, so reductions never touch what the loader returned. A
			// null result is cached as an empty list and is not loaded again.
			data = loaded == null ? new ArrayList<>() : new ArrayList<>(loaded);
			initialCollections.put(collection, data);
		}
		return data;
	}

	/**
	 * Takes what a generator processed out of the collection, so no other generator (or invoice
	 * of the run) charges it again.
	 */
	public void reduceDataToProcess(CustomerCollection collection, Collection<?> processed) {
		ArrayList<Object> data = initialCollections.get(collection);
		// Nothing happens for a collection not loaded yet. The identity check keeps a list from
		// being removed from itself, which would empty it. removeAll matches by equals.
		if (data != null && processed != null && data != processed) {
			data.removeAll(processed);
		}
	}

	public boolean isInvoiceLineTypeDefined(int invoiceLineType) throws ServerArchipelException {
		return invoiceEntities.getInvoiceLineTypes().containsKey(invoiceLineType);
	}

	public InvoiceSettingAndModulesReader getSettingOrModule() {
		return settingsAndModules;
	}

	public E getInvoiceEntities() {
		return invoiceEntities;
	}

	@Override
	public boolean hasModule(ABSModules module) {
		return settingsAndModules.hasModule(module);
	}

	/**
	 * Writes the message to the run's log when the setting DEBUG_LEVEL is at least its level.
	 */
	public void writeDebugMessage(int level, String message) {
		// Without settings every message is written. Each level above 1 adds one tab, so level 3
		// is indented by two tabs.
		if (settingsAndModules == null || level <= settingsAndModules.getDEBUG_LEVEL()) {
			logger.info("{}{}", "\t".repeat(Math.max(level - 1, 0)), message);
		}
	}

	public void writeWarningLOG(String message) {
		logger.warn(message);
	}
}
