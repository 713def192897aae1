package obvatia.bl.invgen.line;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Language;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.billing.PDInvoiceHeader;
import obvatia.dal.product.PDProduct;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;
import obvatia.util.ABSNumberUtils;

import java.sql.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Helpers the invoice line generators share: checks of the line data, descriptions, tax groups
 * and the special charges put on a line.
 */
@Service
public class InvoiceLineUtilityBean implements IABSInjectable {

	private PDInvoiceHeader pdInvoiceHeader;
	private PDProduct pdProduct;
	private InvoiceLineTaxes invoiceLineTaxes;

	/**
	 * Adds to the line's amount the special charges of the line: a fixed amount per billed piece
	 * or a percentage of the amount.
	 */
	public void addSpecialChargesToInvLine(InvoiceLine invLine, List<?> specialCharges, Map<SpecialCharge, Double> specialChargeAmounts,
			boolean settlementActive) {
		// Nothing is added when either argument is null or there are no special charges.
		if (specialCharges == null || specialChargeAmounts == null || specialCharges.isEmpty()) {
			return;
		}
		// The rounding follows the invoice currency's decimals, and 2 when there is no header or
		// no currency.
		int decimals = invLine.getInvoiceHeader() != null && invLine.getInvoiceHeader().getCurrency() != null
				? invLine.getInvoiceHeader().getCurrency().getInvoiceAmountDecimals() : 2;
		double charges = 0;
		for (Object o : specialCharges) {
			SpecialCharge specialCharge = (SpecialCharge) o;
			Double value = specialChargeAmounts.get(specialCharge);
			if (value == null) {
				continue;
			}
			// A percentage is taken of the amount before any charge, so percentages do not
			// compound. Example: amount 100, 5 billed pieces, a fixed 0.50 and 3 percent give 100
			// + 2.50 + 3.00 = 105.50. A charge missing from the amounts is skipped.
			charges += specialCharge.isFixedAmount() ? value * invLine.getBilledQty() : invLine.getAmount() * value / 100.0;
		}
		// The amount is rounded only when something was added.
		if (charges != 0) {
			invLine.setAmount(ABSNumberUtils.round(invLine.getAmount() + charges, decimals));
		}
	}

	/**
	 * Whether a line can be made: a price must be found; without one the customer's log gets a
	 * warning and no line is made.
	 */
	public boolean checkInvoiceLineData(AbstractCustomerInvoiceGenerator<?> custInvGen, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod, double price, double quantity, String lineTypeName, long customerNumber) {
		// Only -999 counts as "no price"; a price of 0 or below still makes a line.
		if (price == -999) {
			custInvGen.writeWarningLOG("\t\t\tCustomer " + customerNumber + ": " + lineTypeName + " line not created, no price for product "
					+ (product == null ? "" : product.getCode()) + ", size " + (sizeDefinition == null ? "" : sizeDefinition.getCode())
					+ ", finishing method " + (finishingMethod == null ? "" : finishingMethod.getCode()) + ". Quantity = " + quantity);
			return false;
		}
		return true;
	}

