package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.text.SimpleDateFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Spring prototype scope gives each lookup a new instance. That matters because every run keeps
 * its selection, counters and log file in instance fields, which a shared singleton would mix up
 * between concurrent runs.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {
    private static final Logger logger = LogManager.getLogger();

    private ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    private ScheduledProcessLogFile logProcessing;
    ProxyCallbackProgressListener proxyPL;

    private long businessUnitID;

    private boolean updateGeneralPriceList;
    private int priceUpdateListType;
    private boolean allPriceIndexCodes;
    private String fromPriceIndexCode, toPriceIndexCode;

    private boolean allPriceList;
    private String fromPriceCode, toPriceCode;

    private boolean allMarketSegments;
    private String fromMarketSegmentCode, toMarketSegmentCode;

    private boolean allCustomers;
    private long minCustomerNumber, maxCustomerNumber;

    private boolean allChains;
    private String fromChainCode, toChainCode;

    private boolean allProductGroups, allProducts, allSizes, allFinishingMethods, allBudgetProtectionComponents,
            allWeighingCategories, allRepairTypes, allChanges, allSpecialCharges, allWearerFunction,
            setPricePerChange;

    private String fromProductGroupCode, toProductGroupCode;
    private String fromProductCode, toProductCode, fromSizeCode, toSizeCode;
    private String fromFinishingMethodCode, toFinishingMethodCode;
    private int fromBudgetProtectionComponent, toBudgetProtectionComponent;
    private String fromWeighingCategoryCode, toWeighingCategoryCode;
    private long fromChanges, toChanges, fromFrequency, toFrequency;
    private String fromRepairTypeCode, toRepairTypeCode;
    private String fromSpecialChargeCode, toSpecialChargeCode;
    private String fromWearerFunctionCode, toWearerFunctionCode;
    private boolean updateFixedRepairPrice, updatePerMinutePrice;
    private boolean applyPercentage;
    private double percentage;
    private boolean applyFixedAmount;
    private double fixedAmount;
    private boolean applyCurrency;
    private long currencyID;
    private Date startDate;
    private boolean skipProduct, excludeAniversary, includeInactive, canCommit;

    private int priceType;

    private int totalRecords;
    private int totalRecordsUpdated, totalRecordsGPLUpdated, totalRecordsCSPLUpdated;
    private String msg;

    private Currency currency;
    private int currencyDecimals;
    private boolean hasBudgetProtection;

    /**
     * Copies the whole selection into fields, writes a header describing it to the log, then runs
     * either the general price list update or the customer-related update. Cancellation and other
     * exceptions are handled here and not rethrown, so callers see a normal return. The log is
     * closed on every path that gets past its creation.
     */
    public void updatePrices(ProxyCallbackProgressListener proxyPL, int settingLogDestination, long absLogProcessJobID,
                             long businessUnitID,
                             boolean updateGeneralPriceList, int priceUpdateListType,
                             boolean allPriceIndexCodes, String fromPriceIndexCode, String toPriceIndexCode,
                             boolean allPriceList, String fromPriceCode, String toPriceCode,
                             boolean allMarketSegments, String fromMarketSegmentCode, String toMarketSegmentCode,
                             boolean allChains, String fromChainCode, String toChainCode,
                             boolean allCustomers, long minCustomerNumber, long maxCustomerNumber,
                             boolean allProductGroups, boolean allProducts, boolean allSizes,
                             boolean allFinishingMethods,
                             boolean allWeighingCategories, boolean allRepairTypes,
                             boolean allChanges, boolean allSpecialCharges, boolean allWearerFunction,

                             // ranges
                             String fromProductGroupCode, String toProductGroupCode,
                             String fromProductCode, String toProductCode,
                             String fromSizeCode, String toSizeCode,
                             String fromFinishingMethodCode, String toFinishingMethodCode,
                             String fromWeighingCategoryCode, String toWeighingCategoryCode,
                             long fromChanges, long toChanges, long fromFrequency, long toFrequency,
                             String fromRepairTypeCode, String toRepairTypeCode,
                             String fromSpecialChargeCode, String toSpecialChargeCode,
                             String fromWearerFunctionCode, String toWearerFunctionCode,

                             // update
                             boolean updateFixedRepairPrice, boolean updatePerMinutePrice,
                             boolean applyPercentage, double percentage,
                             boolean applyFixedAmount, double fixedAmount,
                             boolean applyCurrency, long currencyID,
                             Date startDate, boolean skipProduct, boolean excludeAniversary,
                             boolean includeInactive, boolean canCommit,

                             boolean allBudgetProtectionComponents, int fromBudgetProtectionComponent,
                             int toBudgetProtectionComponent) throws Exception {
        this.proxyPL = proxyPL;
        this.businessUnitID = businessUnitID;
        this.updateGeneralPriceList = updateGeneralPriceList;
        this.priceUpdateListType = priceUpdateListType;
        this.allPriceIndexCodes = allPriceIndexCodes;
        this.fromPriceIndexCode = fromPriceIndexCode;
        this.toPriceIndexCode = toPriceIndexCode;
        // ref price list
        this.allPriceList = allPriceList;
        this.fromPriceCode = fromPriceCode;
        this.toPriceCode = toPriceCode;
        // ref market segment
        this.allMarketSegments = allMarketSegments;
        this.fromMarketSegmentCode = fromMarketSegmentCode;
        this.toMarketSegmentCode = toMarketSegmentCode;
        // ref chain
        this.allChains = allChains;
        this.fromChainCode = fromChainCode;
        this.toChainCode = toChainCode;
        // ref customers
        this.allCustomers = allCustomers;
        this.minCustomerNumber = minCustomerNumber;
        this.maxCustomerNumber = maxCustomerNumber;
        // product definitions
        this.allProductGroups = allProductGroups;
        this.allProducts = allProducts;
        this.allSizes = allSizes;
        this.allFinishingMethods = allFinishingMethods;
        // the wearer employment price update always covers all product definitions
        if (this.priceUpdateListType == 11) {
            this.allProductGroups = true;
            this.allProducts = true;
            this.allSizes = true;
            this.allFinishingMethods = true;
        }

        this.allWeighingCategories = allWeighingCategories;
        this.allRepairTypes = allRepairTypes;
        this.allChanges = allChanges;

        this.fromProductGroupCode = fromProductGroupCode;
        this.toProductGroupCode = toProductGroupCode;
        this.fromProductCode = fromProductCode;
        this.toProductCode = toProductCode;
        this.fromSizeCode = fromSizeCode;
        this.toSizeCode = toSizeCode;
        this.fromFinishingMethodCode = fromFinishingMethodCode;
        this.toFinishingMethodCode = toFinishingMethodCode;
        this.fromWeighingCategoryCode = fromWeighingCategoryCode;
        this.toWeighingCategoryCode = toWeighingCategoryCode;
        this.fromChanges = fromChanges;
        this.toChanges = toChanges;
        this.fromFrequency = fromFrequency;
        this.toFrequency = toFrequency;
        this.fromRepairTypeCode = fromRepairTypeCode;
        this.toRepairTypeCode = toRepairTypeCode;
        this.updateFixedRepairPrice = updateFixedRepairPrice;
        this.updatePerMinutePrice = updatePerMinutePrice;
        this.applyPercentage = applyPercentage;
        this.percentage = percentage;
        this.applyFixedAmount = applyFixedAmount;
        this.fixedAmount = fixedAmount;
        this.applyCurrency = applyCurrency;
        this.currencyID = currencyID;
        this.startDate = startDate;
        this.skipProduct = skipProduct;
        this.excludeAniversary = excludeAniversary;
        this.includeInactive = includeInactive;
        this.canCommit = canCommit;

        this.allSpecialCharges = allSpecialCharges;
        this.fromSpecialChargeCode = fromSpecialChargeCode;
        this.toSpecialChargeCode = toSpecialChargeCode;

        this.allWearerFunction = allWearerFunction;
        this.fromWearerFunctionCode = fromWearerFunctionCode;
        this.toWearerFunctionCode = toWearerFunctionCode;

        this.allBudgetProtectionComponents = allBudgetProtectionComponents;
        this.fromBudgetProtectionComponent = fromBudgetProtectionComponent;
        this.toBudgetProtectionComponent = toBudgetProtectionComponent;

        String name = "";
        String logname = "";

        // map the list type to its display name, log name and price type
        switch (priceUpdateListType) {
            case 1:
                name = res.getString("msgWashPrice");
                logname = "WashPrice";
                priceType = 1;
                break;
            case 2:
                name = res.getString("msgRentPerPiecePrice");
                logname = "RentPerPiecePrice";
                priceType = 2;
                break;
            case 3:
                name = res.getString("msgRentOnChangesPerWeekPrice");
                logname = "RentOnChangesPerWeekPrice";
                priceType = 2;
                break;
            case 4:
                name = res.getString("msgRentPerFrequencyPrice");
                logname = "RentPerFrequencyPrice";
                priceType = 2;
                break;
            case 5:
                name = res.getString("msgSoilWeighingPrice");
                logname = "SoilWeighingPrice";
                priceType = 5;
                break;
            case 6:
                name = res.getString("msgCleanWeighingPrice");
                logname = "CleanWeighingPrice";
                priceType = 5;
                break;
            case 7:
                name = res.getString("msgSalesPrice");
                logname = "SalesPrice";
                priceType = 4;
                break;
            case 8:
                name = res.getString("msgReplacementPrice");
                logname = "ReplacementPrice";
                priceType = 3;
                break;
            case 9:
                name = res.getString("msgRepairPrice");
                logname = "RepairPrice";
                priceType = 6;
                break;
            case 10:
                name = res.getString("msgEmblemPrice");
                logname = "EmblemPrice";
                priceType = 7;
                break;
            case 11:
                name = res.getString("msgWearerEmploymentPrice");
                logname = "WearerEmploymentPrice";
                priceType = 2;
                break;
            case 12:
                name = res.getString("msgWearerInventoryPrice");
                logname = "WearerInventoryPrice";
                priceType = 2;
                break;
            case 13:
                name = res.getString("msgWashCogOnlyPrice");
                logname = "WashCogOnlyPrice";
                priceType = 1;
                break;
            case 14:
                name = res.getString("msgLeasePrice");
                logname = "LeasePrice";
                priceType = 2;
                break;
            case 15:
                name = res.getString("msgWashSplitPrice");
                logname = "WashSplitPrice";
                priceType = 1;
                break;
            case 16:
                name = res.getString("msgRentSplitPrice");
                logname = "RentSplitPrice";
                priceType = 2;
                break;
            case 17:
                name = res.getString("msgRentUnderUsePrice");
                logname = "RentUnderUsePrice";
                priceType = 2;
                break;
            case 18:
                name = res.getString("msgImageCarePrice");
                logname = "ImageCarePrice";
                priceType = 9;
                break;
            case 19:
            // Types 19 and 27 share one branch, so they are logged identically.
            case 27:
                name = res.getString("msgGarmentInsurancePrice");
                logname = "GarmentInsurancePrice";
                priceType = 9;
                break;
            case 20:
                name = res.getString("msgSpecialChargePrice");
                logname = "SpecialChargePrice";
                priceType = 10;
                break;
            case 21:
                name = res.getString("msgRentPerInvoiceFrequencyPrice");
                logname = "RentPerInvoiceFrequencyPrice";
                priceType = 2;
                break;
            case 22:
                name = res.getString("msgRentResidential");
                logname = "ResidentialRent";
                priceType = 2;
                break;
            case 23:
                name = res.getString("msgLoan");
                logname = "Loan";
                priceType = 2;
                break;
            case 24:
                name = res.getString("msgWashHeavySoil");
                logname = "WashHeavySoil";
                priceType = 1;
                break;
            case 25:
                name = res.getString("msgWearerFunctionSpecial");
                logname = "WearerFunctionSpecial";
                priceType = 11;
                break;
            // Uses the same display text as 19 and 27 but a different log name, so its log file is
            // named apart from theirs.
            case 28:
                name = res.getString("msgGarmentInsurancePrice");
                logname = "BudgetProtectionType";
                priceType = 9;
                break;
            case 29:
                name = res.getString("msgRentOnChangesPerWeekAndMaxInventoryPrice");
                logname = "RentBasedOnChangesPerWeekAndMaxInventory";
                priceType = 2;
                break;
            case 30:
                name = res.getString("msgServiceEvent");
                logname = "ServiceEventCharge";
                priceType = 16;
                break;
            default:
                break;
        }

        // canCommit picks both the localized mode text shown to the user and the fixed name used
        // in the log file name.
        String priceUpdateMode = canCommit ? res.getString("Definitive_Run") : res.getString("Test_Run");
        String priceUpdateModeName = canCommit ? "Definitive" : "TestRun";

        // Created outside the try, so a failure here propagates to the caller and the finally
        // block never runs for it. Every later failure still reaches closeLog.
        logProcessing = createLogFile("Priceupdate", logname, priceUpdateModeName, absLogProcessJobID, settingLogDestination);

        // price update initialization
        currency = null;
        currencyDecimals = 0;

        // New formatters on each call, so no SimpleDateFormat instance is shared between runs.
        SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        SimpleDateFormat sdf3 = new SimpleDateFormat("MM/dd/yyyy");
        try {
            msg = res.getString("Price_update_done_at") + "    : " + sdf2.format(ABSCalendar.getInstance().getTime());
            showMessage(proxyPL, logProcessing, msg, false);
            msg = res.getString("Price_update_mode") + "    : " + priceUpdateMode;
            showMessage(proxyPL, logProcessing, msg, false);
            msg = res.getString("Price_update_for") + "    : " + name;
            showMessage(proxyPL, logProcessing, msg, false);
            msg = res.getString("Price_update") + "    : " + (updateGeneralPriceList ? res.getString("General_Pricelist") : res.getString("Customer_Related"));
            showMessage(proxyPL, logProcessing, msg, false);
            addNewLineToLog(logProcessing);
            // The general list run logs only the index and price list ranges. The customer-related
            // run logs only segment, customer and chain ranges, so the log shows just the filters
            // that apply to the chosen mode.
            if (updateGeneralPriceList) {
                showUserSelection(res.getString("Price_Index_Code"), allPriceIndexCodes, fromPriceIndexCode, toPriceIndexCode);
                showUserSelection(res.getString("Price_List_t"), allPriceList, fromPriceCode, toPriceCode);
            } else {
                showUserSelection(res.getString("Market_Segment_t"), allMarketSegments, fromMarketSegmentCode, toMarketSegmentCode);
                // The customer range is logged as text through concatenation, for example 100 and
                // 250 become "100" and "250".
                showUserSelection(res.getString("Customers_t"), allCustomers, "" + minCustomerNumber, "" + maxCustomerNumber);
                showUserSelection(res.getString("Chain_t"), allChains, "" + fromChainCode, "" + toChainCode);
            }
            // Product groups are logged only for these list types. Type 10 is absent here but
            // appears in the product list below, so emblem runs log products and sizes without a
            // group.
            if (priceUpdateListType == 1 ||
                    priceUpdateListType == 2 ||
                    priceUpdateListType == 3 ||
                    priceUpdateListType == 4 ||
                    priceUpdateListType == 7 ||
                    priceUpdateListType == 8 ||
                    priceUpdateListType == 12 ||
                    priceUpdateListType == 13 ||
                    priceUpdateListType == 14 ||
                    priceUpdateListType == 17 ||
                    priceUpdateListType == 15 ||
                    priceUpdateListType == 16 ||
                    priceUpdateListType == 18 ||
                    priceUpdateListType == 19 ||
                    priceUpdateListType == 28 ||
                    priceUpdateListType == 22 ||
                    priceUpdateListType == 23 ||
                    priceUpdateListType == 24 ||
                    priceUpdateListType == 29) {
                showUserSelection(res.getString("Product_Groups_t"), allProductGroups, fromProductGroupCode, toProductGroupCode);
            }
            if (priceUpdateListType == 1 ||
                    priceUpdateListType == 2 ||
                    priceUpdateListType == 3 ||
                    priceUpdateListType == 4 ||
                    priceUpdateListType == 7 ||
                    priceUpdateListType == 8 ||
                    priceUpdateListType == 10 ||
                    priceUpdateListType == 12 ||
                    priceUpdateListType == 13 ||
                    priceUpdateListType == 14 ||
                    priceUpdateListType == 17 ||
                    priceUpdateListType == 15 ||
                    priceUpdateListType == 16 ||
                    priceUpdateListType == 18 ||
                    priceUpdateListType == 19 ||
                    priceUpdateListType == 28 ||
                    priceUpdateListType == 22 ||
                    priceUpdateListType == 23 ||
                    priceUpdateListType == 24 ||
                    priceUpdateListType == 29) {
                showUserSelection(res.getString("Products_t"), allProducts, fromProductCode, toProductCode);
                showUserSelection(res.getString("Size_Definitions"), allSizes, fromSizeCode, toSizeCode);

                // The budget protection range is logged only when hasBudgetProtection is set. Its
                // ends are shown as descriptions rather than the raw component numbers.
                if (hasBudgetProtection) {
                    showUserSelection(res.getString("Budget_Protections"), allBudgetProtectionComponents,
                            getBudgetProtectionComponentDescription(fromBudgetProtectionComponent), getBudgetProtectionComponentDescription(toBudgetProtectionComponent));
                }

            }
            // Finishing methods are not logged for 7 and 8, matching the blank finishing column in
            // the header for those types further down.
            if (priceUpdateListType == 1 ||
                    priceUpdateListType == 2 ||
                    priceUpdateListType == 3 ||
                    priceUpdateListType == 4 ||
                    priceUpdateListType == 12 ||
                    priceUpdateListType == 13 ||
                    priceUpdateListType == 14 ||
                    priceUpdateListType == 17 ||
                    priceUpdateListType == 15 ||
                    priceUpdateListType == 16 ||
                    priceUpdateListType == 22 ||
                    priceUpdateListType == 23 ||
                    priceUpdateListType == 24 ||
                    priceUpdateListType == 29) {
                showUserSelection(res.getString("Finishing_Methods"), allFinishingMethods, fromFinishingMethodCode, toFinishingMethodCode);
            }
            if (priceUpdateListType == 3) {
                msg = res.getString("Changes_Per_Week") + "    : ";
                // Both allChanges and setPricePerChange must be true for the "including" text.
                // Otherwise a range is shown only when it lies within 1 to 9999. For example, from
                // 0 to 5 is logged as "All".
                if (allChanges && setPricePerChange) {
                    msg += res.getString("All_including_star");
                } else if (fromChanges >= 1 && toChanges <= 9999) {
                    msg += res.getString("From") + " " + fromChanges + " " + res.getString("To") + " " + toChanges;
                } else {
                    msg += res.getString("All");
                }
                showMessage(proxyPL, logProcessing, msg, false);
            }
            if (priceUpdateListType == 4) {
                msg = res.getString("Frequencies") + "    : ";
                // A frequency range is shown only within 1 to 53. For example, 2 to 60 is logged
                // as "All".
                if (fromFrequency >= 1 && toFrequency <= 53) {
                    msg += res.getString("From") + " " + fromFrequency + " " + res.getString("To") + " " + toFrequency;
                } else {
                    msg += res.getString("All");
                }
                showMessage(proxyPL, logProcessing, msg, false);
            }
            if (priceUpdateListType == 6 ||
                    priceUpdateListType == 5) {
                msg = res.getString("Weighing_Categories") + "    : ";
                // Type 6 is labelled CLEAN. Every other type reaching here, which can only be 5,
                // is labelled SOIL.
                String msg3 = res.getString("Type_") + " " + (priceUpdateListType == 6 ? res.getString("CLEAN") : res.getString("SOIL"));
                if (allWeighingCategories) {
                    msg = msg + res.getString("All_") + msg3;
                } else {
                    msg = msg + res.getString("From") + " " + fromWeighingCategoryCode + " " + res.getString("To") + " " + toWeighingCategoryCode + "." + msg3;
                }
                showMessage(proxyPL, logProcessing, msg, false);
            }
            if (priceUpdateListType == 9) {
                msg = res.getString("Repair_Types") + "    : ";
                String msg3 = res.getString("Update_Fixed_Repair") + (updateFixedRepairPrice ? res.getString("YES") : res.getString("NO")) + " " + res.getString("Update_Price_Per") + (updatePerMinutePrice ? res.getString("YES") : res.getString("NO"));
                if (allRepairTypes) {
                    msg = msg + res.getString("All_") + msg3;
                } else {
                    // The repair range is followed by the KEY1 resource text rather than the "."
                    // used by the other range messages.
                    msg = msg + res.getString("From") + " " + fromRepairTypeCode + " " + res.getString("To") + " " + toRepairTypeCode + res.getString("KEY1") + msg3;
                }
                showMessage(proxyPL, logProcessing, msg, false);
            }
            if (priceUpdateListType == 20) {
                msg = res.getString("SpecialCharges") + "    : ";
                String msg3 = res.getString("Type_") + " " + res.getString("SPECIALCHARGE");
                if (allSpecialCharges) {
                    msg = msg + res.getString("All_") + msg3;
                } else {
                    msg = msg + res.getString("From") + " " + fromSpecialChargeCode + " " + res.getString("To") + " " + toSpecialChargeCode + "." + msg3;
                }
                showMessage(proxyPL, logProcessing, msg, false);
            }
            if (priceUpdateListType == 25) {
                msg = res.getString("WearerFunctionSpecial") + "    : ";
                String msg3 = res.getString("Type_") + " " + res.getString("WearerFunction");
                if (allWearerFunction) {
                    msg = msg + res.getString("All_") + msg3;
                } else {
                    msg = msg + res.getString("From") + " " + fromWearerFunctionCode + " " + res.getString("To") + " " + toWearerFunctionCode + "." + msg3;
                }
                showMessage(proxyPL, logProcessing, msg, false);
            }
            addNewLineToLog(logProcessing);
            if (applyPercentage) {
                // The percentage is appended as a raw double followed by the KEY2 resource text,
                // so 2.5 prints as "2.5" plus that text.
                msg = res.getString("Price_update_percentage") + "    : " + percentage + res.getString("KEY2");
                showMessage(proxyPL, logProcessing, msg, false);
            }
            // The currency must be resolved before the fixed amount is formatted below. Otherwise
            // the amount would use the default of 0 decimals instead of the currency's own count.
            if (applyCurrency) {
                currency = getCurrency(currencyID);
                currencyDecimals = currency.getDecimals();
            }
            if (applyFixedAmount) {
                msg = res.getString("Price_update_fixed") + "    : " + formatPrice(fixedAmount, currencyDecimals);
                showMessage(proxyPL, logProcessing, msg, false);
            }
            if (applyCurrency) {
                addNewLineToLog(logProcessing);
                msg = res.getString("Price_update_currency") + "    : " + currency.getCode();
                showMessage(proxyPL, logProcessing, msg, false);
                addNewLineToLog(logProcessing);
            }

            // startDate must not be null. A null here throws inside the try and ends in the
            // generic handler, before any prices are updated.
            java.util.Date sd = new java.util.Date(startDate.getTime());
            msg = res.getString("Price_update_start") + "    : " + sdf3.format(sd);
            showMessage(proxyPL, logProcessing, msg, false);
            msg = res.getString("Miscelaneous_") + " ";
            // With no option selected, a single "None selected" line is written. Otherwise the
            // heading goes alone and each chosen option follows on its own line.
            if (!skipProduct && !excludeAniversary && !includeInactive) {
                msg = msg + res.getString("None_selected");
                showMessage(proxyPL, logProcessing, msg, false);
            } else {
                showMessage(proxyPL, logProcessing, msg, false);
                if (skipProduct) {
                    msg = res.getString("Skip_products_that");
                    showMessage(proxyPL, logProcessing, msg, false);
                }
                // Anniversary exclusion and inactive inclusion are logged only for
                // customer-related runs, even when they are set for a general list run.
                if (excludeAniversary && !updateGeneralPriceList){
                    msg = res.getString("Exclude_Customers");
                    showMessage(proxyPL, logProcessing, msg, false);
                }
                if (includeInactive && !updateGeneralPriceList) {
                    msg = res.getString("Include_Inactive");
                    showMessage(proxyPL, logProcessing, msg, false);
                }
            }
            addNewLineToLog(logProcessing);
            // Header for the product-level detail lines. Types 7 and 8 replace the finishing
            // method column with blanks so the old and new price columns keep their position.
            if (priceUpdateListType == 1 ||
                    priceUpdateListType == 2 ||
                    priceUpdateListType == 7 ||
                    priceUpdateListType == 8 ||
                    priceUpdateListType == 13 ||
                    priceUpdateListType == 14 ||
                    priceUpdateListType == 17 ||
                    priceUpdateListType == 15 ||
                    priceUpdateListType == 16 ||
                    priceUpdateListType == 18 ||
                    priceUpdateListType == 19 ||
                    priceUpdateListType == 28 ||
                    priceUpdateListType == 22 ||
                    priceUpdateListType == 23 ||
                    priceUpdateListType == 24 ||
                    priceUpdateListType == 29) {
                msg = res.getString("Product_Code") + "    " + res.getString("Product_Description") + "        " + res.getString("Size_Code") + "    ";
                if (priceUpdateListType == 7 ||
                        priceUpdateListType == 8) {
                    msg += "            ";
                } else {
                    msg += res.getString("Finishing_Method_Code") + "        ";
                }
                msg += res.getString("Old_Price") + "    " + res.getString("New_Price");
            } else if (priceUpdateListType == 3) {
                msg = res.getString("Product_Code") + "    " + res.getString("Product_Description") + "        " + res.getString("Size_Code") + "    " + res.getString("Finishing_Method_Code") + "    " + res.getString("Changes_Per_Week") + "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");
            } else if (priceUpdateListType == 4) {
                msg = res.getString("Product_Code") + "    " + res.getString("Product_Description") + "        " + res.getString("Size_Code") + "    " + res.getString("Finishing_Method_Code") + "    " + res.getString("Frequency") + "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");
            } else if (priceUpdateListType == 10) {
                msg = res.getString("Emblem_Code") + "                    ";
                msg = msg + res.getString("Size_Code") + "                " +
                        res.getString("Old_Price") + "    " + res.getString("New_Price");
            } else if (priceUpdateListType == 6 || priceUpdateListType == 5) {
                msg = res.getString("Weighing_Category") + "            " + res.getString("Old_Price") + "    " +
                        res.getString("New_Price");
            } else if (priceUpdateListType == 9) {
                msg = res.getString("Repair_Type_Code") + "        " +
                        res.getString("Old_Price") + "    " + res.getString("New_Price") + "        " +
                        res.getString("Old_Price_Per_Minute") + " " + res.getString("New_Price_Per_Minute");

            // Columns : WearerNumber ... WearerName ... Employment ... Old Price ... New Price
            } else if (priceUpdateListType == 11) {
                // Fixed pad widths of 9, 35 and 11 characters line the header up with the wearer
                // detail rows. Changing them misaligns the columns.
                msg = ABSStringUtils.rightPad(res.getString("Wearer"), 9, ' ') +
                        ABSStringUtils.rightPad(res.getString("Wearer_Name"), 35, ' ') +
                        ABSStringUtils.rightPad(res.getString("Employment"), 11, ' ') +
                        res.getString("Old_Price") + "        " + res.getString("New_Price");

            } else if (priceUpdateListType == 12) {
                // The 31-character blank pad keeps the size and finishing columns clear of the
                // product description written in the detail rows.
                msg = ABSStringUtils.rightPad(res.getString("Wearer"), 9, ' ') +
                        ABSStringUtils.rightPad(res.getString("Wearer_Name"), 35, ' ') +
                        ABSStringUtils.rightPad(res.getString("Product"), 13, ' ') +
                        ABSStringUtils.rightPad("", 31, ' ') +
                        ABSStringUtils.rightPad(res.getString("Size1"), 13, ' ') +
                        ABSStringUtils.rightPad(res.getString("Finishing_Method"), 17, ' ') +
                        res.getString("Old_Price") + "        " + res.getString("New_Price");
            }
            else if (priceUpdateListType == 20) {
                msg = res.getString("SpecialCharges") + "            " +
                        res.getString("Old_Price") + "    " + res.getString("New_Price");
            }
            else if (priceUpdateListType == 25) {
                msg = res.getString("WearerFunctionSpecial") + "            " +
                        res.getString("Old_Price") + "    " + res.getString("New_Price");
            }
            // Types with no header branch, such as 21 or 30, log whatever msg last held from the
            // selection section above.
            showMessage(proxyPL, logProcessing, msg, false);
            // Only these two counters are reset here. The GPL and CSPL counters are summed into
            // totalRecordsUpdated after the update returns.
            totalRecords = 0;
            totalRecordsUpdated = 0;
            addNewLineToLog(logProcessing);
            // Exactly one update path runs, chosen by the same flag that chose which ranges were
            // logged.
            if (updateGeneralPriceList) {
                updatePricesGPL(false);
            } else {
                updatePricesPLPC(false);
            }
            totalRecordsUpdated = totalRecordsCSPLUpdated + totalRecordsGPLUpdated;
            addNewLineToLog(logProcessing);
            msg = res.getString("Total_products") + " " + totalRecords + " .";
            showMessage(proxyPL, logProcessing, msg, false);
            String msg2;
            msg2 = canCommit ? "" : res.getString("_Test_Run_");
            // A test run reports 0 applied out of the total found. For example, 40 matching prices
            // print as "0 from 40" with the test-run marker, while a definitive run prints "40
            // from 40".
            msg = res.getString("Total_products1") + " " + (canCommit ? totalRecordsUpdated : 0) + " " + res.getString("from2") + " " + totalRecordsUpdated + " " + msg2 + " .";
            showMessage(proxyPL, logProcessing, msg, false);

            // finally clear currency
            currency = null;

        } catch (ProcessCancelledException pce) {
            // Cancellation ends the run quietly. The listener may be null, so the message is
            // passed on only when a listener exists.
            logger.debug(pce);
            if (proxyPL != null) {
                proxyPL.setCancelledMessage(pce.getMessage());
            }
            return;
        } catch (Exception ex) {
            // Every other exception is handed to the server handler and the method returns
            // normally. Callers cannot tell a failed run from a finished one by the return.
            ExceptionHandlerServer.handle(ex);
            return;
        } finally {
            // Runs after a normal finish, a cancellation and an error alike. The field is cleared
            // so the closed log is not written to again through this instance.
            closeLog(logProcessing);
            logProcessing = null;
        }
    }
}
