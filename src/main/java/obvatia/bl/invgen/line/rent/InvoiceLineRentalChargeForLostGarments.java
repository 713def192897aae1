/*
 * Builds one rental invoice line for lost garments from a customer product-list entry, billing the
 * quantity and size held in this generator's fields. Callers set billQuantity, sizeDefinition and
 * wearerEmployment through the setters before generation runs. doGenerateDirectLines reads those
 * fields plus inherited state such as price, tax group and charges. A setting-driven mode check
 * decides whether the line is made. The price may then be replaced by a special-size rent price
 * before the line is built, numbered, attached to the invoice header and logged for price audit.
 */
package obvatia.bl.invgen.line.rent;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.GenericRentPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.invgen.line.AbstractInvoiceLineGenerator_PLPCbased;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class InvoiceLineRentalChargeForLostGarments extends AbstractInvoiceLineGenerator_PLPCbased {
	/**
	 * Quantity billed on the line; it is passed for both quantity arguments of the created line.
	 */
	private int billQuantity;
	/**
	 * Size written on the invoice line in place of the product-list entry's own size, and the size
	 * used to look up the special-size rent price.
	 */
	private SizeDefinition sizeDefinition;
	private WearerEmployment wearerEmployment;	
	
	protected InvoiceLineRentalChargeForLostGarments() {
		super(1, 49);
	}
	
	public void setBillQuantity(int billQuantity) {
		this.billQuantity = billQuantity;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}
	
	@Override
	protected String getInvoiceLineGeneratorName(){
		return InvoiceLineGenerator.RENTAL_CHARGE_FOR_LOST_GARMENTS.getName();
	}

	@Override
	protected void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader)
			throws ServerArchipelException {
            // Mode compared against 0, 1 and 2 below; any other value makes the US-branch check
            // false, so no line is made.
            int directInvoiceHandlingCharges = settingsAndModules.getDirectInvoiceHandlingCharges();
            // mode 0: always create the line; mode 1: only for linen/garment products whose lines are not skipped;
            // mode 2: only when the product is billed on the invoice date
            boolean createRentalReduction;
            // Outside the US delivery-days setting the mode is ignored, and the line is made only
            // when the customer's payment method is 1.
            if (settingsAndModules.isDeliveryDaysUS()) {
                    createRentalReduction = (directInvoiceHandlingCharges == 0) ||
                                                                    (directInvoiceHandlingCharges == 1 && ((plpc.getProduct().getTypeOfMerchandise() == 1 && !invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Linen())
                                                                                                    || (plpc.getProduct().getTypeOfMerchandise() == 2 && !invoiceEntities.isSkipLinesAccordingTo_DIRECTINVHANDLINGCHARGES_Garm())))
                                                                    || (directInvoiceHandlingCharges == 2 && plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()));
            } else
                    createRentalReduction = (customer.getPaymentMethod() == 1);

            if (custInvGen.isInvoiceLineTypeDefined(1) && createRentalReduction) {
                    custInvGen.writeDebugMessage(4, "Create Rental line for loss qty: Product=" + plpc.getProduct().getCode() + ", SizeDef=" + plpc.getSizeDefinition().getCode() + ", FinMeth=" + plpc.getFinishingMethod().getCode() + ", BilledQty=" + billQuantity + ", Price="
                                    + price + ", InvoiceLineSubType= " + invoiceLineSubType);
                    ProductListPerCustomer plpcCopy= null;
					// A size code of "*" with the special-size module on and the customer eligible
					// switches pricing to the size in sizeDefinition; the change goes on a copy,
					// so plpc keeps its own size.
					if ("*".equals(plpc.getSizeDefinition().getCode()) && custInvGen.getSettingOrModule().isModuleChargeSpecialSize()
									&& pdPrices.shouldChargeSpecialRentPrice(customer.getID())) {
						// always generate the linen lines with the special size,
                        // if applicable...
						plpcCopy = plpc.makeCopy();
						plpcCopy.setSizeDefinition(sizeDefinition);
						GenericRentPrice grp = pdPrices.findRentPrice(plpcCopy, invoiceHeader.getInvoiceDate());
						if ( grp != null)
						{
							// Overwrites the inherited price field, so the new value is used for
							// the line, for the audit record and by anything that later reads
							// price from this generator; when no rent price is found, the earlier
							// price stays.
							price = grp.getPrice();
						}
						
					}
                    InvoiceLineProduct invoiceLine = createProductInvoiceLineUS(invoiceHeader, plpc.getProduct(), sizeDefinition, plpc.getFinishingMethod(), plpc.getCustomCode(),
                                    plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0, 0, billQuantity, billQuantity, true, taxGroup,
                                    PersistentObject.union(specialCharges, (List) invoiceEntities.getInvLineTypeCustSpecCharges(customer).get(1)), custSpecChargeAmounts, plpc.getCurrentPriceValue(2), true, plpc.getProcessBU_ID(), plpc, false);
                    invoiceLine.setInvoiceLineSubType(49L);
					// The special-size group price is taken from the copy when one was made, so it
					// reflects the substituted size.
					setSpecialSizeGroupPrice(invoiceLine,plpcCopy == null? plpc:plpcCopy,invoiceHeader,2);
					invoiceLine.setWearerEmployment(wearerEmployment);
                    invoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
                    invoiceLine.setParentInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(1));
                    invoiceHeader.getInvoiceLines().add(invoiceLine);
                    // The audit record gets the same price as the line, including any special-size
                    // override.
                    createInvoicePriceAuditInfoProduct(invoiceHeader, plpc, invoiceLine, price, 2);
            }
	}

	public void setWearerEmployment(WearerEmployment wearerEmployment) {
		this.wearerEmployment = wearerEmployment;
	}

	
}