	/**
	 * Whether the invoice already has a rent (1) or wash (2) line of the contract line.
	 */
	public boolean existsWashOrRentLine(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) {
		for (Object o : invoiceHeader.getInvoiceLines()) {
			InvoiceLine line = (InvoiceLine) o;
			// A line without a type counts as type 0, so it never matches.
			int type = line.getInvoiceLineType() == null ? 0 : line.getInvoiceLineType().getType();
			if ((type == 1 || type == 2) && line instanceof InvoiceLineProduct) {
				ProductListPerCustomer linePlpc = ((InvoiceLineProduct) line).getProductListPerCustomer();
				// The contract lines are compared by ID, not by instance.
				if (linePlpc != null && linePlpc.getID() == plpc.getID()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Whether product, size and finishing method are those of the contract line; its size "*"
	 * stands for every size.
	 */
	public boolean lineBelongToPLPC(ProductListPerCustomer plpc, Product product, SizeDefinition sizeDefinition,
			FinishingMethod finishingMethod) {
		if (product == null || plpc.getProduct() == null || product.getID() != plpc.getProduct().getID()) {
			return false;
		}
		// The finishing method is compared only when both sides have one; a missing one on either
		// side matches.
		if (finishingMethod != null && plpc.getFinishingMethod() != null && finishingMethod.getID() != plpc.getFinishingMethod().getID()) {
			return false;
		}
		// A missing size on either side matches any size.
		if (plpc.getSizeDefinition() == null || sizeDefinition == null) {
			return true;
		}
		return sizeDefinition.getID() == plpc.getSizeDefinition().getID() || "*".equals(plpc.getSizeDefinition().getCode());
	}

	/**
	 * The invoice date of the customer's last invoice before this one.
	 */
	public Date getLastCustomerBillingDate(InvoiceHeader invoiceHeader, InvoiceSettingAndModulesReader settingsAndModules)
			throws ServerArchipelException {
		return pdInvoiceHeader.getLastInvoiceDate(invoiceHeader.getCustomer().getID(), invoiceHeader.getInvoiceDate());
	}

	/**
	 * The description of the line type in the language, else in the plant's language, else its
	 * code.
	 */
	public String getInvLineDescription(InvoiceLineType invoiceLineType, Language language, InvoiceEntities invoiceEntities) {
		return getInvLineDescription(invoiceLineType, language, invoiceEntities.getPlantLanguage(), invoiceEntities);
	}

	String getInvLineDescription(InvoiceLineType invoiceLineType, Language language, Language plantLanguage, InvoiceEntities invoiceEntities) {
		// A null line type gives an empty description.
		if (invoiceLineType == null) {
			return "";
		}
		String description = description(invoiceLineType, language, plantLanguage);
		// The code is the last fallback when neither language has a description.
		return description != null ? description : invoiceLineType.getCode();
	}

	/**
	 * Puts the description of the product or size in the customer's language (else the plant's)
	 * as the one printed.
	 */
	public void updateStrDescription(PersistentObjectDesc po, Language language, InvoiceEntities invoiceEntities) {
		if (po == null) {
			return;
		}
		String description = description(po, language, invoiceEntities.getPlantLanguage());
		// Without a description in either language, the object keeps the one it has.
		if (description == null) {
			return;
		}
		// Only products and size definitions get the description; other types are left as they
		// are.
		if (po instanceof Product) {
			((Product) po).setDescription(description);
		} else if (po instanceof SizeDefinition) {
			((SizeDefinition) po).setDescription(description);
		}
	}

	public void loadProductFromList(Product product) throws ServerArchipelException {
		// A null code is taken as "not loaded yet". Objects with an ID of 0 or less are never
		// loaded.
		if (product != null && product.getID() > 0 && product.getCode() == null) {
			pdProduct.genericLoadInfo(product);
		}
	}

	public void loadSizeDefinitionFromList(SizeDefinition sizeDefinition) throws ServerArchipelException {
		if (sizeDefinition != null && sizeDefinition.getID() > 0 && sizeDefinition.getCode() == null) {
			pdProduct.genericLoadInfo(sizeDefinition);
		}
	}

	/**
	 * The tax group of the lines of the type for the customer's country.
	 */
	public TaxGroup getTaxGroup(AbstractCustomerInvoiceGenerator<?> custInvGen, InvoiceEntities invoiceEntities, Customer customer,
			int invoiceLineType, long productID) throws ServerArchipelException {
		// A customer without a country is looked up with country -1.
		long countryID = customer.getCountry() == null ? -1 : customer.getCountry().getID();
		// The map of tax groups is rebuilt on every call and holds only active groups.
		return invoiceLineTaxes.getTaxGroupPerInvoiceLineType(custInvGen, invoiceEntities, customer.getID(), countryID, true).get(invoiceLineType);
	}

	private static String description(PersistentObjectDesc po, Language language, Language plantLanguage) {
		// A null language goes straight to the plant language.
		DescriptionObject description = language == null ? null : po.getDescription(language);
		if (description == null && plantLanguage != null) {
			description = po.getDescription(plantLanguage);
		}
		return description == null ? null : description.getDescription();
	}
}
