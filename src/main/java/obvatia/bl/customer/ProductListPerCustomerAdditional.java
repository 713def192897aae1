/*
 * Copies the active product-list-per-customer rows of one source customer to each customer a
 * search returns, and reports every step to a progress listener and an optional log file.
 * copyProductListPerCustomer picks the entry path. copyPLPC selects the source rows and
 * destination customers, runs the per-row checks and prints the report. processData builds and
 * stores one copy, with its adjusted fields, delivery days, customer prices and contract link. The
 * two counters in nrRows are shared between copyPLPC and processData and end up in the totals,
 * while small helpers wrap report text, write the log, find a previous billing date and compare
 * contracts.
 */
package obvatia.bl.customer;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.contract.ContractProductPLPC;
import obvatia.bl.garment.StockRoom;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.contract.PDContract;
import obvatia.dal.contract.PDContractProduct;
import obvatia.dal.contract.PDContractProductPLPC;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDDeliveryScheme;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.customer.ProductListPerCustomerPDAdditional;
import obvatia.dto.DTOCode;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

/**
 * Spring service that holds the copy job. Its fields are only the data-access collaborators and
 * constants, so all data of a run lives in local variables and parameters passed between copyPLPC
 * and processData.
 */
@Service
public class ProductListPerCustomerAdditional implements MethodObject {

    /**
     * Used both as the line end that addToLog appends and as a message of its own, so a blank
     * report line becomes two CRLF pairs in the log file.
     */
    private static final String NEWLINE = "\r\n";
    private static final String SPACE = " ";

    /**
     * Values of the createOrCopy argument: 1 lets the copy create a missing product group entry
     * and customer activity, while 2 requires the product group to exist and be active already.
     * Any other value skips both mode blocks in copyPLPC and processData, so only the shared
     * checks run before a row is copied.
     */
    private static final int PGPC_TYPE_CREATE = 1;
    private static final int PGPC_TYPE_COPY = 2;

    // positions in the nrRows counter list
    private static final int TOTALNRROWSSKIPPED = 0;
    /**
     * Index 1 holds successful copies. Both indexes must hold a zero before the first set call,
     * because ArrayList.set on an absent index throws IndexOutOfBoundsException.
     */
    private static final int TOTALNRROWSSUCCESSFULLYCOPIED = 1;

    /**
     * Loads the source customer so its number and name can be printed.
     */
    private PDCustomer pdCustomer;
    /**
     * Runs the per-row existence checks, the missing price list check and the default stockroom
     * lookup, and stores each new row.
     */
    private PDProductListPerCustomer pdProductListPerCustomer;
    /**
     * Finds the contract product a new row is linked to, and tells whether source products lie
     * outside the destination contracts.
     */
    private PDContractProduct pdContractProduct;
    /**
     * Stores the link records between a new row and its contract product.
     */
    private PDContractProductPLPC pdContractProductPLPC;
    /**
     * Fills in a substituted delivery scheme so its code can be printed in the remark.
     */
    private PDDeliveryScheme pdDeliveryScheme;

    /**
     * Creates the missing product group entry and customer activities in create mode.
     */
    private CustomerService customerService;
    /**
     * Looks up contracts by customer and date, and whether a contract accepts non-contract
     * products for several customers.
     */
    private PDContract pdContract;

    /**
     * Entry point that takes the full filter set: the source customer and product selection, five
     * merchandise type switches, the destination number range, optional chain, market segment and
     * business unit filters, the mode, whether customer specific prices are copied, and canCommit,
     * which separates a final run from a test run. Every argument goes unchanged to copyPLPC.
     */
    public void copyProductListPerCustomer(ProxyCallbackProgressListener proxyPL,
                                           FileWriter logProcessing,
                                           long fromCustomerID,
                                           long fromProductGroupID,
                                           boolean allProductGroups,
                                           boolean allProducts,
                                           String fromProductCode,
                                           String toProductCode,
                                           boolean nonGarments,
                                           boolean garments,
                                           boolean sales,
                                           boolean emblems,
                                           boolean residential,
                                           long minCustomerNumber,
                                           long maxCustomerNumber,
                                           boolean onlyChain,
                                           long chainID,
                                           boolean onlyMarketSegment,
                                           long marketSegmentID,
                                           boolean onlyBU,
                                           long businessUnitID,
                                           int createOrCopy,
                                           boolean customerSpecificPrices,
                                           boolean canCommit
    ) throws Exception {

        // In a test run copyPLPC is called directly on this instance instead of through
        // runThroughProxy, so whatever the proxy adds around its @AbsTransactional annotation is
        // not applied to that call.
        if (canCommit) {
            // run through proxy only when actual commit is requested
            runThroughProxy(this).copyPLPC(proxyPL, logProcessing, fromCustomerID, fromProductGroupID,
                    allProductGroups, allProducts, fromProductCode, toProductCode, nonGarments, garments, sales,
                    emblems, residential, minCustomerNumber, maxCustomerNumber, onlyChain, chainID, onlyMarketSegment,
                    marketSegmentID, onlyBU, businessUnitID, createOrCopy, customerSpecificPrices, canCommit);
        } else {
            copyPLPC(proxyPL, logProcessing, fromCustomerID, fromProductGroupID,
                    allProductGroups, allProducts, fromProductCode, toProductCode, nonGarments, garments, sales,
                    emblems, residential, minCustomerNumber, maxCustomerNumber, onlyChain, chainID, onlyMarketSegment,
                    marketSegmentID, onlyBU, businessUnitID, createOrCopy, customerSpecificPrices, canCommit);
        }
    }

