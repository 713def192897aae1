package obvatia.bl.customer;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.customer.PDGeneralEmblemPrice;
import obvatia.dal.customer.PDGeneralRepairPrice;
import obvatia.dal.customer.PDGeneralReplacementPrice;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each run its own instance, because the fields hold per-run settings and
 * state. The session is also read once, when the instance is built.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

    private  ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    ProxyCallbackProgressListener proxyPL;
    private int priceUpdateListType;
    private boolean updateFixedRepairPrice, updatePerMinutePrice;
    private boolean applyCurrency;
    private long currencyID;
    private Date startDate, undoPriceUpdateDate, undoPriceUpdateDateMinusOne;
    private boolean skipProduct;
    private int priceType;
    private String logFileName = "";
    private String msg;
    private Session session = ServerSessionMgr.getCurrentSession();
    private PDGeneralReplacementPrice pdGeneralReplacementPrice;
    private PDGeneralEmblemPrice pdGeneralEmblemPrice;
    private PDGeneralRepairPrice pdGeneralRepairPrice;
    private int currencyDecimals;
    //-----General Replacement Price List ----------------

    private int updatePricesGeneralReplacement(ScheduledProcessLogFile logProcessing,
            GenericPrice genericPrice) throws Exception {
        int returnCode;
        int compareResultDates;
        double oldPrice, newPrice;
        Date dbStartDate;

        // A missing item, a missing or zero-ID product, or a missing price list is skipped
        // silently. No progress line is written for it.
        GeneralReplacementPrice replacePrice = (GeneralReplacementPrice) genericPrice;
        if (replacePrice != null && (replacePrice.getProduct() == null || replacePrice.getProduct().getID() == 0)
                || replacePrice == null || replacePrice.getGeneralPriceList() == null) {
            return 1;
        }
        // This first lookup passes false. It loads into replacePrice the price that the update
        // will start from. A lookup result of 1 or a zero price is reported with status 3 and
        // skipped.
        returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                replacePrice.getGeneralPriceList().getID(),
                replacePrice.getProduct().getID(),
                replacePrice.getSizeDefinition().getID(), 0, false,
                replacePrice, priceType, priceUpdateListType,
                applyCurrency, currencyID, startDate);
        if (returnCode == 1 || replacePrice.getPrice() == 0) {
            showProduct(proxyPL, logProcessing, replacePrice.getProduct(),
                    replacePrice.getSizeDefinition().getID(),
                    replacePrice.getSizeDefinition().getCode(), 0, 0, currencyDecimals,3);
            return 1;
        }
        oldPrice = newPrice = 0;
        oldPrice = replacePrice.getPrice();
        dbStartDate = replacePrice.getStartDate();
        // In undo mode the stored start date is compared with the undo date. Otherwise it is
        // compared with the new start date.
        compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null?undoPriceUpdateDate:startDate);
        // With skipProduct set and no undo, a price that starts on or after startDate is left
        // alone. In undo mode only a price that starts after the undo date is left alone. For
        // example, with undo date 10 March, a price starting exactly on 10 March still goes on to
        // be undone.
        if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
            showProduct(proxyPL, logProcessing, replacePrice.getProduct(),
                    replacePrice.getSizeDefinition().getID(),
                    replacePrice.getSizeDefinition().getCode(),
                    oldPrice, newPrice, currencyDecimals, 4);
            return 1;
        }
        // If the loaded price starts after startDate, the lookup is repeated with true. The dates
        // are then compared again on the reloaded record. If that lookup returns 1, the product is
        // reported with status 1.
        compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
        if (compareResultDates > 0) {
            returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                    replacePrice.getGeneralPriceList().getID(),
                    replacePrice.getProduct().getID(),
                    replacePrice.getSizeDefinition().getID(), 0, true,
                    replacePrice, priceType, priceUpdateListType,
                    applyCurrency, currencyID, startDate);
            if (returnCode == 1) {
                oldPrice = replacePrice.getPrice();
                showProduct(proxyPL, logProcessing, replacePrice.getProduct(),
                        replacePrice.getSizeDefinition().getID(),
                        replacePrice.getSizeDefinition().getCode(),
                        oldPrice, newPrice, currencyDecimals,1);
                return 1;
            }
            dbStartDate = replacePrice.getStartDate();
            compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
        }
        // A price already starting exactly on startDate gets no second record on the same date. It
        // is reported with status 2.
        if (compareResultDates == 0) {
            showProduct(proxyPL, logProcessing, replacePrice.getProduct(),
                    replacePrice.getSizeDefinition().getID(),
                    replacePrice.getSizeDefinition().getCode(),
                    oldPrice, newPrice, currencyDecimals,2);
            return 1;
        }
        oldPrice = replacePrice.getPrice();
        // A normal update derives the new value from the old one in the list's currency. Undo
        // instead reloads the price in force on undoPriceUpdateDateMinusOne, the day before the
        // undone update, and writes that value back as the new price.
        if (undoPriceUpdateDate == null) {
            newPrice = computeNewPrice(logProcessing,
                    replacePrice.getGeneralPriceList().getCurrency().getID(),
                    oldPrice);
        } else {
            returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                    replacePrice.getGeneralPriceList().getID(),
                    replacePrice.getProduct().getID(),
                    replacePrice.getSizeDefinition().getID(), 0, true,
                    replacePrice, priceType, priceUpdateListType,
                    applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
            if (returnCode == 1) {
                oldPrice = replacePrice.getPrice();
                showProduct(proxyPL, logProcessing, replacePrice.getProduct(),
                        replacePrice.getSizeDefinition().getID(),
                        replacePrice.getSizeDefinition().getCode(),
                        oldPrice, newPrice, currencyDecimals,1);
                return 1;
            }
            getCurrencyForNewPrice(logProcessing,replacePrice.getGeneralPriceList().getCurrency().getID());
            newPrice = replacePrice.getPrice();
        }
        try {
            // The loaded object is reused as the new record. It gets startDate and the new value,
            // and createInfo stores it. History and the success line (status 0) are written only
            // after the store succeeds.
            replacePrice.setStartDate(startDate);
            replacePrice.setPrice(newPrice);
            pdGeneralReplacementPrice.createInfo(replacePrice);
        } catch (ServerArchipelException ex) {
            msg = res.getString("Error_updating_price") + " "
                    + replacePrice.getProduct().getCode() + " .";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage(proxyPL, logProcessing, msg+msgAdd, true);
            msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
            ExceptionHandlerServer.handle(ex,
                    session.getSysUserProfile().getName(),
                    msg+msgAdd, false, true);
            return 1;
        }
        showProduct(proxyPL, logProcessing, replacePrice.getProduct(),
                replacePrice.getSizeDefinition().getID(),
                replacePrice.getSizeDefinition().getCode(),
                oldPrice, newPrice, currencyDecimals,0);
        createPriceUpdateHistory(logProcessing, replacePrice.getGeneralPriceList(),
                null, replacePrice.getProduct(), replacePrice.getSizeDefinition(),
                null, null, null, null, oldPrice, newPrice);

        return 2;
    }
        //-----General Emblem Price List ----------------

    private int updatePricesGeneralEmblem(ScheduledProcessLogFile logProcessing,
            GenericPrice genericPrice) throws Exception {
        int returnCode;
        int compareResultDates;
        double oldPrice, newPrice;
        Date dbStartDate;

        // A missing item, a missing or zero-ID product, or a missing price list is skipped without
        // any progress line.
        GeneralEmblemPrice emblemPrice = (GeneralEmblemPrice) genericPrice;
        if (emblemPrice != null && (emblemPrice.getProduct() == null || emblemPrice.getProduct().getID() == 0)
                || emblemPrice == null || emblemPrice.getGeneralPriceList() == null) {
            return 1;
        }
        returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                emblemPrice.getGeneralPriceList().getID(),
                emblemPrice.getProduct().getID(), emblemPrice.getSizeDefinition().getID(), 0, false,
                emblemPrice, priceType, priceUpdateListType,
                applyCurrency, currencyID, startDate);
        // Lookup result 1 or a zero price means there is nothing to update. It is reported with
        // status 3.
        if (returnCode == 1 || emblemPrice.getPrice() == 0) {
            showProduct(proxyPL, logProcessing, emblemPrice.getProduct(),
                    emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(), 0, 0, currencyDecimals,3);
            return 1;
        }
        oldPrice = newPrice = 0;
        oldPrice = emblemPrice.getPrice();
        dbStartDate = emblemPrice.getStartDate();
        compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null?undoPriceUpdateDate:startDate);
        // With skipProduct set, a price starting on or after startDate is kept. In undo mode, only
        // one starting after the undo date is kept.
        if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
            showProduct(proxyPL, logProcessing, emblemPrice.getProduct(),
                    emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(),
                    oldPrice, newPrice, currencyDecimals,4);
            return 1;
        }
        compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
        // A later-dated price forces a reload at startDate before the equal-date check.
        if (compareResultDates > 0) {
            returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                    emblemPrice.getGeneralPriceList().getID(),
                    emblemPrice.getProduct().getID(), emblemPrice.getSizeDefinition().getID(), 0, true,
                    emblemPrice, priceType, priceUpdateListType,
                    applyCurrency, currencyID, startDate);
            if (returnCode == 1) {
                oldPrice = emblemPrice.getPrice();
                showProduct(proxyPL, logProcessing, emblemPrice.getProduct(),
                        emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(),
                        oldPrice, newPrice, currencyDecimals,1);
                return 1;
            }
            dbStartDate = emblemPrice.getStartDate();
            compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
        }
        if (compareResultDates == 0) {
            showProduct(proxyPL, logProcessing, emblemPrice.getProduct(),
                    emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(),
                    oldPrice, newPrice, currencyDecimals,2);
            return 1;
        }
        oldPrice = emblemPrice.getPrice();
        // Undo restores the price in force the day before the undone update, instead of computing
        // a new one.
        if (undoPriceUpdateDate == null) {
            newPrice = computeNewPrice(logProcessing,
                    emblemPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
        } else {
            returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                    emblemPrice.getGeneralPriceList().getID(),
                    emblemPrice.getProduct().getID(), emblemPrice.getSizeDefinition().getID(), 0, true,
                    emblemPrice, priceType, priceUpdateListType,
                    applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
            if (returnCode == 1) {
                oldPrice = emblemPrice.getPrice();
                showProduct(proxyPL, logProcessing, emblemPrice.getProduct(),
                        emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(),
                        oldPrice, newPrice, currencyDecimals,1);
                return 1;
            }
            getCurrencyForNewPrice(logProcessing,emblemPrice.getGeneralPriceList().getCurrency().getID());
            newPrice = emblemPrice.getPrice();
        }
        try {
            // The new record is written only after every skip check has passed. The history row
            // follows the successful store.
            emblemPrice.setStartDate(startDate);
            emblemPrice.setPrice(newPrice);
            pdGeneralEmblemPrice.createInfo(emblemPrice);
        } catch (ServerArchipelException ex) {
            msg = res.getString("Error_updating_price1") + " "
                    + emblemPrice.getProduct().getCode() + " .";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage(proxyPL, logProcessing, msg+msgAdd, true);
            msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
            ExceptionHandlerServer.handle(ex,
                    session.getSysUserProfile().getName(),
                    msg+msgAdd, false, true);
            return 1;
        }
        showProduct(proxyPL, logProcessing, emblemPrice.getProduct(),
                emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(),
                oldPrice, newPrice, currencyDecimals,0);
        createPriceUpdateHistory(logProcessing, emblemPrice.getGeneralPriceList(),
                null, emblemPrice.getProduct(), emblemPrice.getSizeDefinition(),
                null, null, null, null, oldPrice, newPrice);
        return 2;
    }

    //-----General Repair Price List ----------------
    private int updatePricesGeneralRepair(ScheduledProcessLogFile logProcessing,
            GenericPrice genericPrice) throws Exception {
        int returnCode;
        int compareResultDates;
        double oldPrice, newPrice, newPricePerMinute, oldPricePerMinute;
        Date dbStartDate;

        GeneralRepairPrice repairPrice = (GeneralRepairPrice) genericPrice;
        // Items with no repair type, or a repair type with ID zero, are skipped silently. Unlike
        // the other lists, a zero price is not a reason to skip here.
        if (repairPrice != null && (repairPrice.getRepairType() == null || repairPrice.getRepairType().getID() == 0)) {
            return 1;
        }
        // The repair type ID takes the product slot in the lookup, and the size is passed as 0.
        returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                repairPrice.getGeneralPriceList().getID(),
                repairPrice.getRepairType().getID(), 0, 0, false,
                repairPrice, priceType, priceUpdateListType,
                applyCurrency, currencyID, startDate);
        if (returnCode == 1) {
            showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(),
                    repairPrice.getRepairType().getCode(),
                    0, 0,0, 0, currencyDecimals,3);
            return 1;
        }
        oldPrice = newPrice = newPricePerMinute = oldPricePerMinute = 0;
        oldPrice = repairPrice.getPrice();
        oldPricePerMinute = repairPrice.getPricePerMinute();
        dbStartDate = repairPrice.getStartDate();
        compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null?undoPriceUpdateDate:startDate);
        // Same skip rule as the other lists. Both the old fixed price and the old per-minute price
        // are reported.
        if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
            showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(),
                    repairPrice.getRepairType().getCode(),
                    oldPrice, newPrice,
                    oldPricePerMinute, newPricePerMinute, currencyDecimals,4);
            return 1;
        }
        compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
        if (compareResultDates > 0) {
            returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                    repairPrice.getGeneralPriceList().getID(),
                    repairPrice.getRepairType().getID(), 0, 0, true,
                    repairPrice, priceType, priceUpdateListType,
                    applyCurrency, currencyID, startDate);
            if (returnCode == 1) {
                showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(),
                        repairPrice.getRepairType().getCode(),
                        oldPrice, newPrice,
                        oldPricePerMinute, newPricePerMinute, currencyDecimals,1);
                return 1;
            }
            dbStartDate = repairPrice.getStartDate();
            compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
        }
        if (compareResultDates == 0) {
            showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(),
                    repairPrice.getRepairType().getCode(),
                    oldPrice, newPrice,
                    oldPricePerMinute, newPricePerMinute, currencyDecimals,2);
            return 1;
        }
        // The new values are kept in local variables while they are computed, and applied to the
        // record only after both have been computed. This order matters because, in undo mode,
        // each reload overwrites both fields of repairPrice. The second reload would otherwise
        // replace a value taken from the first.
        try {
            if (updateFixedRepairPrice) {
                oldPrice = repairPrice.getPrice();
                if (undoPriceUpdateDate == null) {
                    newPrice = computeNewPrice(logProcessing,
                        repairPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
                } else {
                    returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                        repairPrice.getGeneralPriceList().getID(),
                        repairPrice.getRepairType().getID(), 0, 0, true,
                        repairPrice, priceType, priceUpdateListType,
                        applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
                    if (returnCode == 1) {
                        showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(),
                            repairPrice.getRepairType().getCode(),
                            oldPrice, newPrice,
                            oldPricePerMinute, newPricePerMinute, currencyDecimals,1);
                        return 1;
                    }
                    getCurrencyForNewPrice(logProcessing,repairPrice.getGeneralPriceList().getCurrency().getID());
                    newPrice = repairPrice.getPrice();
                }
            }
            // When only the per-minute flag is set, the fixed price in the stored record stays as
            // loaded, and newPrice stays 0 in the report.
            if (updatePerMinutePrice) {
                oldPricePerMinute = repairPrice.getPricePerMinute();
                if (undoPriceUpdateDate == null) {
                    newPricePerMinute = computeNewPrice(logProcessing,
                    repairPrice.getGeneralPriceList().getCurrency().getID(), oldPricePerMinute);
                } else {
                    returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                        repairPrice.getGeneralPriceList().getID(),
                        repairPrice.getRepairType().getID(), 0, 0, true,
                        repairPrice, priceType, priceUpdateListType,
                        applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
                    if (returnCode == 1) {
                        showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(),
                            repairPrice.getRepairType().getCode(),
                            oldPrice, newPrice,
                            oldPricePerMinute, newPricePerMinute, currencyDecimals,1);
                        return 1;
                    }
                    getCurrencyForNewPrice(logProcessing,repairPrice.getGeneralPriceList().getCurrency().getID());
                    newPricePerMinute = repairPrice.getPricePerMinute();
                }
            }
            // The start date is always moved to startDate. Only the flagged price fields change.
            repairPrice.setStartDate(startDate);
            if (updateFixedRepairPrice) {
                repairPrice.setPrice(newPrice);
            }
            if (updatePerMinutePrice) {
                repairPrice.setPricePerMinute(newPricePerMinute);
            }
            pdGeneralRepairPrice.createInfo(repairPrice);
        } catch (Exception ex) {
            msg = res.getString("Error_updating_price2") + " "
                    + repairPrice.getRepairType().getCode() + " .";
            String msgAdd = res.getString("See_server_error_log_");
            showMessage(proxyPL, logProcessing, msg+msgAdd, true);
            msgAdd = res.getString("See_log_file")+" "+logFileName+".";
            ExceptionHandlerServer.handle(ex,
                    session.getSysUserProfile().getName(),
                    msg+msgAdd, false, true);
            return 1;
        }
        showRepairType(proxyPL, logProcessing, repairPrice.getRepairType().getID(),
                repairPrice.getRepairType().getCode(),
                oldPrice, newPrice,
                oldPricePerMinute, newPricePerMinute, currencyDecimals,0);
        // The history row records only the fixed price pair, even when the per-minute price
        // changed.
        createPriceUpdateHistory(logProcessing, repairPrice.getGeneralPriceList(),
                null, null, null, null, null, null, repairPrice.getRepairType(),
                oldPrice, newPrice);
        return 2;
    }

}
