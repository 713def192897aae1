package obvatia.bl.invgen;

import obvatia.bl.billing.InvoiceLineSubType;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.billing.PDInvoiceLineType;
import obvatia.dal.product.PDProduct;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What an invoice run knows of the customer it invoices: the invoice line types defined, the
 * customer's special charges per line type and their amounts, its activities and default cost
 * center, the flags of the direct invoice handling charges and the running line number; and the
 * entities the generators processed (ProcessedInvoiceEntities).
 */
public class InvoiceEntities {

	private final Map<Integer, InvoiceLineType> invoiceLineTypes = new HashMap<>();
	private final Map<Integer, List<SpecialCharge>> invLineTypeCustSpecCharges = new HashMap<>();
	/**
	 * Lookups rely on SpecialCharge's equals and hashCode, unlike the identity set above.
	 */
	private final HashMap<SpecialCharge, Double> custSpecChargeAmounts = new HashMap<>();
	private final Map<Integer, List<InvoiceLineSubType>> invoiceLineSubTypes = new HashMap<>();
	/**
	 * Tracks products and sizes by object identity, not equals. Two distinct objects with the same
	 * ID are each loaded once. One set serves both kinds.
	 */
	private final Set<Object> loadedProductsAndSizes = Collections.newSetFromMap(new IdentityHashMap<>());
	private List<CustomerActivities> customerActivities;
	private CostCenter defaultCostCenter;
	private Language plantLanguage;
	private boolean directInvoiceAllServices;
	private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	/**
	 * Set only through setSkipFlags, which keeps the overall flag consistent with these.
	 */
	private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen;
	private boolean skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm;
	private boolean skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	/**
	 * Starts at 0, so the first getAndIncrementLastLineNumber call returns 1.
	 */
	private int lastLineNumber;
	/**
	 * Created once and kept for the life of this object.
	 */
	private final ProcessedInvoiceEntities processedInvoiceEntities = new ProcessedInvoiceEntities();
	private PDInvoiceLineType pdInvoiceLineType;
	private PDProduct pdProduct;

	/**
	 * Both loaders must be non-null before the subtype, product or size lookups run, or those
	 * calls fail.
	 */
	public InvoiceEntities(PDInvoiceLineType pdInvoiceLineType, PDProduct pdProduct) {
		this.pdInvoiceLineType = pdInvoiceLineType;
		this.pdProduct = pdProduct;
	}

	/**
	 * The invoice line types defined, by their type number.
	 */
	public Map<Integer, InvoiceLineType> getInvoiceLineTypes() {
		return invoiceLineTypes;
	}

	/**
	 * The special charges the customer pays on the lines of a line type, by type number.
	 */
	public Map<Integer, List<SpecialCharge>> getInvLineTypeCustSpecCharges(Customer customer) {
		// The map returned is this object's own, so callers fill it in place.
		return invLineTypeCustSpecCharges;
	}

	/**
	 * The amount (fixed amount or percentage) of each special charge of the customer.
	 */
	public HashMap<SpecialCharge, Double> getCustSpecChargeAmounts(Customer customer) {
		return custSpecChargeAmounts;
	}

	/**
	 * The special charges the customer pays on every line of the invoice (those of no particular
	 * line type).
	 */
	public List<SpecialCharge> getSpecialCharges(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceHeader invoiceHeader,
			ProductListPerCustomer plpc) {
		// Type number 0 holds the charges of no particular line type. A copy is returned, so
		// callers may change it without touching the map. It is empty, never null, when there are
		// none.
		List<SpecialCharge> charges = invLineTypeCustSpecCharges.get(0);
		return charges == null ? new ArrayList<>() : new ArrayList<>(charges);
	}

