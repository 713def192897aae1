package obvatia.bl.customer;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.PDGeneralRentPrice;
import obvatia.dal.customer.PDGeneralWashPrice;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.TransactionShouldNotBeCommittedException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

    private static final Logger logger = LogManager.getLogger();

    private ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

    private ScheduledProcessLogFile logProcessing; //variable del fichero
    ProxyCallbackProgressListener proxyPL;

    private boolean updateGeneralPriceList;
    private boolean updateChainPriceList;
    private int priceUpdateListType;

    private boolean allPriceIndexCodes;
    private String fromPriceIndexCode;
    private String toPriceIndexCode;

    private boolean allPriceList;
    private String fromPriceCode;
    private String toPriceCode;

    private boolean allChains;
    private String fromChainCode;
    private String toChainCode;

    private boolean allProductGroups;
    private boolean allProducts;
    private boolean allSizes;
    private boolean allFinishingMethods;
    private boolean allBudgetProtectionComponents;
    private boolean allWeighingCategories;
    private boolean allRepairTypes;
    private boolean allChanges;
    private boolean allSpecialCharges;

    private String fromProductGroupCode;
    private String toProductGroupCode;
    private String fromProductCode;
    private String toProductCode;
    private String fromSizeCode;
    private String toSizeCode;
    private String fromFinishingMethodCode;
    private String toFinishingMethodCode;
    private int fromBudgetProtectionComponent;
    private int toBudgetProtectionComponent;
    private String fromWeighingCategoryCode;
    private String toWeighingCategoryCode;
    private long fromChanges;
    private long toChanges;
    private long fromFrequency;
    private long toFrequency;
    private String fromRepairTypeCode;
    private String toRepairTypeCode;
    private String fromSpecialChargeCode;
    private String toSpecialChargeCode;
    private boolean applyPercentage;
    private double percentage;
    private boolean applyFixedAmount;
    private double fixedAmount;
    private boolean applyCurrency;

    private long currencyID;
    private Date startDate;
    private Date undoPriceUpdateDate;
    private Date undoPriceUpdateDateMinusOne;
    private boolean skipProduct;
    private boolean canCommit;
    private int priceType;

    private int totalRecords; //total de registros
    private int totalRecordsGPLUpdated;
    private String logFileName = "";
    private String msg;
    private String msgProductTitle;
    private String msgPriceTypeCode;

    private Session session = ServerSessionMgr.getCurrentSession();
    private PDGeneralWashPrice pdGeneralWashPrice;
    private PDGeneralRentPrice pdGeneralRentPrice;
    private int currencyDecimals;
    private ArrayList gplList = new ArrayList<>();

    /**
     * Walks every price returned for the current filters, updating each one and grouping the log
     * output by general price list. When isChainUpdate is set, the helper is asked for the chain
     * variant of the same query. A null result counts as an empty list.
     */
    private void updatePricesGPL(boolean isChainUpdate) throws Exception {
        ArrayList<GenericPrice> al = Main.getBean(PricesPDHelper.class).getProductsForPriceUpdateGPL(priceType,
                priceUpdateListType, allPriceIndexCodes, fromPriceIndexCode, toPriceIndexCode, allPriceList,
                fromPriceCode, toPriceCode, allProductGroups, allProducts, allSizes, allFinishingMethods,
                allWeighingCategories, allRepairTypes, allChanges, allSpecialCharges, fromProductGroupCode,
                toProductGroupCode, fromProductCode, toProductCode, fromSizeCode, toSizeCode, fromFinishingMethodCode,
                toFinishingMethodCode, fromWeighingCategoryCode, toWeighingCategoryCode, fromChanges, toChanges,
                fromFrequency, toFrequency, fromRepairTypeCode, toRepairTypeCode, fromSpecialChargeCode,
                toSpecialChargeCode, applyCurrency, currencyID, allChains, fromChainCode, toChainCode, startDate,
                undoPriceUpdateDate, allBudgetProtectionComponents, fromBudgetProtectionComponent,
                toBudgetProtectionComponent, isChainUpdate);
        // The progress bar is sized and advanced only for a general price list run. During a chain
        // run it is left untouched.
        if (!updateChainPriceList) {
            proxyPL.setNoOfUnitsBar((al == null) ? 0 : al.size());
        }
        if (al == null) {
            al = new ArrayList<>();
        }
        Iterator<GenericPrice> it = al.listIterator();
        // -1 marks that no price list has been seen yet. The price-type header is therefore
        // written once, before the first list header.
        long lastGPLID = -1;
        while (it.hasNext()) {
            if (!updateChainPriceList) {
                proxyPL.incrementBar();
            }
            totalRecords++;
            GenericPrice genericPrice = it.next();
            GeneralPriceList gpl = genericPrice.getGeneralPriceList();
            // The header is repeated only when the price list ID changes. This groups output
            // correctly only if the helper returns prices ordered by list.
            if (lastGPLID != gpl.getID()) {
                if (lastGPLID == -1) {
                    showMessage(proxyPL, logProcessing, msgPriceTypeCode, false);
                }
                showGeneralPriceList(gpl.getID(), gpl.getCode() + " " + gpl.getDescription(), gpl.getPriceIndexCode());
                showMessage(proxyPL, logProcessing, msgProductTitle, false);
            }
            // A chain run changes a price only if a percentage or an undo date is set, and the
            // list is not locked on or after the start date. For example, with a lock date of
            // 2024-03-01 and a start date of 2024-03-01 the comparison gives 0, so the price is
            // skipped. A general run ignores the lock date.
            if (updateGeneralPriceList || (updateChainPriceList && (applyPercentage || undoPriceUpdateDate != null)
                    && (gpl.getPriceUpdateLockDate() == null
                    || ABSDateUtils.compareSQLDates(startDate, gpl.getPriceUpdateLockDate()) > 0))) {
                try {
                    if (updateGenericPrice(canCommit, genericPrice) == 2) {
                        totalRecordsGPLUpdated++;
                    }
                } catch (Exception ex) {
                    logger.info(ex);
                    ExceptionHandlerServer.addToLog("Result of updatePricesGPL: 1");
                }
            }
            lastGPLID = gpl.getID();
            // gplList collects each list at most once, and only in chain runs that may commit. The
            // lock test mirrors the update test above, but a list with no percentage and no undo
            // date is always added.
            if (updateChainPriceList && canCommit && !gplList.contains(gpl)) {
                if ((!applyPercentage && undoPriceUpdateDate == null) || gpl.getPriceUpdateLockDate() == null
                        || ABSDateUtils.compareSQLDates(startDate, gpl.getPriceUpdateLockDate()) > 0) {
                    gplList.add(gpl);
                }
            }
        }
    }

    /**
     * In commit mode the call goes through the proxy so that the REQUIRES_NEW transaction on
     * updatePricesWithCommit takes effect. A direct this-call would skip it. The return is 2 when
     * the price was written and 1 otherwise.
     */
    public int updateGenericPrice(boolean canCommit, GenericPrice genericPrice) throws Exception {
        return canCommit ? runThroughProxy(this).updatePricesWithCommit(genericPrice, 1) : updatePricesWithoutCommit(genericPrice, 1);
    }

    /**
     * Each price commits in its own transaction. Any result other than 2 throws, so that nothing
     * partial is committed for that price.
     */
    @AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
    public int updatePricesWithCommit(GenericPrice genericPrice, int returnCode) throws Exception {
        returnCode = updatePrices(genericPrice, returnCode);

        if (returnCode != 2) {
            throw new TransactionShouldNotBeCommittedException();
        }

        return returnCode;
    }

    @AbsTransactional
    public int updatePricesWithoutCommit(GenericPrice genericPrice, int returnCode) throws Exception {
        return updatePrices(genericPrice, returnCode);
    }

    /**
     * Dispatches on the list type. Unknown types return returnCode unchanged, which is 1 from
     * updateGenericPrice.
     */
    public int updatePrices(GenericPrice genericPrice, int returnCode) throws Exception {
        switch (priceUpdateListType) {
            case 1: //Complete Wash
                        case 13: //Wash and Service Collective
                        case 15: //Wash and Service Individual
                        case 24: //Weighing Wash
                returnCode = updatePricesGeneralWash(logProcessing, genericPrice);
                break;
            case 2: //Complete Rent
                        case 3: //Rent and Service
                        case 4: //Rent In and Out
                        case 14: //Pool and Service
                        case 16: //Rent and Service Individual
                        case 17: //Pool Partial
                        case 21: //Rent In and Out and Service
                        case 22: //Rent and Service Collective
                        case 23: //Pool and Service Collective (Delivery)
                        case 29: //Pool and Service Collective (Reception - Pickup)
                returnCode = updatePricesGeneralRent(logProcessing, genericPrice);
                break;
            case 5: //Wash Weighing
                        case 6: //Rent Weighing
                returnCode = updatePricesGeneralWeighing(logProcessing, genericPrice);
                break;
            case 7: //Sales
                returnCode = updatePricesGeneralSales(logProcessing, genericPrice);
                break;
            case 8: //Replacement
                returnCode = updatePricesGeneralReplacement(logProcessing, genericPrice);
                break;
            case 9: //Repair
                returnCode = updatePricesGeneralRepair(logProcessing, genericPrice);
                break;
            case 10: //Emblem
                returnCode = updatePricesGeneralEmblem(logProcessing, genericPrice);
                break;
            case 18: //Wash Insurance
                        case 19: // Rent Insurance
                        case 27: // User Uniform Insurance
                returnCode = updatePricesGeneralInsurance(logProcessing, genericPrice);
                break;
            case 20: //Special Charge
                returnCode = updatePricesGeneralSpecialCharge(logProcessing, genericPrice);
                break;
            case 28: // Budget Protection
                returnCode = updateGeneralPricesBudgetProtection(logProcessing, genericPrice);
                break;
            case 30: //Service Event
                returnCode = updatePricesGeneralServiceEvent(logProcessing, genericPrice);
                break;
            default:
                break;
        }
        return returnCode;
    }

    /**
     * Applies the percentage first. The fixed amount is added only when no percentage is set, or
     * when the rounded percentage left the price unchanged. For example, 10.00 at 0.01% rounds
     * back to 10.00 at 2 decimals, so a fixed amount of 0.50 gives 10.50. If neither option is
     * set, the result is 0.
     */
    private double computeNewPrice(ScheduledProcessLogFile logProcessing, long dbCurrencyID, double oldPrice) throws Exception {
        int computeCurrencyDecimals = getCurrencyForNewPrice(logProcessing, dbCurrencyID);
        double newPrice = 0; //nuevo precio
        if (applyPercentage) {
            newPrice = oldPrice + oldPrice * (percentage / 100);
            newPrice = ABSNumberUtils.round(newPrice, computeCurrencyDecimals); //precision a currencyDecimals
        }
        if ((applyFixedAmount && (applyPercentage && newPrice == oldPrice)) || (applyFixedAmount && !applyPercentage)) {
            newPrice = oldPrice + fixedAmount;
            newPrice = ABSNumberUtils.round(newPrice, computeCurrencyDecimals); //precision a currencyDecimals
        }
        return newPrice;
    }

    /**
     * Returns 2 after writing a new dated price row and its history, and 1 in every other case.
     * The last argument of showProduct is the outcome code: 0 updated, 1 no earlier price, 2
     * already dated at the start date, 3 no price or zero price, 4 skipped.
     */
    private int updatePricesGeneralWash(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {
        GeneralWashPrice washPrice = (GeneralWashPrice) genericPrice;

        // A price with no product, no product ID or no price list is rejected before the helper
        // call, which dereferences all three.
        if ((washPrice != null) && ((washPrice.getProduct() == null) || (washPrice.getProduct().getID() == 0))
                || (washPrice == null) || (washPrice.getGeneralPriceList() == null)) {
            return 1;
        } else {
            double oldPrice;
            double newPrice;
            Date dbStartDate;
            // With the flag set to false, the helper loads the latest price into washPrice in
            // place. A return of 1 means none was found.
            int returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                    washPrice.getGeneralPriceList().getID(), washPrice.getProduct().getID(),
                    washPrice.getSizeDefinition().getID(), washPrice.getFinishingMethod().getID(), false, washPrice,
                    priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
            if ((returnCode == 1) || (washPrice.getPrice() == 0)) {
                showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(),
                        washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(),
                        washPrice.getFinishingMethod().getCode(), 0, 0, currencyDecimals, 3);
            } else {
                newPrice = 0;
                oldPrice = washPrice.getPrice();
                dbStartDate = washPrice.getStartDate();
                int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
                        (undoPriceUpdateDate != null) ? undoPriceUpdateDate : startDate);
                // When skipping is on, a normal run skips prices already dated on or after the
                // start date. An undo run skips only prices dated after the undo date.
                if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || (compareResultDates > 0))) {
                    showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(),
                            washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(),
                            washPrice.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 4);
                } else {
                    // If the stored price starts after the new start date, the price valid before
                    // the start date is loaded instead (flag true) and then compared again.
                    compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
                    if (compareResultDates > 0) {
                        returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                                washPrice.getGeneralPriceList().getID(), washPrice.getProduct().getID(),
                                washPrice.getSizeDefinition().getID(), washPrice.getFinishingMethod().getID(), true,
                                washPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
                        if (returnCode == 1) {
                            oldPrice = washPrice.getPrice();
                            showProduct(proxyPL, logProcessing, washPrice.getProduct(),
                                    washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(),
                                    washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),
                                    oldPrice, newPrice, currencyDecimals, 1);
                            return 1;
                        }
                        dbStartDate = washPrice.getStartDate();
                        compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
                    }
                    // A price already starting on the start date is reported and left unchanged.
                    if (compareResultDates == 0) {
                        showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(),
                                washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(),
                                washPrice.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 2);
                    } else {
                        oldPrice = washPrice.getPrice();
                        if (undoPriceUpdateDate == null) {
                            newPrice = computeNewPrice(logProcessing, washPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
                        } else {
                            // In an undo run, the new price is the one that was valid the day
                            // before the undo date. It is loaded into washPrice, so getPrice now
                            // returns that value.
                            returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                                    washPrice.getGeneralPriceList().getID(), washPrice.getProduct().getID(),
                                    washPrice.getSizeDefinition().getID(), washPrice.getFinishingMethod().getID(), true,
                                    washPrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
                            if (returnCode == 1) {
                                oldPrice = washPrice.getPrice();
                                showProduct(proxyPL, logProcessing, washPrice.getProduct(),
                                        washPrice.getSizeDefinition().getID(), washPrice.getSizeDefinition().getCode(),
                                        washPrice.getFinishingMethod().getID(), washPrice.getFinishingMethod().getCode(),
                                        oldPrice, newPrice, currencyDecimals, 1);
                                return 1;
                            }
                            // The result is unused here. The call only runs the currency lookup,
                            // just as a normal run does inside computeNewPrice.
                            getCurrencyForNewPrice(logProcessing,
                                    washPrice.getGeneralPriceList().getCurrency().getID());
                            newPrice = washPrice.getPrice();
                        }
                        try {
                            // The loaded object is given the new date and price and saved as a new
                            // price record. The old record stays, which is what the undo path
                            // reads back later.
                            washPrice.setStartDate(startDate);
                            washPrice.setPrice(newPrice);
                            pdGeneralWashPrice.createInfo(washPrice);
                        } catch (ServerArchipelException ex2) {
                            msg = res.getString("Error_updating_price") + " " + washPrice.getProduct().getCode() + " .";
                            String msgAdd = res.getString("See_server_error_log_");
                            showMessage(proxyPL, logProcessing, (msg + msgAdd), true);
                            msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
                            ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
                            return 1;
                        }
                        showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(),
                                washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(),
                                washPrice.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 0);
                        createPriceUpdateHistory(logProcessing, washPrice.getGeneralPriceList(), null,
                                washPrice.getProduct(), washPrice.getSizeDefinition(), washPrice.getFinishingMethod(),
                                null, null, null, oldPrice, newPrice);
                        return 2;
                    }
                }
            }
        }
        return 1;
    }

    /**
     * Rent counterpart of the wash update, with the same return and outcome codes. It also sets
     * the type of rent from the list type before saving.
     */
    private int updatePricesGeneralRent(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {
        GeneralRentPrice rentPrice = (GeneralRentPrice) genericPrice;

        // Unlike the wash path, a null rentPrice or a null price list is not rejected here.
        if ((rentPrice != null) && ((rentPrice.getProduct() == null) || (rentPrice.getProduct().getID() == 0))) {
            return 1;
        }

        int returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                rentPrice.getGeneralPriceList().getID(), rentPrice.getProduct().getID(),
                rentPrice.getSizeDefinition().getID(), rentPrice.getFinishingMethod().getID(), false, rentPrice,
                priceType, priceUpdateListType, applyCurrency, currencyID, startDate);

        if ((returnCode == 1) || (rentPrice.getPrice() == 0)) {
            showProductRent(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(),
                    rentPrice.getSizeDefinition().getCode(), rentPrice.getFinishingMethod().getID(),
                    rentPrice.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(), 0, 0, currencyDecimals, 3);
            return 1;
        }

        double oldPrice = 0;
        double newPrice = 0;
        oldPrice = rentPrice.getPrice();
        Date dbStartDate = rentPrice.getStartDate();
        int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
                (undoPriceUpdateDate != null) ? undoPriceUpdateDate : startDate);

        // Same skip rule as for wash prices: on or after the start date in a normal run, strictly
        // after the undo date in an undo run.
        if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || (compareResultDates > 0))) {
            showProductRent(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(),
                    rentPrice.getSizeDefinition().getCode(), rentPrice.getFinishingMethod().getID(),
                    rentPrice.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 4);
            return 1;
        }

        compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
        if (compareResultDates > 0) {
            returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                    rentPrice.getGeneralPriceList().getID(), rentPrice.getProduct().getID(),
                    rentPrice.getSizeDefinition().getID(), rentPrice.getFinishingMethod().getID(), true,
                    rentPrice, priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
            if (returnCode == 1) {
                showProductRent(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(),
                        rentPrice.getSizeDefinition().getCode(), rentPrice.getFinishingMethod().getID(),
                        rentPrice.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(),
                        oldPrice, newPrice, currencyDecimals, 1);
                return 1;
            }
            dbStartDate = rentPrice.getStartDate();
            compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
        }
        if (compareResultDates == 0) {
            showProductRent(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(),
                    rentPrice.getSizeDefinition().getCode(), rentPrice.getFinishingMethod().getID(),
                    rentPrice.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(),
                    oldPrice, newPrice, currencyDecimals, 2);
            return 1;
        } else {
            oldPrice = rentPrice.getPrice();
            if (undoPriceUpdateDate == null) {
                newPrice = computeNewPrice(logProcessing, rentPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
            } else {
                // The undo run restores the price valid the day before the undo date.
                returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                        rentPrice.getGeneralPriceList().getID(), rentPrice.getProduct().getID(),
                        rentPrice.getSizeDefinition().getID(), rentPrice.getFinishingMethod().getID(), true,
                        rentPrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
                if (returnCode == 1) {
                    oldPrice = rentPrice.getPrice();
                    // This path reports through showProduct, without changes per week, unlike the
                    // other rent outcomes.
                    showProduct(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(),
                            rentPrice.getSizeDefinition().getCode(), rentPrice.getFinishingMethod().getID(),
                            rentPrice.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 1);
                    return 1;
                }

                getCurrencyForNewPrice(logProcessing,
                        rentPrice.getGeneralPriceList().getCurrency().getID());
                newPrice = rentPrice.getPrice();
            }

            try {
                rentPrice.setStartDate(startDate);
                rentPrice.setPrice(newPrice);
                // Maps the list type to a type-of-rent code. Types 21 (Rent In and Out and
                // Service) and 15-style wash types are not mapped, so they keep the loaded value.
                if (priceUpdateListType == 2) { //Complete Rent
                    rentPrice.setTypeOfRent(1);
                } else if (priceUpdateListType == 3) { //Rent and Service
                    rentPrice.setTypeOfRent(2);
                } else if (priceUpdateListType == 4) { //Rent In and Out
                    rentPrice.setTypeOfRent(4);
                } else if (priceUpdateListType == 17) { //Pool Partial
                    rentPrice.setTypeOfRent(5);
                } else if (priceUpdateListType == 14) { //Pool and Service
                    rentPrice.setTypeOfRent(6);
                } else if (priceUpdateListType == 16) { // Rent Individual Service
                    rentPrice.setTypeOfRent(7);
                } else if (priceUpdateListType == 22) { // Rent Collective Service
                    rentPrice.setTypeOfRent(9);
                } else if (priceUpdateListType == 23) { // Pool and Service Collective (Delivery)
                    rentPrice.setTypeOfRent(10);
                } else if (priceUpdateListType == 29) { // Pool and Service Collective (Reception - Pickup)
                    rentPrice.setTypeOfRent(11);
                }
                pdGeneralRentPrice.createInfo(rentPrice);
            } catch (ServerArchipelException ex2) {
                msg = res.getString("Error_updating_price") + " " + rentPrice.getProduct().getCode() + " .";
                String msgAdd = res.getString("See_server_error_log_");
                showMessage(proxyPL, logProcessing, (msg + msgAdd), true);
                msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
                ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
                return 1;
            }
            showProductRent(proxyPL, logProcessing, rentPrice.getProduct(), rentPrice.getSizeDefinition().getID(),
                    rentPrice.getSizeDefinition().getCode(), rentPrice.getFinishingMethod().getID(),
                    rentPrice.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(), oldPrice,
                    newPrice, currencyDecimals, 0);
            createPriceUpdateHistory(logProcessing, rentPrice.getGeneralPriceList(), null,
                    rentPrice.getProduct(), rentPrice.getSizeDefinition(), rentPrice.getFinishingMethod(),
                    null, null, null, oldPrice, newPrice);
            return 2;
        }
    }

}
