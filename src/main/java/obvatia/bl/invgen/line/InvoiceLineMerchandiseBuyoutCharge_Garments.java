/*
 * Builds merchandise buyout invoice lines of type 9 for one product-list entry, from the unique
 * and non-unique garment items that the customer invoice generator has collected for each wearer
 * inventory. doGenerateDirectLines first checks that type 9 is defined and that both the customer
 * and the entry are set up for buyout. It then takes the first map of each collection and runs the
 * unique pass before the non-unique pass. Within each pass, items whose reason code forbids a
 * charge go on a zero-priced line. The remaining items go on a charged line whose price a
 * budget-protection percentage may reduce, and the amount removed is recorded as a not-charged
 * line. The unique pass adds the same wearer inventory's non-unique items to its charged line and
 * removes them from the shared map, so the later pass bills only what is left; each new line takes
 * the next shared line number, is added to the header, and has its items linked to it and listed
 * as processed.
 */
package obvatia.bl.invgen.line;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLineProduct;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.invgen.cust.CustomerCollection;
import obvatia.bl.scan.NonUniqueItemMBYO;
import obvatia.bl.scan.UniqueItemMBYO;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Class that extends AbstractInvoiceLineGenerator_PLPCbased in order to create
 * invoice lines of type 9 (merchandise buyout charges for garments).
 */
@Service
@Scope(value = "prototype")
public class InvoiceLineMerchandiseBuyoutCharge_Garments extends AbstractInvoiceLineGenerator_PLPCbased {

    /**
     * Fixes the generator to line type 9 and subtype 31 by delegating to the two-argument
     * constructor.
     */
    @SuppressWarnings("unused")
    InvoiceLineMerchandiseBuyoutCharge_Garments() {
        this(9, 31);
    }

    /**
     * Passes both codes to the superclass constructor unchanged.
     */
    InvoiceLineMerchandiseBuyoutCharge_Garments(int invoiceLineType, int invoiceLineSubType) {
        super(invoiceLineType, invoiceLineSubType);
    }

    @Override
    protected String getInvoiceLineGeneratorName() {
        return InvoiceLineGenerator.MERCHANDISE_BUYOUT_CHARGE_GARMENTS.getName();
    }