	/**
	 * The subtype of the line type with its descriptions; an empty subtype when it is not defined.
	 */
	public InvoiceLineSubType getInvoiceLineSubtypeDescriptionHS(int invoiceLineType, int invoiceLineSubType) throws ServerArchipelException {
		// Subtypes are loaded from pdInvoiceLineType once per line type, then taken from this
		// cache.
		List<InvoiceLineSubType> subTypes = invoiceLineSubTypes.get(invoiceLineType);
		if (subTypes == null) {
			subTypes = pdInvoiceLineType.getInvoiceLineSubtypePerType(invoiceLineType);
			invoiceLineSubTypes.put(invoiceLineType, subTypes);
		}
		// The first subtype with a matching number wins.
		for (InvoiceLineSubType subType : subTypes) {
			if (subType.getSubtype() == invoiceLineSubType) {
				return subType;
			}
		}
		// An undefined subtype gets a fresh object with only the number set. It is not cached, so
		// each call returns a new one.
		InvoiceLineSubType none = new InvoiceLineSubType();
		none.setSubtype(invoiceLineSubType);
		return none;
	}

	/**
	 * Loads code, descriptions and settings of the product once.
	 */
	public void getProductFromList(Product product) throws ServerArchipelException {
		// Null products and products with an ID of 0 or less are never loaded or recorded. The add
		// comes before the load, so if genericLoadInfo throws, the product stays marked and is not
		// tried again.
		if (product != null && product.getID() > 0 && loadedProductsAndSizes.add(product)) {
			pdProduct.genericLoadInfo(product);
		}
	}

	/**
	 * Loads code and descriptions of the size once.
	 */
	public void getSizeDefinitionFromList(SizeDefinition sizeDefinition) throws ServerArchipelException {
		// Same rule as for products: a size is loaded only once per object, and only when its ID
		// is above 0.
		if (sizeDefinition != null && sizeDefinition.getID() > 0 && loadedProductsAndSizes.add(sizeDefinition)) {
			pdProduct.genericLoadInfo(sizeDefinition);
		}
	}

	public CostCenter getDefaultCostCenter(long customerID) {
		return defaultCostCenter;
	}

	public void setDefaultCostCenter(CostCenter defaultCostCenter) {
		this.defaultCostCenter = defaultCostCenter;
	}

	public List<CustomerActivities> getCustomerActivities() {
		return customerActivities;
	}

	public void setCustomerActivities(List<CustomerActivities> customerActivities) {
		this.customerActivities = customerActivities;
	}

	public Language getPlantLanguage() {
		return plantLanguage;
	}

	public void setPlantLanguage(Language plantLanguage) {
		this.plantLanguage = plantLanguage;
	}

	public boolean isDirectInvoiceAllServices() {
		return directInvoiceAllServices;
	}

	public void setDirectInvoiceAllServices(boolean directInvoiceAllServices) {
		this.directInvoiceAllServices = directInvoiceAllServices;
	}

	public boolean isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES() {
		return skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	}

	public boolean isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen() {
		return skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen;
	}

	public boolean isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm() {
		return skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm;
	}

	public boolean isSkipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES() {
		return skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES;
	}

	/**
	 * Sets the skip flags of the direct invoice handling charges (setting DIRECTINVHANDLINGCHARGES
	 * 1: direct lines only on the customer's billing day of linen or garments).
	 */
	public void setSkipFlags(boolean linen, boolean garments) {
		// For example, linen true and garments false gives false for the overall flag and false
		// for the residual-value flag.
		this.skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen = linen;
		this.skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm = garments;
		// Lines are skipped as a whole only when both linen and garments skip.
		this.skipLinesAccordingTo_DIRECTINVHANDLINGCHARGES = linen && garments;
		// Residual-value lines follow the garments flag alone.
		this.skipResidualValueLinesAccordingTo_DIRECTINVHANDLINGCHARGES = garments;
	}

	public int getLastLineNumber() {
		return lastLineNumber;
	}

	public void setLastLineNumber(int lastLineNumber) {
		this.lastLineNumber = lastLineNumber;
	}

	/**
	 * The next line number of the invoice.
	 */
	public int getAndIncrementLastLineNumber() {
		// Pre-increment: it stores and returns the new number. After setLastLineNumber(5), the
		// next call returns 6.
		return ++lastLineNumber;
	}

	public ProcessedInvoiceEntities getProcessedInvoiceEntities() {
		return processedInvoiceEntities;
	}
}