    /**
     * Runs the whole copy in its own transaction (REQUIRES_NEW). It prints a header, the source
     * customer and the list of source rows, then one line per destination customer followed by a
     * remark block per source row. Rows that fail a check are counted as skipped and reported; all
     * other rows are handed to processData. Any exception inside the try block goes to
     * ExceptionHandlerServer.handle, so what the caller sees depends on that handler.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public void copyPLPC(ProxyCallbackProgressListener proxyPL,
                         FileWriter logProcessing,
                         long fromCustomerID,
                         long fromProductGroupID,
                         boolean allProductGroups,
                         boolean allProducts,
                         String fromProductCode,
                         String toProductCode,
                         boolean nonGarments,
                         boolean garments,
                         boolean sales,
                         boolean emblems,
                         boolean residential,
                         long minCustomerNumber,
                         long maxCustomerNumber,
                         boolean onlyChain,
                         long chainID,
                         boolean onlyMarketSegment,
                         long marketSegmentID,
                         boolean onlyBU,
                         long businessUnitID,
                         int createOrCopy,
                         boolean customerSpecificPrices,
                         boolean canCommit
    ) throws ServerArchipelException {

        // text line
        String msg;
        // resource bundle: res for copyPLPC
        ABSResourceBundle resCopyPLPC = ABSResourceBundle.getBundle("CopyProductListPerCustomer_Res");

        // delivery days mechanism is used
        boolean deliveryDaysUS;

        try {
            // Read once per run and passed to processData, which creates delivery day records for
            // each new row only when this setting is on.
            deliveryDaysUS = getBooleanSettingValue("DELIVERYDAYS_US");

            boolean productGroupExist = false;
            // Both lists stay null when their lookup returns null; the emptiness checks below
            // return before either is iterated.
            List<ProductListPerCustomer> allPLPCforCopy = null;
            ArrayList<Customer> allDestinationCustomer = null;
            // for each product line from PGPC check if it is already existing in the ProductListPerCustomer table
            // or adding is possible (contract)
            boolean isError;

            // contains on position 0 total number of rows skipped,
            // on position 1 total number of rows successfully copied
            ArrayList<Integer> nrRows = new ArrayList<Integer>(2); //0-total rows skipped, 1-total rows successfully copied
            int existRow;
            // Computed once, so every destination customer is checked for missing price lists
            // against the same day.
            Date currentDate = Date.valueOf(LocalDate.now());

            // mode
            nrRows.add(0);
            // Seeds both counters with zero; after this point the code only calls set on indexes 0
            // and 1.
            nrRows.add(0);
            if (canCommit) {
                // The mode label is the first line of the report, so a log file shows whether it
                // came from a test run or a final run.
                showMessage(proxyPL, logProcessing, "FINAL RUN");
            } else {
                showMessage(proxyPL, logProcessing, "TEST RUN");
            }
            showMessage(proxyPL, logProcessing, NEWLINE);

            // source customer
            Customer fromCustomer = new Customer(fromCustomerID);
            // The customer is built from its ID and filled by loadInfo before its number and name
            // are printed.
            pdCustomer.loadInfo(fromCustomer);
            showMessage(proxyPL, logProcessing, resCopyPLPC.getString("msgCopyFromCustomer") + ": " + fromCustomer.getNumber() + " " + fromCustomer.getName());

            // what product groups to copy
            // get list of PLPC
            ArrayList allowedTypesOfMerchandize = new ArrayList<>();
            // depending on type of merchandise selected, allowedTypesOfMerchandize list will contain corresponding values
            if (nonGarments) allowedTypesOfMerchandize.add(1);
            // Each switch adds one type code from 1 to 5 to the list that goes to the row query.
            // For example, garments and emblems alone give [2, 4]. With every switch off the list
            // is empty, and getAllActivePLPCforCopy decides what an empty list returns.
            if (garments) allowedTypesOfMerchandize.add(2);
            if (sales) allowedTypesOfMerchandize.add(3);
            if (emblems) allowedTypesOfMerchandize.add(4);
            if (residential) allowedTypesOfMerchandize.add(5);
            // The additional data-access bean is fetched from Main instead of being held in a
            // field; processData and getPreviousPLPCBillingDate repeat the same lookup.
            ProductListPerCustomerPDAdditional plpcPDAdditional = Main.getBean(ProductListPerCustomerPDAdditional.class);

            // The query receives the source customer, the product group and code range with their
            // all-flags, and the type codes. Its result is a fixed list, walked once for the
            // report and once for each destination customer.
            allPLPCforCopy = plpcPDAdditional.getAllActivePLPCforCopy(fromCustomerID,
                    fromProductGroupID, allProductGroups, allProducts,
                    fromProductCode, toProductCode, allowedTypesOfMerchandize);


            // get list customers
            allDestinationCustomer = plpcPDAdditional.getAllCustomersForCopyPLPC(fromCustomerID,
                    minCustomerNumber, maxCustomerNumber, onlyChain, chainID,
                    onlyMarketSegment, marketSegmentID, onlyBU, businessUnitID);

            // if no records selected
            if (allPLPCforCopy == null || allPLPCforCopy.size() < 1) {
                // With no source rows nothing is copied, and the run ends after the source
                // customer line without a totals block. The destination query has already run by
                // then, because both lookups come before either check.
                return;
            }

            // if no customers selected
            if (allDestinationCustomer == null || allDestinationCustomer.size() < 1) {
                // With no destination customers the run ends the same way, after the source
                // customer line and without totals.
                return;
            }

            // msg header
            msg = resCopyPLPC.getString("msgProductCode") + SPACE +
                    resCopyPLPC.getString("msgSizeCode") + SPACE +
                    resCopyPLPC.getString("msgFinMethod") + SPACE +
                    resCopyPLPC.getString("msgDateActive") + SPACE +
                    resCopyPLPC.getString("msgDateInactive");

            // Column header for the source row listing, followed by a 75-character dashed rule;
            // the destination section and the totals use the same width.
            showMessage(proxyPL, logProcessing, msg);
            showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 75, '-'));

            Iterator itPLPCforCopy;

            itPLPCforCopy = allPLPCforCopy.iterator();
            while (itPLPCforCopy.hasNext()) {
                // preparing and writing to message
                ProductListPerCustomer plpc = (ProductListPerCustomer) itPLPCforCopy.next();

                // Columns are padded to 12, 9 and 10 characters, with one space between them and
                // two before the active date, so the date starts at column 35 (12+1+9+1+10+2).
                msg = ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + SPACE +
                        ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + SPACE +
                        ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + "  " +
                        plpc.getDateActive() + "    " +
                        plpc.getDateInactive();

                showMessage(proxyPL, logProcessing, msg);
            }

            // destination header
            showMessage(proxyPL, logProcessing, NEWLINE);
            showMessage(proxyPL, logProcessing, resCopyPLPC.getString("msgCopyTo"));
            // Two header lines: the layout of a customer line, then the layout of a remark line,
            // whose first column is blank because remarks are indented under their customer.
            showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad(resCopyPLPC.getString("msgCustomer"), 12, ' ') +
                    SPACE + ABSStringUtils.rightPad("", 35, ' ') +
                    SPACE + resCopyPLPC.getString("msgDateActive") +
                    SPACE + resCopyPLPC.getString("msgBU"));
            showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 12, ' ') +
                    SPACE + resCopyPLPC.getString("msgProductCode") +
                    SPACE + resCopyPLPC.getString("msgSizeCode") +
                    SPACE + resCopyPLPC.getString("msgFinMethod") +
                    SPACE + resCopyPLPC.getString("msgRemark"));

            showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 75, '-'));

            Iterator itDestinationCustomers = allDestinationCustomer.iterator();

            // progress bar set to no of customers
            proxyPL.setNoOfUnitsBar(allDestinationCustomer.size());
            // The bar counts destination customers, not rows, and it advances once per customer,
            // including customers later passed over for missing price lists. Each pass takes a
            // fresh iterator over the source rows because the inner loop runs the previous one to
            // its end.
            while (itDestinationCustomers.hasNext()) {
                // set at the beginning
                itPLPCforCopy = allPLPCforCopy.iterator();

                Customer destinationCustomer = (Customer) itDestinationCustomers.next();

                // Customer line: the number padded to 12, the name padded to 35, then the active
                // date and the default business unit code. getDefaultBU must not return null here,
                // or the call throws NullPointerException.
                showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("" + destinationCustomer.getNumber(), 12, ' ') +
                        SPACE + ABSStringUtils.rightPad(destinationCustomer.getName(), 35, ' ') +
                        "  " + destinationCustomer.getDateActive() +
                        SPACE + destinationCustomer.getDefaultBU().getCode()
                );
                // forward progress bar
                proxyPL.incrementBar();
                // do not copy plpc if there are missing price lists
                if (customerSpecificPrices) {
                    // The check gets the source customer ID, the destination customer and today's
                    // date, and returns the names of the price lists that were not found.
                    ArrayList<String> notFoundPrices = pdProductListPerCustomer.runCheckPriceListPerCustomer(fromCustomerID, destinationCustomer, currentDate);
                    // When any price list is missing, every name is reported and the whole
                    // customer is passed over. None of its rows counts as skipped, so copied plus
                    // skipped can be less than rows times customers.
                    if (notFoundPrices != null && !notFoundPrices.isEmpty()) {
                        Iterator<String> it = notFoundPrices.iterator();
                        List<String> msgLines;

                        while (it.hasNext()) {
                            msg = resCopyPLPC.getString("msgMissingPriceList") + it.next();
                            // Wrapped at 28, so each piece, indented by 47 characters, ends by
                            // column 75, the width of the dashed rules.
                            msgLines = wrapText(msg, 28);
                            // print nice (continuation lines: to 46)
                            if (msgLines != null && !msgLines.isEmpty()) {
                                showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 46, ' ') + SPACE + msgLines.get(0));
                                // if msg is more than one row, msg is split in more rows
                                for (int i = 1; i < msgLines.size(); i++) {
                                    showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 46, ' ') + SPACE + msgLines.get(i));
                                }
                            }
                        }
                        // do not continue to next part for same customer
                        continue;
                    }
                }

                // Per-row state starts fresh. isError decides whether processData copies the row.
                // msgExists decides whether the next remark needs the product prefix or only
                // indentation. productGroupExist tells processData whether a product group entry
                // must be created.
                while (itPLPCforCopy.hasNext()) {
                    // error check
                    isError = false;
                    // several errors should be printed in correct format
                    boolean msgExists = false;
                    productGroupExist = false;
                    // next line to copy
                    ProductListPerCustomer plpc = (ProductListPerCustomer) itPLPCforCopy.next();

                    // check product already defined
                    //Product: Product already defined
                    existRow = pdProductListPerCustomer.checkProductAlreadyDefinedForCopyPLPC(destinationCustomer, plpc);

                    // if there is already in the list, printing record is skipped
                    if (existRow > 0) {
                        // print message
                        if (!msgExists) {
                            showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 12, ' ') + SPACE +
                                    ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + SPACE +
                                    ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + SPACE +
                                    ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + SPACE +
                                    resCopyPLPC.getString("msgProductAlreadyDefined"));
                        } else {
                            showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 47, ' ') + resCopyPLPC.getString("msgProductAlreadyDefined"));
                        }
                        msgExists = true;
                        // An existing row counts as one skip and ends the checks for this row; no
                        // further remark and no processData call follow.
                        isError = true;
                        // count skipped record
                        nrRows.set(TOTALNRROWSSKIPPED, nrRows.get(TOTALNRROWSSKIPPED) + 1);
                    }

                    // skip the line when product is already defined
                    if (isError) {
                        continue;
                    }

                    // check Product and FM already defined for customer
                    existRow = pdProductListPerCustomer.checkProductAlreadyDefinedFMForCopyPLPC(destinationCustomer, plpc);
                    // If the product already exists with the same finishing method, the remark is
                    // printed, but neither isError nor the skip counter changes. The row goes on
                    // to the remaining checks and can still be copied.
                    if (existRow > 0) {
                        // print message
                        msg = resCopyPLPC.getString("msgProductAlreadyDefinedFM");
                        // Remark text is wrapped at 32 characters. The first piece follows the
                        // 47-character prefix (12+1+12+1+9+1+10+1), and later pieces are indented
                        // by 46 spaces plus one, so every piece starts in the same column.
                        List<String> msgLines = wrapText(msg, 32);

                        if (msgLines != null && !msgLines.isEmpty()) {
                            if (!msgExists) {
                                showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 12, ' ') + SPACE +
                                        ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + SPACE +
                                        ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + SPACE +
                                        ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + SPACE +
                                        msgLines.get(0));
                            } else {
                                showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
                            }
                            // if msg is more than one row, msg is split in more rows
                            for (int i = 1; i < msgLines.size(); i++) {
                                showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 46, ' ') + SPACE + msgLines.get(i));
                            }
                            msgExists = true;
                        }
                    }
                    // check Product Group and activity defined for customer
                    //Product-Group: Product Group not defined
                    //Activity: Product Group activity not defined
                    String checkProductGroupNotDefinedResult = pdProductListPerCustomer.checkProductGroupNotDefinedForCopyPLPC(destinationCustomer, plpc);

                    // copy mode
                    if (createOrCopy == PGPC_TYPE_COPY) {

                        // print product group error message
                        if (checkProductGroupNotDefinedResult == null) {
                            // A null result from the product group check means the group is not
                            // set up for the destination. In copy mode that is an error counted
                            // once as skipped. The row still reaches processData, which does
                            // nothing for an error row.
                            isError = true;
                            nrRows.set(TOTALNRROWSSKIPPED, nrRows.get(TOTALNRROWSSKIPPED) + 1);

                            msg = resCopyPLPC.getString("msgProductGroup") + SPACE +
                                    plpc.getProduct().getProductGroup().getCode() + SPACE +
                                    resCopyPLPC.getString("msgProductGroupNotDefined");
                            List<String> msgLines = wrapText(msg, 32);
                            //if empty, no error message is printed
                            if (msgLines != null && !msgLines.isEmpty()) {
                                if (!msgExists) {
                                    showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 12, ' ') + SPACE +
                                            ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + SPACE +
                                            ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + SPACE +
                                            ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + SPACE +
                                            msgLines.get(0));
                                } else {
                                    showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
                                }
                                // if msg is more than one row, msg is split in more rows
                                for (int i = 1; i < msgLines.size(); i++) {
                                    showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 46, ' ') + SPACE + msgLines.get(i));
                                }
                                msgExists = true;
                            }
                        } else {
                            // product group exists but is inactive
                            if ("N".equals(checkProductGroupNotDefinedResult)) {
                                // Result "N" means the group exists but is inactive, which is also
                                // an error in copy mode. Any other non-null result lets the row
                                // continue.
                                isError = true;
                                nrRows.set(TOTALNRROWSSKIPPED, nrRows.get(TOTALNRROWSSKIPPED) + 1);

                                msg = resCopyPLPC.getString("msgProductGroup") + SPACE +
                                        plpc.getProduct().getProductGroup().getCode() + SPACE +
                                        resCopyPLPC.getString("msgProductGroupInactive");
                                List<String> msgLines = wrapText(msg, 32);
                                //if empty, no error message is printed
                                if (msgLines != null && !msgLines.isEmpty()) {
                                    if (!msgExists) {
                                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 12, ' ') + SPACE +
                                                ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + SPACE +
                                                ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + SPACE +
                                                ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + SPACE +
                                                msgLines.get(0));
                                    } else {
                                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
                                    }
                                    // if msg is more than one row, msg is split in more rows
                                    for (int i = 1; i < msgLines.size(); i++) {
                                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 46, ' ') + SPACE + msgLines.get(i));
                                    }
                                    msgExists = true;
                                }
                            }
                        }

                        // create mode
                    } else if (createOrCopy == PGPC_TYPE_CREATE) {

                        // print product group error message
                        if (checkProductGroupNotDefinedResult == null) {
                            // if product group doesn't exist => check if activity on customer exists
                            existRow = pdProductListPerCustomer.checkActivityNotDefinedForCopyPLPC(destinationCustomer, plpc);
                            // In create mode a missing product group is allowed as long as the
                            // activity check returns at least one row; a count below 1 makes the
                            // row an error and a skip. Any non-null group result, "N" included,
                            // sets productGroupExist instead, so processData creates no group
                            // entry for it.
                            if (existRow < 1) {
                                isError = true;
                                nrRows.set(TOTALNRROWSSKIPPED, nrRows.get(TOTALNRROWSSKIPPED) + 1);

                                msg = resCopyPLPC.getString("msgActivity") + SPACE +
                                        plpc.getProduct().getProductGroup().getActivity().getCode() + SPACE +
                                        resCopyPLPC.getString("msgActivityNotDefined");
                                List<String> msgLines = wrapText(msg, 32);

                                if (msgLines != null && !msgLines.isEmpty()) {
                                    if (!msgExists) {
                                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 12, ' ') + SPACE +
                                                ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + SPACE +
                                                ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + SPACE +
                                                ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + SPACE +
                                                msgLines.get(0));
                                    } else {
                                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
                                    }
                                    msgExists = true;
                                    int noRows = msgLines.size();
                                    // if msg is more than one row, msg is split in more rows
                                    for (int i = 1; i < noRows; i++) {
                                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 46, ' ') + SPACE + msgLines.get(i));
                                    }
                                }
                            }

                        } else {
                            // set flag of product group existing to skip checking for activity not defined later on
                            productGroupExist = true;
                        }

                        // if customer has predefined contract
                        if (!allDestinationCustomer.isEmpty()) {
                            // if there are customer with predefined contract and is from destination customers
                            List<Customer> customersWithPredefinedContract = allDestinationCustomer
                                    .stream()
                                    .filter(c -> c.getContractUsage() == 1)
                                    .collect(Collectors.toList());
                            // Customers with contract usage 1 are collected from the whole
                            // destination list, not only from the current customer. The test that
                            // follows never reads the current row, so its inputs are the same each
                            // time. In create mode it runs before every processData call, so it is
                            // first evaluated before any row is copied.
                            if (!customersWithPredefinedContract.isEmpty()) {
                                //and contract is the same as source customer contract
                                boolean haveSameContract = haveSameContract(fromCustomer, customersWithPredefinedContract);
                                // If the source customer's current contract is shared with at
                                // least one of these customers, the test raises no objection.
                                if (!haveSameContract) {
                                    // and contract allows non contract products for multiple customers
                                    List<Long> custIDs = new ArrayList<>();
                                    custIDs.addAll(customersWithPredefinedContract.stream().map(c -> c.getID())
                                            .collect(Collectors.toList()));
                                    // Only the customer IDs are passed on, and one answer covers
                                    // all the collected customers at once.
                                    boolean isContractAllowNonContractMultiCust = pdContract.isContractAllowNonContractProductsMultipleCustomers(custIDs);
                                    if (isContractAllowNonContractMultiCust) {
                                        //  and non contract (helper) product is not defined in same contract as de customer
                                        boolean existProductNotDefinedInContract
                                                = pdContractProduct.existProductNotDefinedInContract(custIDs, allPLPCforCopy);
                                        // The product check takes the full source row list, not
                                        // the current row. If it finds a product outside the
                                        // contracts, one error message is shown and copyPLPC
                                        // returns at once, leaving the remaining rows and
                                        // customers unprocessed and the totals unprinted.
                                        if (existProductNotDefinedInContract) {
                                            // With exactly one customer under a predefined
                                            // contract the single-customer text is used; with two
                                            // or more, the multi-customer text.
                                            String messageKey = customersWithPredefinedContract.size() == 1
                                                    // only 1 source and destination customer
                                                    ? "msgCopyNotAllowedOne"
                                                    // from 1 source to several destination customers
                                                    : "msgCopyNotAllowedMulti";
                                            // Passing true sends the text to the listener's error
                                            // message instead of its normal message.
                                            showMessage(proxyPL, logProcessing,
                                                    resCopyPLPC.getString(messageKey), true);
                                            return;
                                            //=> destination customers will not be processed
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Rows flagged in the mode checks still reach processData with isError set,
                    // and it returns the counters untouched for them. processData returns the list
                    // it was given, so the reassignment keeps nrRows on the shared counters.
                    if (canCommit) {
                        // run through proxy only when actual commit is requested
                        nrRows = runThroughProxy(this).processData(
                                proxyPL, logProcessing, fromCustomerID, createOrCopy, customerSpecificPrices, deliveryDaysUS,
                                productGroupExist, resCopyPLPC, destinationCustomer, isError, msgExists, plpc, nrRows);
                    } else {
                        nrRows = processData(
                                proxyPL, logProcessing, fromCustomerID, createOrCopy, customerSpecificPrices, deliveryDaysUS,
                                productGroupExist, resCopyPLPC, destinationCustomer, isError, msgExists, plpc, nrRows);
                    }
                }

            }

            // totals
            showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 75, '-'));
            // The row and customer counts are the selected sizes, not their product. The two
            // counters follow, and copied plus skipped equals rows times customers only when no
            // customer was passed over and no row was already defined with a remark only.
            showMessage(proxyPL, logProcessing, resCopyPLPC.getString("msgNumberPLPCrows") + ": " + allPLPCforCopy.size());
            showMessage(proxyPL, logProcessing, resCopyPLPC.getString("msgNumberOfCustomers") + ": " + allDestinationCustomer.size());
            showMessage(proxyPL, logProcessing, resCopyPLPC.getString("msgTotalNumberRowsSuccessfullyCopied") + ": " + nrRows.get(TOTALNRROWSSUCCESSFULLYCOPIED));
            showMessage(proxyPL, logProcessing, resCopyPLPC.getString("msgTotalNumberRowsSkipped") + ": " + nrRows.get(TOTALNRROWSSKIPPED));

        } catch (Exception ex) {
            // Any exception, from a lookup, a check or processData, leaves the loop, so the
            // remaining customers and rows are not processed and the totals are not printed.
            ExceptionHandlerServer.handle(ex);
        }
    }

    /**
     * Copies one source row to one destination customer unless isError is set; an error row
     * returns nrRows unchanged. It joins the caller's transaction (REQUIRED). The new row starts
     * from plpc.copyPLPC() and is adjusted field by field to what the destination allows, with a
     * remark for each change. It is then stored and linked to delivery days, customer prices and a
     * contract product. msgExists is a local copy, so updates here shape only this method's remark
     * layout.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRED)
    public ArrayList<Integer> processData(ProxyCallbackProgressListener proxyPL,
                                          FileWriter logProcessing,
                                          long fromCustomerID,
                                          int createOrCopy,
                                          boolean customerSpecificPrices,
                                          boolean deliveryDaysUS,
                                          boolean productGroupExist,
                                          ABSResourceBundle resCopyPLPC,
                                          Customer destinationCustomer,
                                          boolean isError,
                                          boolean msgExists,
                                          ProductListPerCustomer plpc,
                                          ArrayList<Integer> nrRows
    ) throws SQLException, ServerArchipelException {

        int existRow;
        List<String> msgLines;

        // if no errors
        if (!isError) {
            // Only create mode adds missing setup. The activity counts as present when the check
            // returns more than zero rows. After the "added" remarks, one call to
            // createPgpcAndCustomerActivities is made when either the activity or the product
            // group is missing.
            if (createOrCopy == PGPC_TYPE_CREATE) {
                //create customer activity if not existing
                //check customer activity exists
                boolean customerActivityExist = false;
                //Activity: Activity not assigned to the customer
                existRow = pdProductListPerCustomer.checkCustomerActivityExistForCopyPLPC(destinationCustomer, plpc);

                if (existRow > 0) {
                    customerActivityExist = true;
                }

                // print activity message
                if (!customerActivityExist) {
                    if (!msgExists) {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 12, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + SPACE +
                                resCopyPLPC.getString("msgActivity") + SPACE +
                                resCopyPLPC.getString("msgAdded"));
                    } else {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 47, ' ') +
                                resCopyPLPC.getString("msgActivity") + SPACE +
                                resCopyPLPC.getString("msgAdded"));
                    }
                    msgExists = true;
                }

                // print product group message
                if (!productGroupExist) {
                    // productGroupExist comes from copyPLPC: false when the product group check
                    // returned null, true for any other result.
                    if (!msgExists) {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 12, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + SPACE +
                                resCopyPLPC.getString("msgProductGroup") + SPACE +
                                resCopyPLPC.getString("msgAdded"));
                    } else {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 47, ' ') +
                                resCopyPLPC.getString("msgProductGroup") + SPACE +
                                resCopyPLPC.getString("msgAdded"));
                    }
                    msgExists = true;
                }

                // process
                if (!productGroupExist || !customerActivityExist) {
                    // create activity and PGPC
                    customerService.createPgpcAndCustomerActivities(plpc.getProduct(), destinationCustomer);
                }
            }
            // copy the line to the destination customer
            ProductListPerCustomer newPLPC = plpc.copyPLPC();
            newPLPC.setCustomerID(destinationCustomer.getID());
            newPLPC.setDateActive(destinationCustomer.getDateActive());

            // emblem template is not copied
            newPLPC.setEmblemTemplate(null);

            // test customer related
            if (plpc.isCustomerRelated() && destinationCustomer.getCustomerRelated() == 0) {
                // A customer-related row keeps that flag only when the destination's
                // getCustomerRelated is not 0. Otherwise it is copied as not related, with a
                // remark, and the copy still goes ahead.
                newPLPC.setCustomerRelated(false);
                // print message customer related not allowed
                String msg;
                msg = resCopyPLPC.getString("msgProductNotAllowedIssued");
                msgLines = wrapText(msg, 32);
                if (msgLines != null && !msgLines.isEmpty()) {
                    if (!msgExists) {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 12, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + SPACE +
                                msgLines.get(0));
                    } else {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
                    }
                    // if msg is more than one row, msg is split in more rows
                    for (int i = 1; i < msgLines.size(); i++) {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 46, ' ') + SPACE + msgLines.get(i));
                    }
                    msgExists = true;
                }
            } else {
                newPLPC.setCustomerRelated(plpc.isCustomerRelated());
            }

            // test sold to customer
            if (plpc.isAutomaticSales() && !destinationCustomer.isAllowAutomaticSales() && plpc.getChargeWashesOnlyForCOG() != 4) {
                // Automatic sales on a destination that does not allow them is switched off with a
                // remark, unless getChargeWashesOnlyForCOG is 4.
                newPLPC.setAutomaticSales(false);
                // print message
                String msg;
                msg = resCopyPLPC.getString("msgProductNotAllowedSold");
                msgLines = wrapText(msg, 32);
                if (msgLines != null && !msgLines.isEmpty()) {
                    if (!msgExists) {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 12, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + SPACE +
                                msgLines.get(0));
                    } else {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
                    }
                    // if msg is more than one row, msg is split in more rows
                    for (int i = 1; i < msgLines.size(); i++) {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 46, ' ') + SPACE + msgLines.get(i));
                    }
                    msgExists = true;
                }
            } else if (plpc.isAutomaticSales() && !destinationCustomer.isAllowAutomaticSales() && plpc.getChargeWashesOnlyForCOG() == 4) {
                // print error message
                String msg;
                // With value 4 the row is not copied at all: it gets an error remark, one skip is
                // counted, and the method returns before anything is stored.
                isError = true;

                msg = resCopyPLPC.getString("msgDestCustNotAllowedSales");
                msgLines = wrapText(msg, 32);
                if (msgLines != null && !msgLines.isEmpty()) {
                    if (!msgExists) {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 12, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + SPACE +
                                msgLines.get(0));
                    } else {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
                    }
                    // if msg is more than one row, msg is split in more rows
                    for (int i = 1; i < msgLines.size(); i++) {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 46, ' ') + SPACE + msgLines.get(i));
                    }
                    msgExists = true;
                }
                nrRows.set(TOTALNRROWSSKIPPED, nrRows.get(TOTALNRROWSSKIPPED) + 1);
                // skip this line, other customers are still processed
                if (isError) {
                    return nrRows;
                }
            } else {
                // Reached when the source row has no automatic sales or the destination allows
                // them, so the flag is carried over as it is.
                newPLPC.setAutomaticSales(plpc.isAutomaticSales());
            }

            // test soil count method
            if (plpc.getSoilCountMethod() != 0 && !destinationCustomer.isSoilCount()) {
                // A soil count method other than 0 is reset to 0 for a destination without soil
                // counting, and the row is still copied.
                newPLPC.setSoilCountMethod(0);
                String msg;
                msg = resCopyPLPC.getString("msgProductNotAllowedSoilcounted");

                msgLines = wrapText(msg, 32);
                if (msgLines != null && !msgLines.isEmpty()) {
                    if (!msgExists) {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 12, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + SPACE +
                                msgLines.get(0));
                    } else {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
                    }
                    // if msg is more than one row, msg is split in more rows
                    for (int i = 1; i < msgLines.size(); i++) {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 46, ' ') + SPACE + msgLines.get(i));
                    }
                    msgExists = true;
                }
            } else {
                newPLPC.setSoilCountMethod(plpc.getSoilCountMethod());
            }

            // test sales person
            if (plpc.getSalesPerson() != null && getCurrentPlant().getID() != destinationCustomer.getDefaultBU().getPlant().getID()) {
                // The sales person is dropped, with a remark, when the destination's default
                // business unit belongs to a plant other than the current one.
                newPLPC.setSalesPerson(null);
                // print message remove sales person
                String msg;
                msg = resCopyPLPC.getString("msgCustomerBelongsDifferentPlant");

                msgLines = wrapText(msg, 32);
                if (msgLines != null && !msgLines.isEmpty()) {
                    if (!msgExists) {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 12, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + SPACE +
                                ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + SPACE +
                                msgLines.get(0));
                    } else {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 47, ' ') + msgLines.get(0));
                    }
                    // if msg is more than one row, msg is split in more rows
                    for (int i = 1; i < msgLines.size(); i++) {
                        showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 46, ' ') + SPACE + msgLines.get(i));
                    }
                    msgExists = true;
                }
            } else {
                newPLPC.setSalesPerson(plpc.getSalesPerson());
            }
            ProductListPerCustomerPDAdditional plpcPDAdditional = Main.getBean(ProductListPerCustomerPDAdditional.class);
            // test dee delivery scheme
            if (plpc.getDeeDeliveryScheme() != null) {
                // When the destination is not linked to the same delivery scheme, a scheme with
                // the source scheme's frequency is looked up for the destination. A result above 0
                // replaces the scheme and loads its code for the remark. With no match the row
                // keeps whatever scheme copyPLPC gave it, and no remark is printed.
                if (!plpcPDAdditional.existsCustomerDeliveryScheme(destinationCustomer.getID(), plpc.getDeeDeliveryScheme().getID())) {
                    long deliverySchemeID = plpcPDAdditional.getDEEDeliverySchemeID(destinationCustomer.getID(), plpc.getDeeDeliveryScheme().getFrequency());
                    if (deliverySchemeID > 0) {
                        newPLPC.setDeeDeliveryScheme(new DeliveryScheme(deliverySchemeID));
                        pdDeliveryScheme.loadInfo(newPLPC.getDeeDeliveryScheme());
                        //print message deliver scheme changed according to frequency
                        String msg;
                        // This remark is printed in one piece, without wrapText.
                        msg = resCopyPLPC.getString("msgDeliveryScheme") + SPACE +
                                plpc.getDeeDeliveryScheme().getCode() + SPACE +
                                resCopyPLPC.getString("msgChangedTo") + SPACE +
                                newPLPC.getDeeDeliveryScheme().getCode();
                        if (!msgExists) {
                            showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 12, ' ') + SPACE +
                                    ABSStringUtils.rightPad(plpc.getProduct().getCode(), 12, ' ') + SPACE +
                                    ABSStringUtils.rightPad(plpc.getSizeDefinition().getCode(), 9, ' ') + SPACE +
                                    ABSStringUtils.rightPad(plpc.getFinishingMethod().getCode(), 10, ' ') + SPACE +
                                    msg);
                        } else {
                            showMessage(proxyPL, logProcessing, ABSStringUtils.rightPad("", 47, ' ') + msg);
                        }
                        msgExists = true;
                    }
                }
            }

            // budget usage is always reset on the new plpc
            newPLPC.setBudgetUsage(0);
            newPLPC.setCustomerBudegetDef(null);

            // test default stock room on PLPC level
            long stockRoomID = pdProductListPerCustomer.getDefaultStockroomIDForPLPC(plpc.getID());
            // The default stockroom is read by the source row's ID; a value of 0 or below means
            // none, and the new row gets null.
            newPLPC.setDefaultStockroom(stockRoomID > 0 ? new StockRoom(stockRoomID) : null);

            // The steps below all pass newPLPC.getID(), so they run only after create.
            pdProductListPerCustomer.create(newPLPC);

            // link product - size to default delivery days if module US is used
            if (deliveryDaysUS){
                // -1 is passed when the new row has no delivery scheme.
                plpcPDAdditional.createProductDeliveryDay(destinationCustomer.getID(), newPLPC.getID(),
                        newPLPC.getDeeDeliveryScheme() != null ? newPLPC.getDeeDeliveryScheme().getID() : -1L,
                        newPLPC.getProduct().getTypeOfMerchandise());
            }

            // Prices and discounts are looked up by the source row, product, size and source
            // customer, and written for the new row and the destination, with the destination's
            // active date passed along.
            if (customerSpecificPrices) {
                // copy customer specific prices && discounts for non contract products
                // from old plpc to the new one
                plpcPDAdditional.createCustomerSpecificPriceAndDiscount(plpc.getID(), newPLPC.getID(),
                        newPLPC.getProduct().getID(), newPLPC.getSizeDefinition().getID(), fromCustomerID,
                        destinationCustomer.getID(), destinationCustomer.getDateActive());
            }

            // attach new PLPC to corresponding contract product
            long contractProductID = pdContractProduct.getContractProductForPLPC(
                    destinationCustomer.getID(), newPLPC.getProduct().getID(),
                    newPLPC.getSizeDefinition().getID(), newPLPC.getFinishingMethod().getID(),
                    newPLPC.getBillingMethod()
            );
            // if product for PLPC exist in contract
            if (contractProductID > 0) {
                // create record pointing new PLPC to contract product
                createContractProductPLPCLink(contractProductID, newPLPC);
            }
            // all is ok increment counter
            nrRows.set(TOTALNRROWSSUCCESSFULLYCOPIED, (nrRows.get(TOTALNRROWSSUCCESSFULLYCOPIED)) + 1);

        }

        // Error rows and copied rows both end here. A copy changes only the success counter at
        // index 1; the skip counter changes in this method only for the automatic sales error.
        return nrRows;
    }

    /**
     * Shortcut for a normal, non-error message.
     */
    protected void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message) {
        showMessage(proxyPL, fw, message, false);
    }

    /**
     * Sends the text to the progress listener as an error or a normal message, then appends it to
     * the log file when one is given. A write failure is logged with the Cannot_write_to text and
     * not rethrown, so the run continues and the listener has already received the message.
     */
    protected void showMessage(ProxyCallbackProgressListener proxyPL, FileWriter fw, String message, boolean error) {
        if (error) {
            proxyPL.setErrorMessage(message);
        } else {
            proxyPL.setMessage(message);
        }

        // The bundle is loaded on every call, even when fw is null and its text is not used.
        ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

        if (fw != null) {
            try {
                addToLog(fw, message);
            } catch (IOException ex) {
                ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_to"));
            }
        }

    }

    /**
     * Cuts text into pieces of exactly noCol characters plus a shorter last piece, breaking inside
     * words where needed. An empty text gives an empty list, so callers print nothing, and a null
     * text throws NullPointerException. With noCol 32, 70 characters give [0,32), [32,64) and
     * [64,70), and 20 characters give one piece. 64 characters give [0,32), [32,64) and a final
     * empty string, because the remainder is always added after the loop.
     */
    private static List<String> wrapText(String text, int noCol) {
        if (text.length() < 1) {
            return new ArrayList<String>();
        }

        ArrayList<String> lines = new ArrayList<String>();
        int stringLength = text.length();
        if (stringLength > noCol) {
            int beginIndex = 0;
            int endIndex = noCol;
            // The loop stops once a full piece no longer fits, leaving beginIndex at the first
            // character not yet taken.
            while (endIndex <= stringLength) {
                lines.add(text.substring(beginIndex, endIndex));
                beginIndex = endIndex;
                endIndex = beginIndex + noCol;
            }
            lines.add(text.substring(beginIndex, stringLength));
        } else {
            lines.add(text);
        }

        return lines;
    }

    protected void addToLog(FileWriter fw, String message) throws IOException {
        // Appends the message and CRLF. Nothing here flushes or closes the writer.
        fw.write(message + NEWLINE);
    }

    /**
     * Returns the billing date preceding startDate, based on the billing days of the PLPC.
     */
    public Date getPreviousPLPCBillingDate(long plpcID, LocalDate startDate) throws ServerArchipelException {
        // The day of week is passed as its ISO number, 1 for Monday to 7 for Sunday, so a
        // Wednesday start leaves out day 3. ABSDateUtils then picks the previous billing date from
        // the remaining days.
        List<Integer> billingDayList = Main.getBean(ProductListPerCustomerPDAdditional.class)
                .getPLPCBillingDaysExceptDay(plpcID, startDate.getDayOfWeek().getValue());
        return ABSDateUtils.getPreviousBillingDateBasedOnBillingDayList(startDate, billingDayList);
    }

    /**
     * Builds a link record from the contract product ID and the new row, then stores it. It is
     * called only for rows already created, after a contract product was found.
     */
    private void createContractProductPLPCLink(long contractProductID,
                                               ProductListPerCustomer plpc) throws ServerArchipelException {
        // create record pointing new PLPC to contract product
        ContractProductPLPC contractProductPLPC = new ContractProductPLPC(contractProductID);
        contractProductPLPC.setPlpc(plpc);
        pdContractProductPLPC.create(contractProductPLPC);
    }

    /**
     * Test if source customer(fromCustomer) has the same contract as any of the customers
     * (customersWithPredefinedContract)
     */
    private boolean haveSameContract(Customer fromCustomer,
                                     List<Customer> customersWithPredefinedContract) throws ServerArchipelException {
        // Contracts are looked up for today's truncated date. A lookup error for a destination is
        // logged and that customer is dropped from the comparison, so the whole test does not
        // fail. anyMatch stops at the first destination whose contract ID equals the source's, so
        // later destinations are not queried. fromCustomerContract.getID() is evaluated only when
        // at least one destination contract was found.
        DTOCode fromCustomerContract = pdContract.getContractByCustomerAndDate(
                fromCustomer.getID(),
                ABSDateUtils.getTruncSysdate());
        return customersWithPredefinedContract
                .stream()
                .map(c -> {
                    try {
                        return pdContract.getContractByCustomerAndDate(c.getID(),
                                ABSDateUtils.getTruncSysdate());
                    } catch (ServerArchipelException e) {
                        ExceptionHandlerServer.handleWithLogOnly(e, "");
                        return null;
                    }
                })
                .filter(Objects::nonNull)
                // compare more than 1 contracts with respect of contract id not code
                .anyMatch(destContract -> Objects.equals(destContract.getID(), fromCustomerContract.getID())
                );
    }

}
