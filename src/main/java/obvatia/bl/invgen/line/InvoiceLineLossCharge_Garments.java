package obvatia.bl.invgen.line;

import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.line.rent.InvoiceLineRentalChargeForLostGarments;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Base of the generators that charge the loss of garments (line type 9): a loss line per wearer
 * inventory at the replacement price of its contract line, and for rented garments the rent of
 * the lost garments taken off again.
 */
public abstract class InvoiceLineLossCharge_Garments extends AbstractInvoiceLineGenerator_PLPCbased {

	protected InvoiceLineLossCharge_Garments(int invoiceLineType, int invoiceLineSubType) {
		super(invoiceLineType, invoiceLineSubType);
	}

	@Override
	protected String getInvoiceLineGeneratorName() {
		return "Loss charge garments";
	}

	/**
	 * Adds the loss line of a quantity of a wearer inventory: at the replacement price of the
	 * contract line, or at the given percentage of it; a customer not charged for losses gets the
	 * line without amount (as a warning). The quantity counts as loss charged on the wearer
	 * inventory.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void createDirectLossInvoiceLine(Customer customer, ProductListPerCustomer plpc, WearerInventory wInv, int quantity,
			Date endDate, InvoiceHeader invoiceHeader, TaxGroup lineTaxGroup, HashMap<SpecialCharge, Double> lineSpecialChargeAmounts,
			long subType, boolean percentageLine, double percentage) throws ServerArchipelException {
		// A quantity of zero or less makes no line and leaves the loss charged quantity of the
		// wearer inventory unchanged.
		if (quantity <= 0) {
			return;
		}
		// With a percentage line the replacement price is scaled, e.g. 40 at 25 percent gives 10.
		double linePrice = plpc.getCurrentPriceValue(3);
		if (percentageLine) {
			linePrice = linePrice * percentage / 100.0;
		}
		// A customer not charged for losses still gets the line and its quantity; only the price
		// of the line is 0.
		boolean charged = customer.isChargeLossCharge();
		InvoiceLineProduct lossLine = createProductInvoiceLineUS(invoiceHeader, plpc.getProduct(), wInv.getSizeDefinition(),
				plpc.getFinishingMethod(), plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(),
				charged ? linePrice : 0, 0, quantity, quantity, wInv.getCircInventory(), true, lineTaxGroup,
				union(specialCharges, (List) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(9)), lineSpecialChargeAmounts,
				linePrice, true, plpc.getProcessBU_ID(), plpc, false);
		lossLine.setInvoiceLineSubType(subType);
		lossLine.setWearerEmployment(wInv.getWearerEmployment());
		if (!charged) {
			lossLine.setRemark(res.getString("txtLossNotCharged"));
		} else if (endDate != null) {
			lossLine.setRemark(res.getString("txtLossEndDate") + " " + endDate);
		}
		lossLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
		invoiceHeader.getInvoiceLines().add(lossLine);
		// The quantity counts as loss charged even when the customer is not charged for it.
		wInv.setLossChargedQty(wInv.getLossChargedQty() + quantity);
		// Only with loss charge inventory type 2, and only once no circulating inventory is left,
		// is the line kept on the wearer inventory.
		if (settingsAndModules.getlossChargeInventoryType() == 2 && wInv.getCircInventory() == 0) {
			wInv.setLossChargeMaxInvoiceLine(lossLine);
		}
		custInvGen.writeDebugMessage(4, "Loss line: Product=" + plpc.getProduct().getCode() + ", Qty=" + quantity + ", Price=" + linePrice
				+ ", Subtype=" + subType);

		// The rent is taken off only for charged losses on contract lines with billing method 1.
		if (charged && plpc.getBillingMethod() == 1) {
			InvoiceLineRentalChargeForLostGarments rentalCharge = custInvGen.getBean(InvoiceLineRentalChargeForLostGarments.class);
			rentalCharge.init(custInvGen, customer);
			// The negative bill quantity makes the rent line take the rent of the lost pieces off.
			rentalCharge.setBillQuantity(-quantity);
			rentalCharge.setSizeDefinition(wInv.getSizeDefinition());
			rentalCharge.setWearerEmployment(wInv.getWearerEmployment());
			AbstractInvoiceLineGenerator_PLPCbased generator = rentalCharge;
			// preparePLPC must run first, since it sets the price and the replaced quantities for
			// the rental generator's own line type.
			generator.preparePLPC(plpc, invoiceHeader);
			generator.doGenerateDirectLines(plpc, invoiceHeader);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static List<SpecialCharge> union(List first, List second) {
		return obvatia.bl.PersistentObject.union(first, second);
	}
}