    /**
     * Called once per product-list entry, and it returns without adding anything when type 9 is
     * not defined for the module or when the buyout setup checks fail.
     */
    @Override
    protected void doGenerateDirectLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader) throws ServerArchipelException {
        // create product invoice lines of type 9 (MBYO Garments)

        // check if the invoice line type is defined for this module
        if (!custInvGen.isInvoiceLineTypeDefined(9)) {
            return;
        }

        // A missing extra-info record counts as not set up. The entry must also have
        // return-to-stock mode 4, and failing any of these checks skips the entry with a level-3
        // debug message.
        if(invoiceHeader.getCustomer().getCustomerExtraInfo()==null || !invoiceHeader.getCustomer().getCustomerExtraInfo().isMerchandiseBuyoutCharge()
                || plpc.getAllowReturnToStock() != 4){

            // The logged flag falls back to false when extra info is missing, so building the
            // message cannot dereference null.
            custInvGen.writeDebugMessage(3, "customer is not set up for MBYO : module true, customer.MBYO: "
                    + (invoiceHeader.getCustomer().getCustomerExtraInfo()==null ? false : invoiceHeader.getCustomer().getCustomerExtraInfo().isMerchandiseBuyoutCharge()));
            return;
        }
        // The initial collections come back untyped, so they are cast to lists of maps keyed by
        // wearer inventory.
        @SuppressWarnings("unchecked")
        List<Map<WearerInventory, ArrayList<UniqueItemMBYO>>> uniqueItemMBYOLinesCollection =
                (List<Map<WearerInventory, ArrayList<UniqueItemMBYO>>>) custInvGen.getInitialCollection(CustomerCollection.MBYO_UNIQUE_GARMENTS);

        @SuppressWarnings("unchecked")
        List<Map<WearerInventory, ArrayList<NonUniqueItemMBYO>>> nonUniqueItemMBYOLinesCollection =
                (List<Map<WearerInventory, ArrayList<NonUniqueItemMBYO>>>) custInvGen.getInitialCollection(CustomerCollection.MBYO_NONUNIQUE_GARMENTS);

        Map<WearerInventory, ArrayList<UniqueItemMBYO>> uniqueItemMBYOLinesMap = null;
        Map<WearerInventory, ArrayList<NonUniqueItemMBYO>> nonUniqueItemMBYOLinesMap = null;
        // Only the first map of each list is used. A null or empty collection leaves its map null,
        // and that skips the matching pass below.
        if(uniqueItemMBYOLinesCollection != null && !uniqueItemMBYOLinesCollection.isEmpty()) {
            uniqueItemMBYOLinesMap = uniqueItemMBYOLinesCollection.get(0);
        }
        if(nonUniqueItemMBYOLinesCollection != null && !nonUniqueItemMBYOLinesCollection.isEmpty()){
            nonUniqueItemMBYOLinesMap  = nonUniqueItemMBYOLinesCollection.get(0);
        }
        // first we take the unique mbyo lines
        if(uniqueItemMBYOLinesMap != null){
            // The non-unique map is passed in because this pass bills and removes the non-unique
            // items of every wearer inventory it charges. If the non-unique pass ran first, it
            // would leave the map intact, and those items would then be counted a second time
            // here.
            createUniqueItemMBYOInvoiceLines(plpc, invoiceHeader, uniqueItemMBYOLinesMap, nonUniqueItemMBYOLinesMap);
        }
        // now the non unique ones
        if(nonUniqueItemMBYOLinesMap != null){
            createNonUniqueItemMBYOInvoiceLines(plpc, invoiceHeader, nonUniqueItemMBYOLinesMap);
        }

    }

    /**
     * Sets the shared customer field, which the line builder reads for the extend flag and the
     * special charges. It then handles each wearer inventory that belongs to this entry, skipping
     * a null key.
     */
    private void createUniqueItemMBYOInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, Map<WearerInventory, ArrayList<UniqueItemMBYO>> uniqueItemMBYOLinesMap
                                 , Map<WearerInventory, ArrayList<NonUniqueItemMBYO>> nonUniqueItemMBYOLinesMap) throws ServerArchipelException {
        customer = invoiceHeader.getCustomer();
        for(Map.Entry<WearerInventory, ArrayList<UniqueItemMBYO>> key : uniqueItemMBYOLinesMap.entrySet()){
            WearerInventory wInv = key.getKey();
            if(wInv != null){
                if(!invoiceLineUtilityBean.lineBelongToPLPC(plpc, wInv.getProduct(), wInv.getSizeDefinition(), wInv.getFinishingMethod())) {
                    continue;
                }
                // Splits off items whose reason code has a positive ID and does not allow a buyout
                // charge. An item with reason ID 0 or lower stays chargeable whatever its flag
                // says.
                List<UniqueItemMBYO> uniqueItemNotChargedMBYOLines = key.getValue().stream()
                        .filter(ui -> (ui.getReasonCode().getID() > 0 && !ui.getReasonCode().isChargeMBYO()) ).collect(Collectors.toList());
                // This is the list stored in the map, so removeAll below also takes the
                // not-charged items out of the map entry itself.
                ArrayList<UniqueItemMBYO> uniqueItemMBYOLines = key.getValue();
                if(!uniqueItemNotChargedMBYOLines.isEmpty()) {
                    // The zero-priced call passes a null non-unique map, so no non-unique items
                    // are added to the not-charged line.
                    uniqueItemMBYOLines.removeAll(uniqueItemNotChargedMBYOLines);
                    // lines with not charge.
                    createUniqueItemMBYOInvoiceLines(plpc, invoiceHeader, null, wInv, uniqueItemNotChargedMBYOLines, 0.0);
                }
                if(!uniqueItemMBYOLines.isEmpty()) {
                    //charged lines
                    double price = plpc.getCurrentPriceValue(3);
                    // A base price of -999.0 skips the budget-protection reduction, and the full
                    // price is charged.
                    double priceCharged = price;
                    if(price != -999.0 && plpc.getPlpcBudgetProtection() != null && plpc.getPlpcBudgetProtection().getMBYOPercentage() > 0.0){
                        // For example, a price of 40.0 with 25% protection gives 40.0 * (100 - 25)
                        // / 100 = 30.0 charged, and the 10.0 difference per item goes to the
                        // not-charged line.
                        priceCharged = (price * (100 - plpc.getPlpcBudgetProtection().getMBYOPercentage()) / 100);
                        // lines not charged because of budget protection
                        createNotChargedInvoiceLineBP(wInv, price - priceCharged, plpc, nonUniqueItemMBYOLinesMap, uniqueItemMBYOLines);
                    }
                    // The budget-protection record must be written before this call. This call
                    // removes the wearer inventory's non-unique items from the map, and the
                    // not-charged quantity has to include them.
                    createUniqueItemMBYOInvoiceLines(plpc, invoiceHeader, nonUniqueItemMBYOLinesMap, wInv, uniqueItemMBYOLines, priceCharged);
                }
            }
        }
    }

    /**
     * Builds one invoice line for the given items at the given unit price. When a map is passed,
     * that wearer inventory's non-unique items add to the quantity, so 3 unique plus 2 non-unique
     * items bill 5.
     */
    private void createUniqueItemMBYOInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, Map<WearerInventory, ArrayList<NonUniqueItemMBYO>> nonUniqueItemMBYOLinesMap
                                                  , WearerInventory wInv, List<UniqueItemMBYO> uniqueItemMBYOLines, double price) throws ServerArchipelException{
        int billQuantity = uniqueItemMBYOLines.size();
        if(nonUniqueItemMBYOLinesMap != null && nonUniqueItemMBYOLinesMap.get(wInv) != null){
            billQuantity += nonUniqueItemMBYOLinesMap.get(wInv).size();
        }

        // set the extend flag
        boolean extend =
                (settingsAndModules.isDeliveryDaysUS()) ? // if this general option is true
                        plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) : // then the condition will be true if the PLPC is to be billed on invoiceDate
                        (customer.getPaymentMethod() == 1); // else it depends on the customer's payment method

        custInvGen.writeDebugMessage(4,
                "Create MBYO charge invoice line: " + "Product=" + plpc.getProduct().getCode() + ", SizeDef="
                        + plpc.getSizeDefinition().getCode() + ", FinMeth=" + plpc.getFinishingMethod().getCode() + ", BilledQty="
                        + billQuantity + ", Price=" + price + ", InvoiceLineSubType= " + invoiceLineSubType);

        // A wearer inventory with ID 0 takes the entry's size definition instead of its own. The
        // special charges merge the generator's list with the customer's type-9 charges, and the
        // entry's full current price is passed alongside the possibly reduced unit price.
        InvoiceLineProduct mbyoInvoiceLine =
                createProductInvoiceLineUS(invoiceHeader, plpc.getProduct(), (wInv.getID() == 0 ? plpc.getSizeDefinition() :wInv.getSizeDefinition()), plpc.getFinishingMethod(),
                        plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0.0,
                        0.0, billQuantity, billQuantity, extend, taxGroup,
                        PersistentObject.union(specialCharges, (List) invoiceEntities.getInvLineTypeCustSpecCharges(customer)
                                .get(9)), custSpecChargeAmounts, plpc.getCurrentPriceValue(3),
                        true, plpc.getProcessBU_ID(), plpc,false);

        mbyoInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

        // generate the next line number
        mbyoInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());

        // set the invoice line subtype
        mbyoInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);

        // Wearer employment info is loaded and attached only when the wearer inventory has one.
        if(wInv.getWearerEmployment() != null){
            pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInv.getWearerEmployment());
            mbyoInvoiceLine.setWearerEmployment(wInv.getWearerEmployment());
        }
        // Each billed item points back to the line it was billed on, whether that line is charged
        // or zero-priced.
        uniqueItemMBYOLines.stream().forEach(t -> t.setInvoiceLine(mbyoInvoiceLine));

        if(nonUniqueItemMBYOLinesMap != null && nonUniqueItemMBYOLinesMap.get(wInv) != null){
            ArrayList<NonUniqueItemMBYO> nonUniqueItemMBYOLines = nonUniqueItemMBYOLinesMap.get(wInv);
            nonUniqueItemMBYOLines.stream().forEach(t -> t.setInvoiceLine(mbyoInvoiceLine));
        }

        // add this invoice line to the customer's invoice lines
        invoiceHeader.getInvoiceLines().add(mbyoInvoiceLine);
        // Unique items always join the shared processed list. Non-unique items join only when this
        // call billed them through the map.
        invoiceEntities.getProcessedInvoiceEntities().getProcessedUniqueItemMBYO().addAll(uniqueItemMBYOLines);
        if(nonUniqueItemMBYOLinesMap != null && nonUniqueItemMBYOLinesMap.get(wInv) != null) {
            ArrayList<NonUniqueItemMBYO> nonUniqueItemMBYOLines = nonUniqueItemMBYOLinesMap.get(wInv);
            invoiceEntities.getProcessedInvoiceEntities().getProcessedNonUniqueItemMBYO().addAll(nonUniqueItemMBYOLines);
            // The non-unique items are removed from the map once they have been billed here.
            // The zero-priced call passes no map, so they are billed on the charged line or in
            // the non-unique pass and are never counted twice.
            nonUniqueItemMBYOLinesMap.remove(wInv);
        }
        mbyoInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);
    }

    // non unique mbyo lines
    private void createNonUniqueItemMBYOInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader, Map<WearerInventory, ArrayList<NonUniqueItemMBYO>> nonUniqueItemMBYOLinesMap) throws ServerArchipelException {
        if(nonUniqueItemMBYOLinesMap != null) {
            customer = invoiceHeader.getCustomer();
            // Wearer inventories that the unique pass already billed were removed from the map, so
            // this loop sees only those that had no charged unique line.
            for (Map.Entry<WearerInventory, ArrayList<NonUniqueItemMBYO>> key : nonUniqueItemMBYOLinesMap.entrySet()) {
                WearerInventory wInv = key.getKey();
                if (wInv != null) {
                    if (!invoiceLineUtilityBean.lineBelongToPLPC(plpc, wInv.getProduct(), wInv.getSizeDefinition(), wInv.getFinishingMethod())) {
                        continue;
                    }
                    List<NonUniqueItemMBYO> nonUINotChargedMBYOLines = key.getValue().stream()
                            .filter(ui -> (ui.getReasonCode().getID() > 0 && !ui.getReasonCode().isChargeMBYO())).collect(Collectors.toList());
                    // This is the same list object as the entry value. The removeAll below
                    // therefore also shrinks the map's list, and the budget-protection count at
                    // the next step relies on that.
                    ArrayList<NonUniqueItemMBYO> nonUniqueItemMBYOLines = nonUniqueItemMBYOLinesMap.get(wInv);
                    if (!nonUINotChargedMBYOLines.isEmpty()) {
                        nonUniqueItemMBYOLines.removeAll(nonUINotChargedMBYOLines);
                        // lines with not charge.
                        createNonUniqueItemMBYOInvoiceLines(plpc, invoiceHeader, wInv, nonUINotChargedMBYOLines, 0.0);
                    }
                    if (!nonUniqueItemMBYOLines.isEmpty()) {
                        //charged lines
                        double price = plpc.getCurrentPriceValue(3);
                        double priceCharged = price;
                        // Uses the same reduction as the unique pass. Passing a null unique list
                        // makes the not-charged quantity just the chargeable non-unique items left
                        // for this wearer inventory.
                        if (price != -999.0 && plpc.getPlpcBudgetProtection() != null && plpc.getPlpcBudgetProtection().getMBYOPercentage() > 0.0) {
                            priceCharged = (price * (100 - plpc.getPlpcBudgetProtection().getMBYOPercentage()) / 100);
                            // lines not charged because of budget protection
                            createNotChargedInvoiceLineBP(wInv, price - priceCharged, plpc, nonUniqueItemMBYOLinesMap, null);
                        }
                        createNonUniqueItemMBYOInvoiceLines(plpc, invoiceHeader, wInv, nonUniqueItemMBYOLines, priceCharged);
                    }
                }
            }
        }
    }
    /**
     * Builds a line from non-unique items only. Here the size definition always comes from the
     * wearer inventory, and the quantity is simply the number of items given.
     */
    private void createNonUniqueItemMBYOInvoiceLines(ProductListPerCustomer plpc, InvoiceHeader invoiceHeader
                   ,WearerInventory wInv, List<NonUniqueItemMBYO> nonUniqueItemMBYOLines, double price) throws ServerArchipelException{

        int billQuantity = nonUniqueItemMBYOLines.size();

        boolean extend =
                (settingsAndModules.isDeliveryDaysUS()) ? // if this general option is true
                        plpc.isBilledOnDate(invoiceHeader.getInvoiceDate()) : // then the condition will be true if the PLPC is to be billed on invoiceDate
                        (customer.getPaymentMethod() == 1); // else it depends on the customer's payment method

        custInvGen.writeDebugMessage(4,
                "Create MBYO charge invoice line only from nonunique: " + "Product=" + plpc.getProduct().getCode() + ", SizeDef="
                        + plpc.getSizeDefinition().getCode() + ", FinMeth=" + plpc.getFinishingMethod().getCode() + ", BilledQty="
                        + billQuantity + ", Price=" + price + ", InvoiceLineSubType= " + invoiceLineSubType);

        InvoiceLineProduct mbyoInvoiceLine =
                createProductInvoiceLineUS(invoiceHeader, plpc.getProduct(), wInv.getSizeDefinition(), plpc.getFinishingMethod(),
                        plpc.getCustomCode(), plpc.getCustomDescription(), plpc.getBillingMethod(), plpc.getSoilCountMethod(), price, 0.0,
                        0.0, billQuantity, billQuantity, extend, taxGroup,
                        PersistentObject.union(specialCharges, (List) invoiceEntities.getInvLineTypeCustSpecCharges(customer)
                                .get(9)), custSpecChargeAmounts, plpc.getCurrentPriceValue(3),
                        true, plpc.getProcessBU_ID(), plpc,false);

        mbyoInvoiceLine.setDelayedEvenExchange(plpc.getDelayedEvenExchange());

        // generate the next line number
        mbyoInvoiceLine.setLineNumber(invoiceEntities.getAndIncrementLastLineNumber());
        // set the invoice line subtype
        mbyoInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);
        if(wInv.getWearerEmployment() != null){
            pdWearerEmploymentLink.loadRelatedInfoForInvoice(wInv.getWearerEmployment());
        }
        // Wearer employment is set even when it is null, but related info is loaded only when it
        // is present.
        mbyoInvoiceLine.setWearerEmployment(wInv.getWearerEmployment());

        nonUniqueItemMBYOLines.stream().forEach(t -> t.setInvoiceLine(mbyoInvoiceLine));

        mbyoInvoiceLine.setInvoiceLineSubType(invoiceLineSubType);

        // add this invoice line to the customer's invoice lines
        invoiceHeader.getInvoiceLines().add(mbyoInvoiceLine);
        invoiceEntities.getProcessedInvoiceEntities().getProcessedNonUniqueItemMBYO().addAll(nonUniqueItemMBYOLines);

    }

    /**
     * Records the per-item amount withheld by budget protection as a not-charged line with reason
     * 3. For 3 unique and 2 non-unique items with 10.0 withheld, the quantity is 5 and the amount
     * is 50.0.
     */
    public void createNotChargedInvoiceLineBP(WearerInventory wInv, double price, ProductListPerCustomer plpc,
                        Map<WearerInventory,ArrayList<NonUniqueItemMBYO>> nonUniqueItemMBYOLinesMap , List<UniqueItemMBYO> uniqueItemMBYOLines) throws ServerArchipelException {


        int billQuantity = ((uniqueItemMBYOLines != null ? uniqueItemMBYOLines.size() : 0)
                + ((nonUniqueItemMBYOLinesMap != null && nonUniqueItemMBYOLinesMap.get(wInv) != null)?nonUniqueItemMBYOLinesMap.get(wInv).size():0));
         // Nothing is recorded for an empty item set or for a withheld price of zero or less, as
         // when a negative base price makes the difference negative.
         if(billQuantity <= 0 || price <= 0.0){
             return;
         }
         DTONotChargedInvoiceLineInput notChargedInvoiceLineInput = new DTONotChargedInvoiceLineInput();
        // The stored type is the ID of the type-9 entry in the line-type map, not the code 9
        // itself.
        notChargedInvoiceLineInput.setInvoiceLineType(invoiceEntities.getInvoiceLineTypes().get(9).getID())
                .setInvoiceLineSubType(invoiceLineSubType)
                .setNoChargeReason(3).setPlpc(plpc).setWearerInventory(wInv)
                .setBillQuantity(billQuantity).setPrice(price).setAmount(billQuantity * price);
        // Turns the DTO into a not-charged line and appends it to the shared collection of
        // not-charged lines.
        invoiceEntities.getProcessedInvoiceEntities().getNotChargedInvoiceLineCollection().add(createNotChargedInvoiceLine(notChargedInvoiceLineInput));

    }
}
