/*
 * Checks a scanned unique bundle code against a packing note and, when allowed, books the bundle
 * on one of the note's lines. Callers must run initComponents with the request, then
 * isBundleInValidRange, which loads the packing note into a field, and only then
 * validateUniqueBundle, which reads that field. Validation rejects unknown, already shipped,
 * wrong-customer, unlisted or pack bundles. On a first call it either books the bundle on the
 * requested line or returns a question code (1, 2 or 3); on a second call it books it, creating a
 * new line when the answer is 2. Prototype scope gives each lookup its own instance, since this
 * state lives in fields.
 */
package obvatia.bl.webservices.pa;

import obvatia.bl.Main;
import obvatia.bl.applicationaccess.ConfigurationService;
import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.scan.ScanException;
import obvatia.bl.scan.ScanProcesses;
import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDDepartment;
import obvatia.dal.customer.PDDistributionPoint;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.dal.scan.PDUniqueBundle;
import obvatia.dto.pa.PAUniqueItemPoolValidationAndProcessingDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.WebServicesException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PAUniqueBundleScan {

    private PDPackingNote pdPackingNote;
    private ConfigurationService configurationService;
    private PDUniqueBundle pdUniqueBundle;
    private PDCustomer pdCustomer;
    private PDDepartment pdDepartment;
    private PDDistributionPoint pdDistributionPoint;
    private PDProductListPerCustomer pdProductListPerCustomer;
    private PDPackingNoteLine pdPackingNoteLine;

    /**
     * Request set by initComponents; supplies the packing note ID, the scanned code, the requested
     * line ID and, on a second call, the answer.
     */
    private PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool;
    /**
     * Filled only by isBundleInValidRange and then read by validateUniqueBundle and
     * processUniqueBundleScan.
     */
    private PackingNote packingNote;


    /**
     * Stores the request reference; must precede both public checks.
     */
    public void initComponents(PAUniqueItemPoolValidationAndProcessingDTO uniqueItemPool) {
        this.uniqueItemPool = uniqueItemPool;
    }

    public boolean isBundleInValidRange() throws Exception {
        // The note is built from the request ID and loaded first, because its distribution point
        // and that point's department are reached through the loaded note, in that order.
        packingNote = new PackingNote(uniqueItemPool.getPnID());
        pdPackingNote.loadInfo(packingNote);
        pdDistributionPoint.loadInfo(packingNote.getDistributionPoint());
        pdDepartment.loadInfo(packingNote.getDistributionPoint().getDepartment());
        return isInValidRange();
    }

    /**
     * Filters configurations on the note's processing business unit and package type value 4;
     * returns true at the first one whose format matches the scanned code, and false for a null or
     * empty list or no match.
     */
    private boolean isInValidRange() throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("businessUnit", 1 , packingNote.getProcessBU().getID(), 9);
        sc.addCondition("packageType", 1 , 4, 9);

        List<UniqueIdConfiguration> idCodeRanges = configurationService.getAllUniqueIdConfigurations(sc);
        if(idCodeRanges != null && !idCodeRanges.isEmpty()) {
            return idCodeRanges.stream()
                    .filter(uiConf -> uiConf.doesMatchConfiguration(uiConf.getFormat(), uniqueItemPool.getUniqueItemIdCode()))
                    .findFirst()
                    .isPresent();
        }
        return false;
    }


    public PAUniqueItemPoolValidationAndProcessingDTO validateUniqueBundle() throws ServerArchipelException, WebServicesException {
        // Looked up by the processing business unit and scanned code; a null result means no such
        // bundle and ends in ERR_UB_001.
        UniqueBundle uniqueBundle = pdUniqueBundle.getUniqueBundleIDCode(packingNote.getProcessBU().getID(), uniqueItemPool.getUniqueItemIdCode());
        PAUniqueItemPoolValidationAndProcessingDTO paResponse = new PAUniqueItemPoolValidationAndProcessingDTO();

        if(!existsUniqueBundle(uniqueBundle)) {
            throw new WebServicesException("ERR_UB_001");
        }

        // An outscan date or a positive delivery note number means the bundle was already shipped,
        // so ERR_UB_002.
        if(uniqueBundle.getOutscanDate() != null || uniqueBundle.getDeliveryNoteNumber()>0) {
            throw new WebServicesException("ERR_UB_002");
        }

        // A bundle without a customer skips this check entirely.
        if(uniqueBundle.getCustomer() != null) {
            Customer relatedCustForPN = pdCustomer.getCustomerRelatedInfo(packingNote.getCustomer().getID());
            Customer relatedCustForBundle = pdCustomer.getCustomerRelatedInfo(uniqueBundle.getCustomer().getID());

            if(packingNote.getCustomer().getID() != uniqueBundle.getCustomer().getID()) {
                // Different customers still pass if either one's related customer is the other, or
                // both share one related customer. Example: note 10, bundle 20 with related 10
                // passes, and related 30 on both sides passes. Only when all three links fail is
                // ERR_UB_004 returned in the response with the bundle's customer number, not
                // thrown.
                if((relatedCustForBundle == null || relatedCustForBundle.getID() != packingNote.getCustomer().getID()) &&
                        (relatedCustForPN == null || relatedCustForPN.getID() != uniqueBundle.getCustomer().getID()) &&
                        (relatedCustForPN == null || relatedCustForBundle == null || relatedCustForPN.getID() != relatedCustForBundle.getID())) {
                    paResponse.setErrorCode("ERR_UB_004");
                    paResponse.setWrongCustomer(uniqueBundle.getCustomer().getNumber());
                    return paResponse;
                }
            }
        }

        // -1 marks a bundle without finishing method for both the product-list lookup and the line
        // search.
        long finishingMethodID = -1L;
        if(uniqueBundle.getFinishingMethod() != null) {
            finishingMethodID = uniqueBundle.getFinishingMethod().getID();
        }

        // Needs a product-list entry valid today for the note's customer and the bundle's product,
        // size and finishing method, else ERR_UB_005; the pack check comes after it.
        ProductListPerCustomer plpc = pdProductListPerCustomer.getProductListPerCustomer(Date.valueOf(LocalDate.now()),
                packingNote.getCustomer().getID(), uniqueBundle.getProduct().getID(), uniqueBundle.getSizeDefinition().getID(), finishingMethodID);
        if(plpc == null) {
            throw new WebServicesException("ERR_UB_005");
        }

        if(uniqueBundle.getProduct().isPack()) {
            throw new WebServicesException("ERR_UB_003");
        }

        // A ScanProcesses bean is fetched and initialised with null before booking.
        ScanProcesses scanProcesses = Main.getBean(ScanProcesses.class);
        scanProcesses.initialize(null);

        // The requested line is loaded even on an answer-2 second call, where it is replaced by
        // the newly created line.
        PackingNoteLine pnl = new PackingNoteLine(uniqueItemPool.getPackingNoteLineID());
        pdPackingNoteLine.load(pnl);

        // Second call, after the validation question has been answered
        if(uniqueItemPool.isCalledSecondTime()) {
            // Answer 2 creates, stores and reloads a new line before booking. Any exception here,
            // including ERR_UB_008 from processUniqueBundleScan, surfaces as code 999.
            if(uniqueItemPool.getValidateQuestion() == 2) {
                try {
                    pnl = createPnlFromBundle(packingNote, uniqueBundle);
                    pdPackingNoteLine.create(pnl);
                    pdPackingNoteLine.load(pnl);

                    processUniqueBundleScan(uniqueBundle, scanProcesses, pnl);

                } catch (Exception e) {
                    throw new WebServicesException("999", e);
                }
            } else {
                processUniqueBundleScan(uniqueBundle, scanProcesses, pnl);
            }

        } else {
            // A match needs equal product, size and finishing method and a line that has a
            // finishing method, so a bundle with ID -1 only matches a line whose method ID is also
            // -1.
            if(uniqueBundle.getProduct().getID() == pnl.getProduct().getID() && uniqueBundle.getSizeDefinition().getID() == pnl.getSizeDefinition().getID() &&
                    pnl.getFinishingMethod() != null && finishingMethodID == pnl.getFinishingMethod().getID()) {
                // Overdelivery: delivered 8 plus quantity 5 gives 13, which exceeds 10 to deliver,
                // so question 3 is returned without booking; 8 plus 2 equals 10 and passes.
                if (pnl.getDeliveredAmount() + uniqueBundle.getQuantity() > pnl.getToBeDeliveredAmount()) {
                    paResponse.setValidateQuestion(3);
                    return paResponse;
                }
                processUniqueBundleScan(uniqueBundle, scanProcesses, pnl);
            } else {
                // A positive ID of another line for the same product, size and finishing method is
                // returned with question 1; without one, question 2 offers a new line.
                long pnlForProductID = pdPackingNoteLine.getPackingNoteLine(uniqueItemPool.getPnID(), uniqueBundle.getProduct().getID(), uniqueBundle.getSizeDefinition().getID(), finishingMethodID);
                if (pnlForProductID > 0) {
                    paResponse.setValidateQuestion(1);
                    paResponse.setPackingNoteLineID(pnlForProductID);
                } else {
                    paResponse.setValidateQuestion(2);
                }
            }
        }

        // Read after any booking, so it includes the bundle when it was booked; question responses
        // report the requested line's current amount.
        paResponse.setDeliveredQty(pnl.getDeliveredAmount());
        return paResponse;
    }

    /**
     * Raises the line's delivered amount in memory before the outscan, so the scan process sees
     * the new total. It reloads the line's note, then resets AUXILIARYSTATUS to 0. A ScanException
     * becomes ERR_UB_008 and skips the reset.
     */
    private void processUniqueBundleScan(UniqueBundle uniqueBundle, ScanProcesses scanProcesses, PackingNoteLine pnl) throws ServerArchipelException, WebServicesException {
        pnl.setDeliveredAmount(pnl.getDeliveredAmount() + uniqueBundle.getQuantity());
        pdPackingNote.loadInfo(pnl.getPackingNote());
        try {
            scanProcesses.processOutScanBundleOnDeliveryNote(uniqueBundle, packingNote.getCustomer().getID(), pnl, false);
            pdPackingNoteLine.updateColumn(PackingNoteLine.class.getSimpleName(), "AUXILIARYSTATUS", pnl.getID(), 0);
        }catch(ScanException e) {
            throw new WebServicesException("ERR_UB_008", e);
        }
    }

    private boolean existsUniqueBundle(UniqueBundle uniqueBundle) {
        return uniqueBundle != null;
    }

    /**
     * Builds an unsaved line (ID 0, DB flag 'I') with the bundle's product, size and finishing
     * method. Without a bundle finishing method, it takes the one from the product-list entry for
     * the note's delivery date, which must then exist. The packing sequence comes from the
     * product, the free-of-charge reason from the note, and the user and timestamps from the
     * session and clock.
     */
    public PackingNoteLine createPnlFromBundle(PackingNote packingNote, UniqueBundle uniqueBundle) throws Exception {
        PackingNoteLine pnLine = new PackingNoteLine(0);
        pnLine.setDbFlag('I');
        pnLine.setProduct(new Product(uniqueBundle.getProduct().getID()));
        pnLine.setSizeDefinition(new SizeDefinition(uniqueBundle.getSizeDefinition().getID()));
        if (uniqueBundle.getFinishingMethod() != null)
            pnLine.setFinishingMethod(new FinishingMethod(uniqueBundle.getFinishingMethod().getID()));
        else {
            ProductListPerCustomer plpc;
            plpc = pdProductListPerCustomer.getProductListPerCustomer(packingNote.getDeliveryDate(), packingNote.getCustomer().getID(), uniqueBundle.getProduct().getID(),
                    uniqueBundle.getSizeDefinition().getID(), -1);
            pnLine.setFinishingMethod(new FinishingMethod(plpc.getFinishingMethod().getID()));
        }
        pnLine.setPackingNote(packingNote);
        pnLine.setOrigin(1);
        pnLine.setSystemUserID(ServerSessionMgr.getCurrentSysUserID());
        pnLine.setTimestamp(Timestamp.valueOf(LocalDateTime.now()));
        pnLine.setPackingSequence(uniqueBundle.getProduct().getPackingSequence());
        pnLine.setFreeOfChargeReason(packingNote.getFreeOfChargeReason());
        pnLine.setCreationTimestamp(Timestamp.valueOf(LocalDateTime.now()));
        pnLine.setCreationSystemUserId(ServerSessionMgr.getCurrentSysUserID());
        return pnLine;
    }
}
