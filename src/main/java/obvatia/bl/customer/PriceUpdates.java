/*
 * Applies a bulk price change to stored prices and logs every item. updatePrices handles one
 * price-list type, for general price lists or per customer; updatePricePerChain loops over several
 * types and then rewrites price index codes and lock dates. Both entry points copy their arguments
 * into fields, open a log through createLogFile, print a header, and walk items through
 * updatePricesGPL or updatePricesPLPC. A list-type switch sends each item to a per-kind method
 * that finds the price in force, picks a reason code, computes or restores a price, inserts a row
 * dated startDate, logs a line and writes history. Counters, the cached currency, msg and the open
 * log are shared instance state.
 */
package obvatia.bl.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.serviceevent.CustomerServiceEventPrice;
import obvatia.bl.customer.serviceevent.GeneralServiceEventPrice;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.Transaction;
import obvatia.dal.billing.PDCustomerImageCarePrice;
import obvatia.dal.billing.PDPLPCInsurancePrice;
import obvatia.dal.contract.PDContractsPerCustomer;
import obvatia.dal.customer.DTOCustomerChangesPerWeekPriceBySizeBillingGroupParameter;
import obvatia.dal.customer.PDCurrency;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDCustomerBgProtectionPrice;
import obvatia.dal.customer.PDCustomerRentPrice;
import obvatia.dal.customer.PDCustomerRepairPrice;
import obvatia.dal.customer.PDCustomerReplacementPrice;
import obvatia.dal.customer.PDCustomerResidentialRentPrice;
import obvatia.dal.customer.PDCustomerSalesPrice;
import obvatia.dal.customer.PDCustomerSpecialChargePrice;
import obvatia.dal.customer.PDCustomerWashPrice;
import obvatia.dal.customer.PDCustomerWeightPrice;
import obvatia.dal.customer.PDGeneralBgProtectionPrice;
import obvatia.dal.customer.PDGeneralEmblemPrice;
import obvatia.dal.customer.PDGeneralInsurancePrice;
import obvatia.dal.customer.PDGeneralPriceList;
import obvatia.dal.customer.PDGeneralRentPrice;
import obvatia.dal.customer.PDGeneralRepairPrice;
import obvatia.dal.customer.PDGeneralReplacementPrice;
import obvatia.dal.customer.PDGeneralSalesPrice;
import obvatia.dal.customer.PDGeneralSpecialChargePrice;
import obvatia.dal.customer.PDGeneralWashPrice;
import obvatia.dal.customer.PDGeneralWeightPrice;
import obvatia.dal.customer.PDPriceListPerCustomer;
import obvatia.dal.customer.PDPriceUpdateHistory;
import obvatia.dal.customer.PricePerChangesPerWeekAndMaxInventoryPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.customer.serviceevent.PDCustomerServiceEventPrice;
import obvatia.dal.customer.serviceevent.PDGeneralServiceEventPrice;
import obvatia.dal.garment.PDDefaultWearerPrice;
import obvatia.dal.garment.PDEmblemTemplateLinePrice;
import obvatia.dal.garment.PDWearerEmpPrice;
import obvatia.dal.garment.PDWearerInvPrice;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.TransactionShouldNotBeCommittedException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.HelperTools;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;

import jakarta.annotation.PostConstruct;
import java.io.File;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives every lookup a fresh instance. This matters because a run keeps its
 * selection, its counters, the cached currency and the open log in fields, and two runs sharing
 * one instance would overwrite each other's state.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

    /**
     * Subfolder under the configured log folder where run logs are written. createLogFile builds
     * the same folder name from the literal "PRICEUPDATE".
     */
    public final static String LOG_DIRECTORY = "PRICEUPDATE";
    private final static Logger logger = LogManager.getLogger();
    private final static String PROCESSING_FILE_NAME = "Priceupdate";

    private final static String SP = " ";
    private final static String TAB_1_AS_SPACES = "    ";
    private final static String TAB = "    ";
    private final static String TAB_2_AS_SPACES = TAB_1_AS_SPACES + TAB_1_AS_SPACES;
    private final static String TAB_3_AS_SPACES = TAB_2_AS_SPACES + TAB_1_AS_SPACES;
    private final static String TAB_4_AS_SPACES = TAB_3_AS_SPACES + TAB_1_AS_SPACES;

    private final static String COLUMN = ":";
    private final static String COMMA = ", ";
    /**
     * Reason codes as the show methods read them. 0 prints the old and new price columns. 1 and 3
     * print the two no-price texts. 2 and 4 print the two already-priced texts.
     */
    private final static int REASON_OK = 0;
    private final static int REASON_NOPRICE_PRIOR = 1;
    private final static int REASON_HASPRICEUPDATED_SAMEDAY = 2;
    private final static int REASON_NOPRICE = 3;
    private final static int REASON_HASPRICEUPDATED_AFTER = 4;

    /**
     * Result codes of the per-item update methods. 2 means a new price row was stored. 1 covers
     * every skip, missing price or failure. Callers count an item only when they get 2.
     */
    private final static int NO_PRICE_TOINSERT = 1;
    private final static int HAS_NEWPRICE = 2;

    /**
     * Changes-per-week bounds. When updatePricePerChain widens every filter it assigns the same
     * values, -1 and 999, to fromChanges and toChanges.
     */
    private final static int MIN_CHANGES_NUMBER = -1;
    private final static int MAX_CHANGES_NUMBER = 999;

    /**
     * Starts as the default-locale bundle so the field is never null. postConstruct replaces it
     * with one built from the session language, and every message key in this class is read
     * through it.
     */
    private ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    /**
     * The log of the current run. Each entry point assigns it before writing its header and sets
     * it back to null in its finally block, so it is only valid during a run.
     */
    private ScheduledProcessLogFile logProcessing;
    /**
     * Progress and message sink. showMessage, updatePricesGPL and updatePricesPLPC call it without
     * a null check, so the entry point must receive a non-null listener. Only the cancellation
     * handlers test it for null.
     */
    ProxyCallbackProgressListener proxyPL;

    /**
     * Business unit passed through to the customer query in updatePricesPLPC.
     */
    private long businessUnitID;
    /**
     * updateGeneralPriceList picks the general-list walk in updatePrices. updateChainPriceList
     * enables the general walk in chain runs. updateMoreCustomerPriceListType is set only by
     * updatePricePerChain. When it is set, only reason-0 lines are shown, customer progress uses
     * sub-units, and history is written even in test runs.
     */
    private boolean updateGeneralPriceList, updateChainPriceList, updateMoreCustomerPriceListType;
    /**
     * Kind of price being updated. Three switches branch on it: the one in updatePrices and the
     * two dispatching updatePrices overloads. updatePricePerChain reassigns it for each selected
     * type and maps 91 and 92 to 9.
     */
    private int priceUpdateListType;
    private boolean allPriceIndexCodes;
    /**
     * The from/to codes bound the general-list query. priceIndexCode is assigned only by
     * updatePricePerChain; updatePricesPLPC compares it with each customer's own code.
     */
    private String fromPriceIndexCode, toPriceIndexCode, priceIndexCode;
    private boolean allPriceList;
    /**
     * Price-list code range, passed only to the general-list query.
     */
    private String fromPriceCode, toPriceCode;
    private boolean allMarketSegments;
    /**
     * Market-segment range, passed only to the customer query.
     */
    private String fromMarketSegmentCode, toMarketSegmentCode;
    private boolean allCustomers;
    /**
     * Customer number range. It is used both in the header and in the customer query.
     */
    private long minCustomerNumber, maxCustomerNumber;
    private boolean allChains;
    private String fromChainCode, toChainCode;

    /**
     * Filter flags. For each dimension, true means every value and false means the from/to range
     * below applies. setPricePerChange comes from a plant setting, not from the caller, and only
     * changes the changes-per-week header text.
     */
    private boolean allProductGroups, allProducts, allSizes, allFinishingMethods, allBudgetProtectionComponents,
            allWeighingCategories, allRepairTypes, allChanges,
            allSpecialCharges, allWearerFunction, setPricePerChange;
    private String fromProductGroupCode, toProductGroupCode, fromProductCode, toProductCode, fromSizeCode,
            toSizeCode;
    private String fromFinishingMethodCode, toFinishingMethodCode;
    /**
     * Budget protection components are filtered by number. The header prints them through
     * getBudgetProtectionComponentDescription.
     */
    private int fromBudgetProtectionComponent, toBudgetProtectionComponent;
    private String fromWeighingCategoryCode, toWeighingCategoryCode;
    /**
     * Changes-per-week and frequency ranges. The header treats changes 1..9999 and frequencies
     * 1..53 as real ranges and anything else as All.
     */
    private long fromChanges, toChanges, fromFrequency, toFrequency;
    private String fromRepairTypeCode, toRepairTypeCode;
    private String fromSpecialChargeCode, toSpecialChargeCode;
    private String fromWearerFunctionCode, toWearerFunctionCode;

    /**
     * Repair prices have two values. These flags choose whether the fixed price, the per-minute
     * price, or both get the adjustment.
     */
    private boolean updateFixedRepairPrice, updatePerMinutePrice;

    /**
     * Adjustment inputs read by computeNewPrice. When both are set, the percentage comes first and
     * the fixed amount is added only if the percentage changed nothing.
     */
    private boolean applyPercentage;
    private double percentage;
    private boolean applyFixedAmount;
    private double fixedAmount;
    /**
     * With applyCurrency and a positive currencyID, every new price is rounded with this
     * currency's decimals instead of the price list's or customer's own currency.
     */
    private boolean applyCurrency;
    private long currencyID;

    /**
     * startDate is the effective date of every new row. When undoPriceUpdateDate is set, items
     * restore the price in force on undoPriceUpdateDateMinusOne instead of computing one.
     */
    private Date startDate, undoPriceUpdateDate, undoPriceUpdateDateMinusOne;
    /**
     * skipProduct skips items that already have a price on or after the reference date.
     * excludeAniversary skips customers with an anniversary price. includeInactive widens the item
     * query. canCommit selects the committing path.
     */
    private boolean skipProduct, excludeAniversary, includeInactive, canCommit;
    /**
     * Price-table number for the current list type. getPriceListTypeCode labels it, for example 1
     * Wash, 2 Rent, 6 Repair.
     */
    private int priceType;
    /**
     * Tallies for the closing summary. totalRecords counts every item seen; the GPL and CSPL
     * counters count stored rows. They start at zero only because each instance is new.
     */
    private int totalRecords;
    private int totalRecordsUpdated;
    private int totalRecordsGPLUpdated;
    private int totalRecordsCSPLUpdated;
    private int totalPLCUpdated;
    /**
     * logFileName feeds error messages. msg is scratch text that many methods share and overwrite.
     * msgProductTitle and msgPriceTypeCode are the column title and type code that chain runs
     * print before each group.
     */
    private String logFileName = "", msg, msgProductTitle, msgPriceTypeCode;

    /**
     * Captured once when the instance is built. The bean must therefore be created on a thread
     * that already has a current session, because later lookups for the plant, locale and user all
     * go through this reference.
     */
    private Session session = ServerSessionMgr.getCurrentSession();

    /**
     * Data-access objects for each price table. The update methods call createInfo or create on
     * them to insert the new dated row.
     */
    private PDCurrency pdCurrency;
    private PDGeneralWashPrice pdGeneralWashPrice;
    private PDGeneralRentPrice pdGeneralRentPrice;
    private PDGeneralSalesPrice pdGeneralSalesPrice;
    private PDGeneralInsurancePrice pdGeneralInsurancePrice;
    private PDGeneralBgProtectionPrice pdGeneralBgProtectionPrice;
    private PDCustomerImageCarePrice pdCustomerImageCarePrice;
    private PDGeneralReplacementPrice pdGeneralReplacementPrice;
    private PDGeneralEmblemPrice pdGeneralEmblemPrice;
    private PDGeneralRepairPrice pdGeneralRepairPrice;
    private PDGeneralWeightPrice pdGeneralWeightPrice;
    private PDGeneralSpecialChargePrice pdGeneralSpecialChargePrice;

    private PDCustomer pdCustomer;
    private PDCustomerWashPrice pdCustomerWashPrice;
    private PDCustomerRentPrice pdCustomerRentPrice;
    private PDCustomerSalesPrice pdCustomerSalesPrice;
    private PDCustomerReplacementPrice pdCustomerReplacementPrice;
    private PDCustomerRepairPrice pdCustomerRepairPrice;

    private PDEmblemTemplateLinePrice pdEmblemTemplateLinePrice;
    private PDCustomerWeightPrice pdCustomerWeightPrice;
    private PDCustomerSpecialChargePrice pdCustomerSpecialChargePrice;

    private PDWearerEmpPrice pdWearerEmpPrice;
    private PDWearerInvPrice pdWearerInvPrice;

    private PDContractsPerCustomer pdPDContractsPerCustomer;
    private PDDefaultWearerPrice pdDefaultWearerPrice;
    private PDGeneralPriceList pdGeneralPriceList;
    private PDPriceListPerCustomer pdPriceListPerCustomer;

    private PDPLPCInsurancePrice pdPLPCInsurancePrice;
    private PDCustomerBgProtectionPrice pdCustomerBgProtectionPrice;

    private PDPriceUpdateHistory pdPriceUpdateHistory;
    private PDCustomerResidentialRentPrice pdCustomerResidentialRentPrice;
    private PDGeneralServiceEventPrice pdGeneralServiceEventPrice;
    private PDCustomerServiceEventPrice pdCustomerServiceEventPrice;

    /**
     * Cache of the currency whose decimals apply to the current item. getCurrencyForNewPrice
     * reloads it only when the needed currency ID changes.
     */
    private Currency currency;
    private int currencyDecimals;
    /**
     * Language used to pick product descriptions for the log lines.
     */
    private Language language;
    /**
     * Filled only in committed chain runs. gplList holds the general price lists that were walked;
     * customerList holds the customers that were processed, and is later reused to hold encoded
     * price-list-per-customer entries.
     */
    private ArrayList gplList = new ArrayList(), customerList = new ArrayList();
    /**
     * Module switches read once in postConstruct. The first one decides whether list type 19
     * updates customer insurance prices. The second one decides whether the budget protection
     * filter line is printed.
     */
    private boolean hasCustomerInsurancePriceProduct, hasBudgetProtection;
    /**
     * Index code and lock date that updatePricePerChain writes to the collected price lists
     * afterwards. They also feed the adjustment type in createPriceUpdateHistory.
     */
    private String newPriceIndexCode;
    private Date newLockDate;

    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

    @PostConstruct
    public void postConstruct() {
        // If the SETPRICEPERCHANGE setting cannot be read, the error is only logged and the flag
        // stays false.
        try {
            setPricePerChange = systemSettingsAndModulesMgr.getBooleanSettingValue(
                    session.getCurrentBusinessUnit().getPlant(),
                    "SETPRICEPERCHANGE");
        } catch (ServerArchipelException ex) {
            logger.error(ex);
        }
        
        language = session.getCurrentLanguage();
        // The bundle locale combines the session language code in lower case with the JVM default
        // country. For example, language "NL" on a JVM whose default is en_US gives Locale("nl",
        // "US").
        String languageCode = session.getCurrentLanguage().getCode();
        Locale defaultLocale = Locale.getDefault();
        String country = defaultLocale.getCountry();
        languageCode = languageCode.toLowerCase();

        res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(languageCode, country));
        
        
        // Read here once so the per-item dispatch does not need to query modules repeatedly.
        hasCustomerInsurancePriceProduct = this.systemSettingsAndModulesMgr.hasModule(ABSModules.CUSTOMERINSURANCEPRICEPRODUCT);
        hasBudgetProtection = this.systemSettingsAndModulesMgr.hasModule(ABSModules.BUDGETPROTECTION);
    }

    /**
     * Single-type entry point. It copies every argument into a field, resolves the display name
     * and price type, opens the log and prints the selection. It then walks general lists or
     * customers and prints totals. Errors and cancellation are reported rather than thrown back to
     * the caller, and the log is always closed.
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
        // The listener must be stored before anything is shown, because showMessage reads the
        // field through the helpers.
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

        // The flags below are copied in the order they appear in the argument list. The field
        // names match the parameters, and later methods read only the fields.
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

        // name becomes the header text and logname becomes part of the log file name. Both stay
        // empty for a list type that the switch does not map.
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
            // Types 19 and 27 share the header and log name. They only diverge later, in the
            // customer dispatch, where 19 depends on the insurance module.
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
            // Type 28 reuses the insurance header text but has its own log name, so its log files
            // can still be told apart.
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

        // The run mode decides both the header text and the log file suffix, for example
        // Priceupdate_WashPrice_TestRun_<timestamp>.log.
        String priceUpdateMode = canCommit ? res.getString("Definitive_Run") : res.getString("Test_Run");
        String priceUpdateModeName = canCommit ? "Definitive" : "TestRun";

        logProcessing = createLogFile("Priceupdate", logname, priceUpdateModeName, absLogProcessJobID, settingLogDestination);

        // price update initialization
        currency = null;
        currencyDecimals = 0;

        SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        SimpleDateFormat sdf3 = new SimpleDateFormat("MM/dd/yyyy");
        try {
            // The header has fixed label/value lines: run time, mode, price kind, and general
            // versus customer scope. A blank line follows, then the selection lines.
            msg = res.getString("Price_update_done_at") + "    : " + sdf2.format(ABSCalendar.getInstance().getTime());
            showMessage(proxyPL, logProcessing, msg, false);
            msg = res.getString("Price_update_mode") + "    : " + priceUpdateMode;
            showMessage(proxyPL, logProcessing, msg, false);
            msg = res.getString("Price_update_for") + "    : " + name;
            showMessage(proxyPL, logProcessing, msg, false);
            msg = res.getString("Price_update") + "    : " + (updateGeneralPriceList ? res.getString("General_Pricelist") : res.getString("Customer_Related"));
            showMessage(proxyPL, logProcessing, msg, false);
            addNewLineToLog(logProcessing);
            // The general-list selection shows the index code and price-list ranges. The customer
            // selection shows market segment, customer and chain ranges, matching the filters each
            // walk actually passes to its query.
            if (updateGeneralPriceList) {
                showUserSelection(res.getString("Price_Index_Code"), allPriceIndexCodes, fromPriceIndexCode, toPriceIndexCode);
                showUserSelection(res.getString("Price_List_t"), allPriceList, fromPriceCode, toPriceCode);
            } else {
                showUserSelection(res.getString("Market_Segment_t"), allMarketSegments, fromMarketSegmentCode, toMarketSegmentCode);
                showUserSelection(res.getString("Customers_t"), allCustomers, "" + minCustomerNumber, "" + maxCustomerNumber);
                showUserSelection(res.getString("Chain_t"), allChains, "" + fromChainCode, "" + toChainCode);
            }
            // The product-group line is printed only for product-based types. Emblem, type 10, is
            // left out here but gets the product and size lines below.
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

                // The budget protection range is printed as descriptions, not numbers, and only
                // when the module is active.
                if (hasBudgetProtection) {
                    showUserSelection(res.getString("Budget_Protections"), allBudgetProtectionComponents,
                            getBudgetProtectionComponentDescription(fromBudgetProtectionComponent), getBudgetProtectionComponentDescription(toBudgetProtectionComponent));
                }

            }
            // The finishing-method line appears only for types whose prices are keyed by finishing
            // method. Sales, replacement, image care and insurance are not among them.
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
            // Changes-per-week header. When allChanges is set and the plant allows a price per
            // change, the text says all including the star entry. A range is printed when from is
            // at least 1 and to is at most 9999, for example "From 2 To 5". Anything else prints
            // All.
            if (priceUpdateListType == 3) {
                msg = res.getString("Changes_Per_Week") + "    : ";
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
                // Frequencies count as a range only within 1..53; a wider range is printed as All.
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
                // Type 6 is labelled CLEAN and type 5 SOIL, matching the case names used in the
                // switch above.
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
                // The repair line also states which of the two repair prices will be touched, with
                // a YES or NO for each flag.
                String msg3 = res.getString("Update_Fixed_Repair") + (updateFixedRepairPrice ? res.getString("YES") : res.getString("NO")) + " " + res.getString("Update_Price_Per") + (updatePerMinutePrice ? res.getString("YES") : res.getString("NO"));
                if (allRepairTypes) {
                    msg = msg + res.getString("All_") + msg3;
                } else {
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
                msg = res.getString("Price_update_percentage") + "    : " + percentage + res.getString("KEY2");
                showMessage(proxyPL, logProcessing, msg, false);
            }
            // The currency is loaded before the fixed amount is formatted, so the amount is
            // printed with that currency's decimals. For example, 1.5 with a two-decimal currency
            // prints "1.50".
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

            // startDate must not be null here. A null start date fails on getTime, and the failure
            // goes to the generic catch, which ends the run.
            java.util.Date sd = new java.util.Date(startDate.getTime());
            msg = res.getString("Price_update_start") + "    : " + sdf3.format(sd);
            showMessage(proxyPL, logProcessing, msg, false);
            msg = res.getString("Miscelaneous_") + " ";
            // The miscellaneous line says None when no option is set. Otherwise it lists each
            // option. The anniversary and inactive options are listed only for customer runs,
            // because only updatePricesPLPC reads them.
            if (!skipProduct && !excludeAniversary && !includeInactive) {
                msg = msg + res.getString("None_selected");
                showMessage(proxyPL, logProcessing, msg, false);
            } else {
                showMessage(proxyPL, logProcessing, msg, false);
                if (skipProduct) {
                    msg = res.getString("Skip_products_that");
                    showMessage(proxyPL, logProcessing, msg, false);
                }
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
            // Builds the column title that matches what the show methods print for this type.
            // Sales and replacement leave a blank gap instead of the finishing-method column,
            // because their rows have no finishing method.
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
                msg = ABSStringUtils.rightPad(res.getString("Wearer"), 9, ' ') +
                        ABSStringUtils.rightPad(res.getString("Wearer_Name"), 35, ' ') +
                        ABSStringUtils.rightPad(res.getString("Employment"), 11, ' ') +
                        res.getString("Old_Price") + "        " + res.getString("New_Price");

            } else if (priceUpdateListType == 12) {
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
            showMessage(proxyPL, logProcessing, msg, false);
            // Counters are reset just before the walk, so header work does not count as records.
            totalRecords = 0;
            totalRecordsUpdated = 0;
            addNewLineToLog(logProcessing);
            // The argument is false because this is not a chain run. updatePricesGPL then drives
            // the progress bar itself, and updatePricesPLPC ignores the customer index-code
            // filter.
            if (updateGeneralPriceList) {
                updatePricesGPL(false);
            } else {
                updatePricesPLPC(false);
            }
            // The updated total is the sum of the two walks' counters. Only one walk runs here, so
            // one of the terms is still zero.
            totalRecordsUpdated = totalRecordsCSPLUpdated + totalRecordsGPLUpdated;
            addNewLineToLog(logProcessing);
            msg = res.getString("Total_products") + " " + totalRecords + " .";
            showMessage(proxyPL, logProcessing, msg, false);
            String msg2;
            // In a test run the summary says 0 updated out of N and adds the test-run marker.
            // Nothing was kept, but N still shows how many rows would have changed.
            msg2 = canCommit ? "" : res.getString("_Test_Run_");
            msg = res.getString("Total_products1") + " " + (canCommit ? totalRecordsUpdated : 0) + " " + res.getString("from2") + " " + totalRecordsUpdated + " " + msg2 + " .";
            showMessage(proxyPL, logProcessing, msg, false);

            // finally clear currency
            currency = null;

        } catch (ProcessCancelledException pce) {
            logger.debug(pce);
            if (proxyPL != null) {
                proxyPL.setCancelledMessage(pce.getMessage());
            }
            return;
        } catch (Exception ex) {
            // Any other error is passed to the central handler and the method returns normally, so
            // callers cannot tell a failed run from a finished one by the return value.
            ExceptionHandlerServer.handle(ex);
            return;
        } finally {
            closeLog(logProcessing);
            logProcessing = null;
        }
    }

	

	/**
	 * Builds the log name from prefix, price kind, run mode and a minute-level timestamp, for
	 * example Priceupdate_WashPrice_Definitive_<yyyyMMdd_HHhmm>.log. It also records that name for
	 * error messages.
	 */
	private ScheduledProcessLogFile createLogFile(String fileName, String priceTypeName, String runTypeName, long absLogProcessJobID, int settingLogDestination) throws ServerArchipelException {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		Calendar cal = ABSCalendar.getInstance();
		String timestamp = sdf.format(cal.getTime());
		String processName = fileName + "_" +  priceTypeName + "_" + runTypeName;
		fileName = processName + "_" + timestamp + ".log";
		
		String folder = null;
		// With a configured log folder, logs go to a PRICEUPDATE subfolder inside it. Without one,
		// they go to a relative PRICEUPDATE folder. makeFolder prepares the folder before the log
		// object is built.
		if(ABSFolders.getInstance().getLogFolder().length()>0){
			folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "PRICEUPDATE";
		}else{
			folder =  "PRICEUPDATE";
		}
		HelperTools.makeFolder(folder);
		logFileName = fileName;
		// The log object receives the process name and the timestamp separately, not the composed
		// file name. logFileName keeps the composed name for messages.
		return new ScheduledProcessLogFile(processName, timestamp, absLogProcessJobID, settingLogDestination, 	folder);
	}

	/**
	 * Every message goes to the listener first, as an error or a normal line, and then to the log.
	 * The log priority is 3 for errors and 1 otherwise. A failed log write is only reported, so
	 * the run continues.
	 */
	private void showMessage(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String message, boolean error) {
		try{
			if(error){
				proxyPL.setErrorMessage(message);
			}else{
				proxyPL.setMessage(message); 
			}
			// priority 3 = error, 1 = informational
			addToLog(fw, message, error?3:1);
		} catch(ServerArchipelException ex){
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_write_into_log"));
		}
	}

	/**
	 * Convenience overload that writes at informational priority 1.
	 */
	private static void addToLog(ScheduledProcessLogFile fw, String message) throws ServerArchipelException{
		addToLog(fw, message, 1);
	}

	
	private static void addToLog(ScheduledProcessLogFile fw, String message, int priority) throws ServerArchipelException{
		fw.addMessageLinePlusNewLine(message, priority);
	}

	/**
	 * A log line holding a single space acts as a blank separator.
	 */
	private static void addNewLineToLog(ScheduledProcessLogFile fw) throws ServerArchipelException{
		addToLog(fw, " ");
	}

	/**
	 * Tolerates a null log, so the finally blocks can call it even when createLogFile failed. A
	 * failed close is only reported.
	 */
	private void closeLog(ScheduledProcessLogFile logProcessing) {
		try {
			if(logProcessing != null){
				logProcessing.end();
			}
		} catch (ServerArchipelException ex) {
			ExceptionHandlerServer.handleWithLogOnly(ex, res.getString("Cannot_close_log_file"));
		}
	}

	/**
	 * Picks the currency used to round one price. An explicit positive currencyID under
	 * applyCurrency wins; otherwise the list's or customer's own currency is used. For customers
	 * in currencies 5, 5 and 7, the currency loads before the first and the third, and each switch
	 * prints a header.
	 */
	private int getCurrencyForNewPrice(ScheduledProcessLogFile logProcessing, long dbCurrencyID) throws Exception {
		long localCurrencyID = 0;
		if (applyCurrency && currencyID > 0) {
			localCurrencyID = currencyID;
		} else {
			localCurrencyID = dbCurrencyID;
		}
		
		// Reload only when the required currency differs from the cached one. Items in the same
		// currency then avoid a data lookup and do not repeat the header.
		if (currency == null || currency.getID()!= localCurrencyID){
			currency = getCurrency(localCurrencyID);
			currencyDecimals = currency.getDecimals();
			// Chain runs suppress the currency header, because there the log groups lines by price
			// type and customer instead.
			if (!updateMoreCustomerPriceListType) {
				addNewLineToLog(logProcessing);
				msg=res.getString("The_Following_Prices") + " " + currency.getCode() + " " + res.getString("with") + " " + currencyDecimals + " " + res.getString("decimals");
				showMessage(proxyPL, logProcessing, msg, false);
				addNewLineToLog(logProcessing);
			}
		}
		return currencyDecimals;
	}

	/**
	 * Creates a Currency carrying only the ID and lets pdCurrency fill in the rest. Its decimals
	 * then drive rounding and formatting.
	 */
	private Currency getCurrency(long currencyID) throws Exception {
		Currency currentCurrency = new Currency(currencyID);
		pdCurrency.loadInfo(currentCurrency);
		return currentCurrency;
	}

	/**
	 * Prints a selection as "name : All" or "name : From x To y". The texts come from the bundle,
	 * so the wording follows the session language.
	 */
	private void showUserSelection(String name, boolean all, String from, String to) {
		String message = name + "    : ";
		if(all){
			message = message + res.getString("All");
		} else {
			message = message + res.getString("From") + " " + from + " " + res.getString("To") + " " + to;
		}
		showMessage(proxyPL, logProcessing, message, false);
	}

	
	/**
	 * In debug mode the price list ID is shown in parentheses after the code. A null index code
	 * prints as empty.
	 */
	private void showGeneralPriceList(long generalPriceListID, String code, String priceIndexCode) {
		if(ExceptionHandlerBase.isDebugWorkingMode()){
			msg = res.getString("General_Price_List") + "    : " + code + "(" + generalPriceListID + ") " + (priceIndexCode==null?"":priceIndexCode);
		} else {
			msg = res.getString("General_Price_List") + "    : " + code + " " + (priceIndexCode==null?"":priceIndexCode);
		}
		showMessage(proxyPL, logProcessing, msg, false);
	}

		/**
		 * Formats one rent row. Code, description, size and finishing method are padded to fixed
		 * widths; debug mode adds IDs and narrows the last pad to 6. Types 3 and 4 add a changes
		 * column. The reason code picks the text or price pair, and chain runs show only reason-0
		 * lines.
		 */
		private void showProductRent(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, Product product, long sizeID, String sizeCode, long finishingMethodID, String finMethodCode, int changesPerWeek, double oldPrice, double newPrice, int noDecimals, int reason) {
		String message = null;
		long productID = product.getID();
		String productCode = product.getCode(); 
		DescriptionObject desc = product.getDescription(language);
		// Both a missing description object and a null description text become empty, so the
		// length arithmetic below never sees null.
		String productDescription = (desc == null ? "" : desc.getDescription());
		if(productDescription == null) productDescription = "";

		if(ExceptionHandlerBase.isDebugWorkingMode()){
			// dupSP pads each column to its width. For example, code "AB12" gets 8 spaces to reach
			// 12. A value longer than its width gets no padding and pushes later columns right.
			message = productCode + "(" + productID + ")" + dupSP(12 - productCode.length()) + "     " + productDescription + dupSP(30 - productDescription.length()) + " " + sizeCode + "(" + sizeID + ")" + dupSP(12 - sizeCode.length())  + " " + finMethodCode + "(" + finishingMethodID + ")" + dupSP(6 - finMethodCode.length());
		} else {
			message = productCode + dupSP(12 - productCode.length()) + "     " + productDescription + dupSP(30 - productDescription.length()) + " " + sizeCode + dupSP(12 - sizeCode.length())  + " " + finMethodCode + dupSP(12 - finMethodCode.length());
		}
		if(priceUpdateListType==3 || priceUpdateListType==4){
			message += "        " + changesPerWeek + "  ";
		}
		if(reason==1){
			message =  message + " " + res.getString("has_no_price");
		} else if(reason==3) {
			message =  message + " " + res.getString("has_no_price_");
		} else if(reason==2) {
			message =  message + " " + res.getString("has_already_a_price");
		} else if (reason == 4) {
			message = message + " " + res.getString("has_already_a_price1");
		} else {
			message = message + "        " + getFormattedPrices(oldPrice, newPrice, noDecimals);
		}

		if(!updateMoreCustomerPriceListType || reason == 0){
			showMessage(proxyPL, fw, message, false);
		}
	}

	
	/**
	 * Product row for prices with a finishing method. In undo runs, reason 1 uses has_no_price1
	 * instead of has_no_price, and reason 4 uses has_already_a_price2 instead of
	 * has_already_a_price1.
	 */
	private void showProduct(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, Product product, long sizeID, String sizeCode, long finishingMethodID, String finMethodCode, double oldPrice, double newPrice, int noDecimals, int reason) {
		String message = null;
		long productID = product.getID();
		String productCode = product.getCode(); 
		DescriptionObject desc = product.getDescription(language);
		String productDescription = (desc == null ? "" : desc.getDescription());
		if(productDescription == null) productDescription = "";

		if(ExceptionHandlerBase.isDebugWorkingMode()){
			message = productCode + "(" + productID + ")" + dupSP(12 - productCode.length()) + "     " + productDescription + dupSP(30 - productDescription.length()) + " " + sizeCode + "(" + sizeID + ")" + dupSP(12 - sizeCode.length())  + " " + finMethodCode + "(" + finishingMethodID + ")" + dupSP(6 - finMethodCode.length());
		} else {
			message = productCode + dupSP(12 - productCode.length()) + "     " + productDescription + dupSP(30 - productDescription.length()) + " " + sizeCode + dupSP(12 - sizeCode.length())  + " " + finMethodCode + dupSP(12 - finMethodCode.length());
		}
		if(reason==1){
			if(undoPriceUpdateDate == null){
				message =  message + " " + res.getString("has_no_price");
			} else {
				message =  message + " " + res.getString("has_no_price1");
			}
		} else if(reason==3) {
			message =  message + " " + res.getString("has_no_price_");
		} else if(reason==2) {
			message =  message + " " + res.getString("has_already_a_price");
		} else if(reason == 4) {
			if(undoPriceUpdateDate == null){
				message = message + " " + res.getString("has_already_a_price1");
			} else {
				message = message + " " + res.getString("has_already_a_price2");
			}
		} else {
			message = message + "        " + getFormattedPrices(oldPrice, newPrice, noDecimals);
		}

		// In chain runs only updated items (reason 0) reach the log, which keeps multi-type runs
		// short.
		if(!updateMoreCustomerPriceListType || reason == 0){
			showMessage(proxyPL, fw, message, false);
		}
	}

	
	/**
	 * Variant without a finishing method, used for sales, replacement, emblem, image care,
	 * insurance and budget protection rows. The size column is padded to 20 so the price columns
	 * still line up.
	 */
	private void showProduct(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, Product product, long sizeID, String sizeCode, double oldPrice, double newPrice, int noDecimals, int reason) {
		String message = null;
		long productID = product.getID();
		String productCode = product.getCode(); 
		DescriptionObject desc = product.getDescription(language);
		String productDescription = (desc == null ? "" : desc.getDescription());
		if(productDescription == null) productDescription = "";

		if(ExceptionHandlerBase.isDebugWorkingMode()){
			message = productCode + "(" + productID + ")" + dupSP(12 - productCode.length()) + "     " + productDescription + dupSP(30 - productDescription.length()) + " " + sizeCode + "(" + sizeID + ")" + dupSP(12 - sizeCode.length());
		} else {
			message = productCode + dupSP(12 - productCode.length()) + "     " + productDescription + dupSP(30 - productDescription.length()) + " " + sizeCode + dupSP(20 - sizeCode.length());
		}
		if(reason==1){
			message =  message + " " + res.getString("has_no_price");
		} else if(reason==3){
			message =  message + " " + res.getString("has_no_price_");
		} else if(reason==2){
			message =  message + " " + res.getString("has_already_a_price");
		} else if(reason == 4){
			message = message + " " + res.getString("has_already_a_price1");
		} else {
			message = message + "            " + getFormattedPrices(oldPrice, newPrice, noDecimals);
		}

		if(!updateMoreCustomerPriceListType || reason == 0){
			showMessage(proxyPL, fw, message, false);
		}
	}

	/**
	 * Wearer employment rows use fixed 9/35/11 widths and are always shown, whether or not this is
	 * a chain run.
	 */
	private void showWearerEmployment(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String wearerNumber, String wearerName, String employmentSequence, double oldPrice, double newPrice, int noDecimals, int reason) {
		String message =  ABSStringUtils.rightPad(wearerNumber,9,' ') + ABSStringUtils.rightPad(wearerName,35,' ') +ABSStringUtils.rightPad(employmentSequence,11,' ');
		if(reason==1){
			message =  message + " " + res.getString("has_no_price");
		} else if(reason==3){
			message =  message + " " + res.getString("has_no_price_");
		} else if(reason==2){
			message =  message + " " + res.getString("has_already_a_price");
		} else if(reason == 4){
			message = message + " " + res.getString("has_already_a_price1");
		} else {
			message =  message + "            " + getFormattedPrices(oldPrice, newPrice, noDecimals);
		}
		showMessage(proxyPL, fw, message, false);
	}

	
	/**
	 * Wearer inventory rows use fixed widths for wearer, name, product, description, size and
	 * finishing method. The price pair follows with no extra gap.
	 */
	private void showWearerInventory(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, String wearerNumber, String wearerName, Product product, String sizeCode, String finMethodCode, double oldPrice, double newPrice, int noDecimals, int reason) {
		String productCode = product.getCode(); 
		DescriptionObject desc = product.getDescription(language);
		String productDescription = (desc == null ? "" : desc.getDescription());
		if(productDescription == null) productDescription = "";

		String message = ABSStringUtils.rightPad(wearerNumber,9,' ') + ABSStringUtils.rightPad(wearerName,35,' ') + ABSStringUtils.rightPad(productCode,13,' ') + ABSStringUtils.rightPad(productDescription,31,' ') + ABSStringUtils.rightPad(sizeCode,13,' ') + ABSStringUtils.rightPad(finMethodCode,17,' ');
		if(reason==1){
			message =  message + " " + res.getString("has_no_price");
		} else if(reason==3){
			message =  message + " " + res.getString("has_no_price_");
		} else if(reason==2){
			message =  message + " " + res.getString("has_already_a_price");
		} else if(reason == 4){
			message = message + " " + res.getString("has_already_a_price1");
		} else {
			message =  message + getFormattedPrices(oldPrice, newPrice, noDecimals);
		}
		showMessage(proxyPL, fw, message, false);
	}

	/**
	 * Weighing category rows pad the code to 6 and add four spaces outside debug mode. In chain
	 * runs only reason-0 lines are shown.
	 */
	private void showWeighingCategory(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, long weighingCategoryID, String weighingCategoryCode, double oldPrice, double newPrice, int noDecimals, int reason) {
		String message = null;
		if(ExceptionHandlerBase.isDebugWorkingMode()){
			message = weighingCategoryCode + "(" + weighingCategoryID + ")" + dupSP(6 - weighingCategoryCode.length());
		} else { 
			message = weighingCategoryCode + dupSP(6 - weighingCategoryCode.length()) + "    ";
		}
		if(reason==1){
			message =  message + " " + res.getString("has_no_price");
		} else if(reason==3){
			message =  message + " " + res.getString("has_no_price_");
		} else if(reason==2){
			message =  message + " " + res.getString("has_already_a_price");
		} else if(reason == 4){
			message = message + " " + res.getString("has_already_a_price1");
		} else {
			message =  message + "                " + getFormattedPrices(oldPrice, newPrice, noDecimals);
		}

		if(!updateMoreCustomerPriceListType || reason == 0){
			showMessage(proxyPL, fw, message, false);
		}
	}

	/**
	 * Repair rows carry two price pairs, fixed and per minute, both formatted with the same
	 * decimals. They are shown whether or not this is a chain run.
	 */
	private void showRepairType(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, long repairTypeID, String repairTypeCode, double oldPrice, double newPrice, double oldPricePerMinute, double newPricePerMinute, int noDecimals, int reason) {
		String message = null;
		if(ExceptionHandlerBase.isDebugWorkingMode()){
			message = repairTypeCode + "(" + repairTypeID + ")" + dupSP(6 - repairTypeCode.length());
		} else { 
			message = repairTypeCode + dupSP(6 - repairTypeCode.length());
		}
		if(reason==1){
			message =  message + " " + res.getString("has_no_price");
		} else if(reason==3){
			message =  message + " " + res.getString("has_no_price_");
		} else if(reason==2){
			message =  message + " " + res.getString("has_already_a_price");
		} else if(reason == 4){
			message = message + " " + res.getString("has_already_a_price1");
		} else {
			message =  message + "                " + getFormattedPrices(oldPrice, newPrice, noDecimals) + "        " + getFormattedPricesPerMinutes(oldPricePerMinute, newPricePerMinute, noDecimals);
		}
		showMessage(proxyPL, fw, message, false);
	}

	/**
	 * Customer line: number padded to 12 plus the name. In debug mode the internal ID is shown in
	 * parentheses.
	 */
	private void showCustomer(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, long customerID, long customerNumber, String customerDescription) {
		if(ExceptionHandlerBase.isDebugWorkingMode()){
			msg = res.getString("Customer_") + " " + customerNumber + "(" + customerID + ")" + dupSP(12 - ("" + customerNumber).length()) + " " + customerDescription;
		} else {
			msg = res.getString("Customer_") + " " + customerNumber + dupSP(12 - ("" + customerNumber).length()) + " " + customerDescription;
		}
		showMessage(proxyPL, fw, msg, false);
	}

	 
	/**
	 * Special charge rows use the same layout and reason texts as weighing categories, but they
	 * are shown whether or not this is a chain run.
	 */
	private void showSpecialCharge(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, long specialChargeID, String specialChargeCode, double oldPrice, double newPrice, int noDecimals, int reason) {
		String message = null;
		if(ExceptionHandlerBase.isDebugWorkingMode()){
			message = specialChargeCode + "(" + specialChargeID + ")" + dupSP(6 - specialChargeCode.length());
		} else { 
			message = specialChargeCode + dupSP(6 - specialChargeCode.length()) + "    ";
		}
		if(reason==1){
			message =  message + " " + res.getString("has_no_price");
		} else if(reason==3){
			message =  message + " " + res.getString("has_no_price_");
		} else if(reason==2){
			message =  message + " " + res.getString("has_already_a_price");
		} else if(reason == 4){
			message = message + " " + res.getString("has_already_a_price1");
		} else {
			message =  message + "                " + getFormattedPrices(oldPrice, newPrice, noDecimals);
		}
		showMessage(proxyPL, fw, message, false);
	}

	
	 /**
	  * Wearer function rows use the same layout as special charge rows.
	  */
	 private void showWearerFunction(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, long wearerFunctionID, String wearerFunctionCode, double oldPrice, double newPrice, int noDecimals, int reason) {
		 String message = null;
			if(ExceptionHandlerBase.isDebugWorkingMode()){
				message = wearerFunctionCode + "(" + wearerFunctionID + ")" + dupSP(6 - wearerFunctionCode.length());
			} else { 
				message = wearerFunctionCode + dupSP(6 - wearerFunctionCode.length()) + "    ";
			}
			if(reason==1){
				message =  message + " " + res.getString("has_no_price");
			} else if(reason==3){
				message =  message + " " + res.getString("has_no_price_");
			} else if(reason==2){
				message =  message + " " + res.getString("has_already_a_price");
			} else if(reason == 4){
				message = message + " " + res.getString("has_already_a_price1");
			} else {
				message =  message + "                " + getFormattedPrices(oldPrice, newPrice, noDecimals);
			}
			showMessage(proxyPL, fw, message, false);
	}

	 
	/**
	 * Returns a run of zeros, for example 3 gives "000". formatPrice appends it to its
	 * MessageFormat pattern to fix the number of decimals.
	 */
	private static String decimals(int noDecimals){
		StringBuilder result = new StringBuilder(noDecimals);
		for(int i=0; i < noDecimals; i++){
			result.append("0");
		}
		return new String(result);
	}

	/**
	 * Returns length spaces; zero or a negative length gives an empty string. Callers pass a width
	 * minus the text length, so an overlong text simply gets no padding.
	 */
	private static String dupSP(int length){
		if(length <= 0) return "";
		StringBuilder spaces = new StringBuilder(length);
		for(int i=0; i < length; i++){
			spaces.append(" ");
		}
		return new String(spaces);
	}

    /**
     * Walks the general-list prices returned by one query and updates each one when allowed. It
     * prints a price-list header whenever the list changes and counts stored rows. In committed
     * chain runs it also collects the price lists that later get a new index code and lock date.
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
        // A chain run uses the main bar for price types, so this walk leaves the bar alone there.
        // A single-type run sizes the bar by items.
        if (!updateChainPriceList) {
            proxyPL.setNoOfUnitsBar((al == null) ? 0 : al.size());
        }
        // A null result is treated as an empty list, so the loop simply does nothing.
        if (al == null) {
            al = new ArrayList<>();
        }
        Iterator<GenericPrice> it = al.listIterator();
        long lastGPLID = -1;
        while (it.hasNext()) {
            if (!updateChainPriceList) {
                proxyPL.incrementBar();
            }
            totalRecords++;
            GenericPrice genericPrice = it.next();
            GeneralPriceList gpl = genericPrice.getGeneralPriceList();
            // The header logic expects items grouped by price list. A list that appears in two
            // separate stretches gets two headers. The very first header is preceded by the price
            // type code that chain runs set.
            if (lastGPLID != gpl.getID()) {
                if (lastGPLID == -1) {
                    showMessage(proxyPL, logProcessing, msgPriceTypeCode, false);
                }
                showGeneralPriceList(gpl.getID(), gpl.getCode() + " " + gpl.getDescription(), gpl.getPriceIndexCode());
                showMessage(proxyPL, logProcessing, msgProductTitle, false);
            }
            // General runs always update. Chain runs update only with a percentage or an undo, and
            // only while the list is not locked at startDate, meaning no lock date or startDate
            // after it. For example, lock date L with startDate the day after L updates, but
            // startDate equal to L does not.
            if (updateGeneralPriceList || (updateChainPriceList && (applyPercentage || undoPriceUpdateDate != null)
                    && (gpl.getPriceUpdateLockDate() == null
                    || ABSDateUtils.compareSQLDates(startDate, gpl.getPriceUpdateLockDate()) > 0))) {
                try {
                    // Only a result of 2 counts as a stored general price.
                    if (updateGenericPrice(canCommit, genericPrice) == 2) {
                        totalRecordsGPLUpdated++;
                    }
                } catch (Exception ex) {
                    logger.info(ex);
                    ExceptionHandlerServer.addToLog("Result of updatePricesGPL: 1");
                }
            }
            lastGPLID = gpl.getID();
            // Committed chain runs collect each price list once. A list is collected when the run
            // changes no prices, or when its lock does not block startDate, using the same lock
            // test as above.
            if (updateChainPriceList && canCommit && !gplList.contains(gpl)) {
                if ((!applyPercentage && undoPriceUpdateDate == null) || gpl.getPriceUpdateLockDate() == null
                        || ABSDateUtils.compareSQLDates(startDate, gpl.getPriceUpdateLockDate()) > 0) {
                    gplList.add(gpl);
                }
            }
        }
    }

    /**
     * A definitive run goes through runThroughProxy(this) to updatePricesWithCommit, the method
     * that carries the committing REQUIRES_NEW annotation. A test run calls the non-committing
     * variant directly.
     */
    public int updateGenericPrice(boolean canCommit, GenericPrice genericPrice) throws Exception {
        return canCommit ? runThroughProxy(this).updatePricesWithCommit(genericPrice, 1) : updatePricesWithoutCommit(genericPrice, 1);
    }

    /**
     * Each item runs in its own committing transaction. Any result other than 2 is turned into
     * TransactionShouldNotBeCommittedException, so a skipped or failed item leaves by exception
     * instead of by normal return.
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
     * Dispatches one general-list price to its per-kind method. A type without a case, such as 11,
     * 12 or 25, returns the incoming returnCode, which callers pass as 1.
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
     * Computes a new price in the target currency's decimals. A percentage is applied first and
     * rounded. A fixed amount is added when there is no percentage, or when the rounded percentage
     * left the price unchanged. With neither option the result is 0.
     */
    private double computeNewPrice(ScheduledProcessLogFile logProcessing, long dbCurrencyID, double oldPrice) throws Exception {
        int computeCurrencyDecimals = getCurrencyForNewPrice(logProcessing, dbCurrencyID);
        double newPrice = 0; //nuevo precio
        if (applyPercentage) {
            // Example: 10.00 at 3 percent gives 10.30. At 0.10 and 3 percent with 2 decimals,
            // 0.103 rounds back to 0.10, so a fixed amount of 0.05 applies and gives 0.15.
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
     * Updates one general wash price. The helper loads the current row into washPrice. The method
     * rejects a missing or zero price, honours skipProduct, falls back to the row in force at
     * startDate, and refuses a duplicate start date. It then inserts a row dated startDate and
     * records history, returning 2.
     */
    private int updatePricesGeneralWash(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {
        GeneralWashPrice washPrice = (GeneralWashPrice) genericPrice;

        // Items without a product, or without a price list, are dropped silently with 1; nothing
        // is logged.
        if ((washPrice != null) && ((washPrice.getProduct() == null) || (washPrice.getProduct().getID() == 0))
                || (washPrice == null) || (washPrice.getGeneralPriceList() == null)) {
            return 1;
        } else {
            double oldPrice;
            double newPrice;
            Date dbStartDate;
            // The last-but-one argument, false, asks for the latest row. The helper fills
            // washPrice in place, which is why the following lines read the price and start date
            // from the same object.
            int returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                    washPrice.getGeneralPriceList().getID(), washPrice.getProduct().getID(),
                    washPrice.getSizeDefinition().getID(), washPrice.getFinishingMethod().getID(), false, washPrice,
                    priceType, priceUpdateListType, applyCurrency, currencyID, startDate);
            // A missing or zero price is reported with reason 3 and nothing is written, so
            // percentages are never applied to an empty base.
            if ((returnCode == 1) || (washPrice.getPrice() == 0)) {
                showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(),
                        washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(),
                        washPrice.getFinishingMethod().getCode(), 0, 0, currencyDecimals, 3);
            } else {
                newPrice = 0;
                oldPrice = washPrice.getPrice();
                dbStartDate = washPrice.getStartDate();
                // The reference date is the undo date in undo runs and startDate otherwise.
                int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
                        (undoPriceUpdateDate != null) ? undoPriceUpdateDate : startDate);
                // With skipProduct, a row starting on or after startDate (normal run) or after the
                // undo date (undo run) is left alone with reason 4. In an undo run a row starting
                // exactly on the undo date is not skipped, because that is the row being undone.
                if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || (compareResultDates > 0))) {
                    showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(),
                            washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(),
                            washPrice.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 4);
                } else {
                    compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
                    // The latest row starts after startDate, so it is reloaded with true. The code
                    // then works with the row in force at startDate, and without one it reports
                    // reason 1.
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
                    // A row already starting on startDate would collide with the new row, so it is
                    // reported with reason 2 and left unchanged.
                    if (compareResultDates == 0) {
                        showProduct(proxyPL, logProcessing, washPrice.getProduct(), washPrice.getSizeDefinition().getID(),
                                washPrice.getSizeDefinition().getCode(), washPrice.getFinishingMethod().getID(),
                                washPrice.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 2);
                    } else {
                        oldPrice = washPrice.getPrice();
                        // A normal run computes from the current price. An undo run reloads the
                        // row in force the day before the undo date, and that row's price becomes
                        // the new price.
                        if (undoPriceUpdateDate == null) {
                            newPrice = computeNewPrice(logProcessing, washPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
                        } else {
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
                            // Called for its side effect: it loads the list's currency and prints
                            // the currency header, so the restored price is displayed with the
                            // right decimals.
                            getCurrencyForNewPrice(logProcessing,
                                    washPrice.getGeneralPriceList().getCurrency().getID());
                            newPrice = washPrice.getPrice();
                        }
                        // The loaded object is reused as the new row: its start date and price are
                        // overwritten and createInfo inserts it. The earlier row stays unchanged.
                        try {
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
                        // History is written after a successful insert. Only product, size and
                        // finishing method are filled for wash rows; customer, charge, weighing
                        // and repair are null.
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
     * Same flow as the wash update, for general rent prices. In addition, typeOfRent is stamped
     * from the list type before insert, and the changes-per-week value is passed to the log line.
     */
    private int updatePricesGeneralRent(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {
        GeneralRentPrice rentPrice = (GeneralRentPrice) genericPrice;

        // A rent price without a product is dropped silently with 1.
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
                returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
                        rentPrice.getGeneralPriceList().getID(), rentPrice.getProduct().getID(),
                        rentPrice.getSizeDefinition().getID(), rentPrice.getFinishingMethod().getID(), true,
                        rentPrice, priceType, priceUpdateListType, applyCurrency, currencyID, undoPriceUpdateDateMinusOne);
                if (returnCode == 1) {
                    oldPrice = rentPrice.getPrice();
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
                // Stamps the rent kind on the new row from the list type; the inline comments name
                // each pairing. Types not listed, such as 21, keep the value the helper loaded.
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

	// Returns 2 when a new price was stored, 1 otherwise
	private int updatePricesGeneralSales(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice)
			throws Exception {
		// Sales rows have no finishing method, so the helper is called with 0 for it and the log
		// uses the showProduct variant without that column.
		GeneralSalesPrice salesPrice = (GeneralSalesPrice) genericPrice;
		if ((salesPrice != null) && ((salesPrice.getProduct() == null)
				|| (salesPrice.getProduct().getID() == 0)) || (salesPrice == null)
				|| (salesPrice.getGeneralPriceList() == null)) {
			return 1;
		}
		int returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
				salesPrice.getGeneralPriceList().getID(), salesPrice
				.getProduct().getID(), salesPrice.getSizeDefinition()
				.getID(), 0, false, salesPrice, priceType,
				priceUpdateListType, applyCurrency, currencyID, startDate);
		if ((returnCode == 1)
				|| (salesPrice.getPrice() == 0)) {
			showProduct(proxyPL, logProcessing,
					salesPrice.getProduct(), salesPrice.getSizeDefinition()
							.getID(), salesPrice.getSizeDefinition().getCode(),
					0.0, 0.0, currencyDecimals, 3);
			return 1;
		}
		// oldPrice is captured before the skip test, so a skipped row still shows its current
		// price.
		double newPrice = 0, oldPrice = salesPrice.getPrice();
		Date dbStartDate = salesPrice.getStartDate();
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
				((undoPriceUpdateDate != null) ? undoPriceUpdateDate
						: startDate));
		if ((skipProduct) && ((compareResultDates >= 0)
				&& (undoPriceUpdateDate == null)
				|| (compareResultDates > 0))) {
			showProduct(proxyPL, logProcessing,
					salesPrice.getProduct(), salesPrice.getSizeDefinition()
							.getID(), salesPrice.getSizeDefinition().getCode(),
					oldPrice, newPrice, currencyDecimals,
					4);
			return 1;
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
				startDate);
		if (compareResultDates > 0) {
			returnCode = Main.getBean(PricesPDHelper.class)
					.getLastPriceForUpdateGPL(
							salesPrice.getGeneralPriceList().getID(), salesPrice
									.getProduct().getID(), salesPrice
									.getSizeDefinition().getID(), 0, true,
							salesPrice, priceType, priceUpdateListType,
							applyCurrency, currencyID, startDate);
			if (returnCode == 1) {
				oldPrice = salesPrice.getPrice();
				showProduct(
						proxyPL,
						logProcessing,
						salesPrice.getProduct(),
						salesPrice.getSizeDefinition().getID(),
						salesPrice.getSizeDefinition().getCode(), oldPrice,
						newPrice, currencyDecimals,
						1);
				return 1;
			}
			dbStartDate = salesPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					startDate);
		}
		if (compareResultDates == 0) {
			showProduct(proxyPL, logProcessing,
					salesPrice.getProduct(), salesPrice.getSizeDefinition()
							.getID(), salesPrice.getSizeDefinition().getCode(),
					oldPrice, newPrice, currencyDecimals,
					2);
			return 1;
		}
		// oldPrice is reread from whichever row survived the checks, either the latest one or the
		// one in force at startDate.
		oldPrice = salesPrice.getPrice();
		if (undoPriceUpdateDate == null) {
			newPrice = computeNewPrice(logProcessing, salesPrice
					.getGeneralPriceList().getCurrency().getID(),
					oldPrice);
		} else {
			returnCode = Main.getBean(PricesPDHelper.class)
					.getLastPriceForUpdateGPL(
							salesPrice.getGeneralPriceList().getID(), salesPrice
									.getProduct().getID(), salesPrice
									.getSizeDefinition().getID(), 0, true,
							salesPrice, priceType, priceUpdateListType,
							applyCurrency, currencyID,
							undoPriceUpdateDateMinusOne);
			if (returnCode == 1) {
				oldPrice = salesPrice.getPrice();
				showProduct(
						proxyPL,
						logProcessing,
						salesPrice.getProduct(),
						salesPrice.getSizeDefinition().getID(),
						salesPrice.getSizeDefinition().getCode(), oldPrice,
						newPrice, currencyDecimals,
						1);
				return 1;
			}
			getCurrencyForNewPrice(logProcessing, 
					salesPrice.getGeneralPriceList().getCurrency().getID());
			newPrice = salesPrice.getPrice();
		}
		try {
			salesPrice.setStartDate(startDate);
			salesPrice.setPrice(newPrice);
			pdGeneralSalesPrice.createInfo(salesPrice);

		} catch (ServerArchipelException e) {
			msg = res.getString("Error_updating_price") + " "
					+ salesPrice.getProduct().getCode() + " .";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);

			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(e, session.getSysUserProfile()
					.getName(), (msg + msgAdd), false, true);
			return 1;
		}
		showProduct(proxyPL, logProcessing,
				salesPrice.getProduct(), salesPrice.getSizeDefinition()
						.getID(), salesPrice.getSizeDefinition().getCode(),
				oldPrice, newPrice, currencyDecimals,
				0);
		createPriceUpdateHistory(logProcessing, salesPrice.getGeneralPriceList(),
				null, salesPrice.getProduct(), salesPrice
						.getSizeDefinition(), null, null, null, null, oldPrice,
				newPrice);
		return 2;
	}

	private int updatePricesGeneralInsurance(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice)
			throws Exception {
		// Insurance prices are keyed by product, size and finishing method. The flow is otherwise
		// the wash one, with a plain insert through pdGeneralInsurancePrice.
		GeneralInsurancePrice insurancePrice = (GeneralInsurancePrice) genericPrice;
		if ((insurancePrice != null)
				&& ((insurancePrice.getProduct() == null) || (insurancePrice
						.getProduct().getID() == 0))
				|| (insurancePrice == null)
				|| (insurancePrice.getGeneralPriceList() == null)) {
			return 1;
		}
		int returnCode = Main.getBean(PricesPDHelper.class)
				.getLastPriceForUpdateGPL(
						insurancePrice.getGeneralPriceList().getID(),
						insurancePrice.getProduct().getID(),
						insurancePrice.getSizeDefinition().getID(),
						insurancePrice.getFinishingMethod().getID(), false,
						insurancePrice, priceType, priceUpdateListType,
						applyCurrency, currencyID, startDate);
		if ((returnCode == 1)
				|| (insurancePrice.getPrice() == 0)) {
			showProduct(proxyPL, logProcessing,
					insurancePrice.getProduct(), insurancePrice
							.getSizeDefinition().getID(), insurancePrice
							.getSizeDefinition().getCode(), insurancePrice
							.getFinishingMethod().getID(), insurancePrice
							.getFinishingMethod().getCode(), 0.0, 0.0,
					currencyDecimals, 3);
			return 1;
		}
		double newPrice = 0, oldPrice = insurancePrice.getPrice();
		Date dbStartDate = insurancePrice.getStartDate();
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
				((undoPriceUpdateDate != null) ? undoPriceUpdateDate
						: startDate));
		if ((skipProduct) && ((compareResultDates >= 0)
				&& (undoPriceUpdateDate == null)
				|| (compareResultDates > 0))) {
			showProduct(proxyPL, logProcessing,
					insurancePrice.getProduct(), insurancePrice
							.getSizeDefinition().getID(), insurancePrice
							.getSizeDefinition().getCode(), insurancePrice
							.getFinishingMethod().getID(), insurancePrice
							.getFinishingMethod().getCode(), oldPrice,
					newPrice, currencyDecimals, 4);
			return 1;
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
				startDate);
		if (compareResultDates > 0) {
			returnCode = Main
					.getBean(PricesPDHelper.class)
					.getLastPriceForUpdateGPL(
							insurancePrice.getGeneralPriceList().getID(),
							insurancePrice.getProduct().getID(),
							insurancePrice.getSizeDefinition().getID(),
							insurancePrice.getFinishingMethod().getID(), true,
							insurancePrice, priceType, priceUpdateListType,
							applyCurrency, currencyID, startDate);
			if (returnCode == 1) {
				oldPrice = insurancePrice.getPrice();
				showProduct(proxyPL, logProcessing,
						insurancePrice.getProduct(), insurancePrice
								.getSizeDefinition().getID(), insurancePrice
								.getSizeDefinition().getCode(), insurancePrice
								.getFinishingMethod().getID(), insurancePrice
								.getFinishingMethod().getCode(), oldPrice,
						newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = insurancePrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					startDate);
		}
		if (compareResultDates == 0) {
			showProduct(proxyPL, logProcessing,
					insurancePrice.getProduct(), insurancePrice
							.getSizeDefinition().getID(), insurancePrice
							.getSizeDefinition().getCode(), insurancePrice
							.getFinishingMethod().getID(), insurancePrice
							.getFinishingMethod().getCode(), oldPrice,
					newPrice, currencyDecimals,
					2);
			return 1;
		}
		oldPrice = insurancePrice.getPrice();
		if (undoPriceUpdateDate == null) {
			newPrice = computeNewPrice(logProcessing, insurancePrice
					.getGeneralPriceList().getCurrency().getID(),
					oldPrice);
		} else {
			returnCode = Main.getBean(PricesPDHelper.class)
					.getLastPriceForUpdateGPL(
							insurancePrice.getGeneralPriceList().getID(),
							insurancePrice.getProduct().getID(),
							insurancePrice.getSizeDefinition().getID(),
							insurancePrice.getFinishingMethod().getID(), true,
							insurancePrice, priceType, priceUpdateListType,
							applyCurrency, currencyID,
							undoPriceUpdateDateMinusOne);
			if (returnCode == 1) {
				oldPrice = insurancePrice.getPrice();
				showProduct(proxyPL, logProcessing,
						insurancePrice.getProduct(), insurancePrice
								.getSizeDefinition().getID(), insurancePrice
								.getSizeDefinition().getCode(), insurancePrice
								.getFinishingMethod().getID(), insurancePrice
								.getFinishingMethod().getCode(), oldPrice,
						newPrice, currencyDecimals, 1);
				return 1;
			}
			getCurrencyForNewPrice(logProcessing, 
					insurancePrice.getGeneralPriceList().getCurrency()
							.getID());
			newPrice = insurancePrice.getPrice();
		}
		try {
			insurancePrice.setStartDate(startDate);
			insurancePrice.setPrice(newPrice);
			pdGeneralInsurancePrice.createInfo(insurancePrice);
		} catch (ServerArchipelException e) {
			msg = res.getString("Error_updating_price") + " "
					+ insurancePrice.getProduct().getCode() + " .";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);

			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(e, session.getSysUserProfile()
					.getName(), (msg + msgAdd), false, true);
			return 1;
		}
		showProduct(proxyPL, logProcessing,
				insurancePrice.getProduct(), insurancePrice
						.getSizeDefinition().getID(), insurancePrice
						.getSizeDefinition().getCode(), insurancePrice
						.getFinishingMethod().getID(), insurancePrice
						.getFinishingMethod().getCode(), oldPrice, newPrice,
				currencyDecimals, 0);
		createPriceUpdateHistory(logProcessing, insurancePrice.getGeneralPriceList(),
				null, insurancePrice.getProduct(), insurancePrice
						.getSizeDefinition(), insurancePrice
						.getFinishingMethod(), null, null, null, oldPrice,
				newPrice);
		return 2;
	}

	/**
	 * Budget protection prices are looked up per price component. The finishing method is passed
	 * as -1 and the log shows an empty finishing-method column. A null price or price list gives 1
	 * without a log line.
	 */
	private int updateGeneralPricesBudgetProtection(ScheduledProcessLogFile logProcessing, 
			GenericPrice genericPrice) throws Exception {
		GeneralBgProtectionPrice generalBgProtectionPrice = (GeneralBgProtectionPrice) genericPrice;
		if ((generalBgProtectionPrice != null)
				&& (generalBgProtectionPrice.getGeneralPriceList() != null)) {
			// The extra last argument, the row's own price component, keeps the lookup on the same
			// component. The reload on an earlier date must not pick up another component's price.
			int returnCode = Main
					.getBean(PricesPDHelper.class)
					.getLastPriceForUpdateGPL(
							generalBgProtectionPrice.getGeneralPriceList()
									.getID(),
							generalBgProtectionPrice.getProduct().getID(),
							generalBgProtectionPrice.getSizeDefinition()
									.getID(), -1L, false,
							generalBgProtectionPrice, priceType,
							priceUpdateListType, applyCurrency, currencyID,
							startDate, generalBgProtectionPrice
									.getPriceComponent());
			if ((returnCode == 1)
					|| (generalBgProtectionPrice.getPrice() == 0)) {
				showProduct(proxyPL, logProcessing,
						generalBgProtectionPrice.getProduct(),
						generalBgProtectionPrice.getSizeDefinition().getID(),
						generalBgProtectionPrice.getSizeDefinition().getCode(),
						-1L, "", 0.0, 0.0, currencyDecimals,
						3);
				return 1;
			}
			double newPrice = 0, oldPrice = generalBgProtectionPrice.getPrice();
			Date dbStartDate = generalBgProtectionPrice.getStartDate();
			int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					((undoPriceUpdateDate != null) ? undoPriceUpdateDate
							: startDate));
			if ((skipProduct) && ((compareResultDates >= 0)
					&& (undoPriceUpdateDate == null)
					|| (compareResultDates > 0))) {
				showProduct(proxyPL, logProcessing,
						generalBgProtectionPrice.getProduct(),
						generalBgProtectionPrice.getSizeDefinition().getID(),
						generalBgProtectionPrice.getSizeDefinition().getCode(),
						-1L, "", oldPrice, newPrice, currencyDecimals,
						4);
				return 1;
			}
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					startDate);
			if (compareResultDates > 0) {
				returnCode = Main
						.getBean(PricesPDHelper.class)
						.getLastPriceForUpdateGPL(
								generalBgProtectionPrice.getGeneralPriceList()
										.getID(),
								generalBgProtectionPrice.getProduct().getID(),
								generalBgProtectionPrice.getSizeDefinition()
										.getID(), -1L, true,
								generalBgProtectionPrice, priceType,
								priceUpdateListType, applyCurrency, currencyID,
								startDate, generalBgProtectionPrice
										.getPriceComponent());
				if (returnCode == 1) {
					oldPrice = generalBgProtectionPrice.getPrice();
					showProduct(proxyPL, logProcessing,
							generalBgProtectionPrice.getProduct(),
							generalBgProtectionPrice.getSizeDefinition()
									.getID(),
							generalBgProtectionPrice.getSizeDefinition()
									.getCode(), -1L, "", oldPrice, newPrice,
							currencyDecimals, 1);
					return 1;
				}
				dbStartDate = generalBgProtectionPrice.getStartDate();
				compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
						startDate);
			}
			if (compareResultDates == 0) {
				showProduct(proxyPL, logProcessing,
						generalBgProtectionPrice.getProduct(),
						generalBgProtectionPrice.getSizeDefinition().getID(),
						generalBgProtectionPrice.getSizeDefinition().getCode(),
						-1L, "", oldPrice, newPrice, currencyDecimals,
						2);
				return 1;
			}
			oldPrice = generalBgProtectionPrice.getPrice();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(logProcessing, generalBgProtectionPrice
						.getGeneralPriceList().getCurrency().getID(),
						oldPrice);
			} else {
				returnCode = Main
						.getBean(PricesPDHelper.class)
						.getLastPriceForUpdateGPL(
								generalBgProtectionPrice.getGeneralPriceList()
										.getID(),
								generalBgProtectionPrice.getProduct().getID(),
								generalBgProtectionPrice.getSizeDefinition()
										.getID(), -1L, true,
								generalBgProtectionPrice, priceType,
								priceUpdateListType, applyCurrency, currencyID,
								undoPriceUpdateDateMinusOne, 
								generalBgProtectionPrice.getPriceComponent());
				if (returnCode == 1) {
					oldPrice = generalBgProtectionPrice.getPrice();
					showProduct(proxyPL, logProcessing,
							generalBgProtectionPrice.getProduct(),
							generalBgProtectionPrice.getSizeDefinition()
									.getID(),
							generalBgProtectionPrice.getSizeDefinition()
									.getCode(), -1L, "", oldPrice, newPrice,
							currencyDecimals, 1);
					return 1;
				}
				getCurrencyForNewPrice(logProcessing, generalBgProtectionPrice
						.getGeneralPriceList().getCurrency().getID());
				newPrice = generalBgProtectionPrice.getPrice();

			}
			try {
				generalBgProtectionPrice.setStartDate(startDate);
				generalBgProtectionPrice.setPrice(newPrice);
				pdGeneralBgProtectionPrice.createInfo(generalBgProtectionPrice);
			} catch (ServerArchipelException e) {
				msg = res.getString("Error_updating_price") + " "
						+ generalBgProtectionPrice.getProduct().getCode()
						+ " .";
				String msgAdd = res.getString("See_server_error_log_");
				showMessage(proxyPL, logProcessing, msg + msgAdd, true);
				msgAdd = res.getString("See_log_file") + " " + logFileName
						+ ".";
				ExceptionHandlerServer.handle(e, session.getSysUserProfile()
						.getName(), (msg + msgAdd), false, true);
				return 1;
			}
			showProduct(proxyPL, logProcessing,
					generalBgProtectionPrice.getProduct(),
					generalBgProtectionPrice.getSizeDefinition().getID(),
					generalBgProtectionPrice.getSizeDefinition().getCode(), -1L,
					"", oldPrice, newPrice, currencyDecimals,
					0);
			// The history record leaves the finishing method and the component out; it records
			// only product and size.
			createPriceUpdateHistory(logProcessing, 
					generalBgProtectionPrice.getGeneralPriceList(), null,
					generalBgProtectionPrice.getProduct(), 
					generalBgProtectionPrice.getSizeDefinition(), 
					null, null, null, null, oldPrice,
					newPrice);
			return 2;
		} else {
			return 1;
		}
	}

    //-----General Replacement Price List ----------------

    private int updatePricesGeneralReplacement(ScheduledProcessLogFile logProcessing,
            GenericPrice genericPrice) throws Exception {
        // Replacement prices have no finishing method. They follow the same latest-row,
        // row-at-startDate and undo sequence as sales.
        int returnCode;
        int compareResultDates;
        double oldPrice, newPrice;
        Date dbStartDate;

        GeneralReplacementPrice replacePrice = (GeneralReplacementPrice) genericPrice;
        if (replacePrice != null && (replacePrice.getProduct() == null || replacePrice.getProduct().getID() == 0)
                || replacePrice == null || replacePrice.getGeneralPriceList() == null) {
            return 1;
        }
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
        compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null?undoPriceUpdateDate:startDate);
        if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
            showProduct(proxyPL, logProcessing, replacePrice.getProduct(),
                    replacePrice.getSizeDefinition().getID(),
                    replacePrice.getSizeDefinition().getCode(),
                    oldPrice, newPrice, currencyDecimals, 4);
            return 1;
        }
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
        if (compareResultDates == 0) {
            showProduct(proxyPL, logProcessing, replacePrice.getProduct(),
                    replacePrice.getSizeDefinition().getID(),
                    replacePrice.getSizeDefinition().getCode(),
                    oldPrice, newPrice, currencyDecimals,2);
            return 1;
        }
        oldPrice = replacePrice.getPrice();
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
        // Emblem prices use the same sequence as replacement. Only the error text key,
        // Error_updating_price1, differs.
        int returnCode;
        int compareResultDates;
        double oldPrice, newPrice;
        Date dbStartDate;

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
        if (returnCode == 1 || emblemPrice.getPrice() == 0) {
            showProduct(proxyPL, logProcessing, emblemPrice.getProduct(),
                    emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(), 0, 0, currencyDecimals,3);
            return 1;
        }
        oldPrice = newPrice = 0;
        oldPrice = emblemPrice.getPrice();
        dbStartDate = emblemPrice.getStartDate();
        compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null?undoPriceUpdateDate:startDate);
        if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
            showProduct(proxyPL, logProcessing, emblemPrice.getProduct(),
                    emblemPrice.getSizeDefinition().getID(), emblemPrice.getSizeDefinition().getCode(),
                    oldPrice, newPrice, currencyDecimals,4);
            return 1;
        }
        compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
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
        // Repair prices have a fixed part and a per-minute part. Only returnCode 1 rejects the
        // item here, so a zero fixed price is still processed. Each part is adjusted only if its
        // flag is set.
        int returnCode;
        int compareResultDates;
        double oldPrice, newPrice, newPricePerMinute, oldPricePerMinute;
        Date dbStartDate;

        GeneralRepairPrice repairPrice = (GeneralRepairPrice) genericPrice;
        if (repairPrice != null && (repairPrice.getRepairType() == null || repairPrice.getRepairType().getID() == 0)) {
            return 1;
        }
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
        // Both old values are captured from the same row so the log can show the two pairs side by
        // side.
        oldPrice = newPrice = newPricePerMinute = oldPricePerMinute = 0;
        oldPrice = repairPrice.getPrice();
        oldPricePerMinute = repairPrice.getPricePerMinute();
        dbStartDate = repairPrice.getStartDate();
        compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null?undoPriceUpdateDate:startDate);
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
        try {
            // The fixed price is recomputed or restored only under updateFixedRepairPrice.
            // Otherwise newPrice stays 0 and setPrice is not called, so the inserted row keeps the
            // loaded fixed price.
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
            // The per-minute part goes through the same steps and rounding, with its own restore
            // lookup in undo runs.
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
            // The new row always gets startDate, even when neither flag is set. In that case the
            // loaded prices are simply copied forward.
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
        // History records the repair type and the fixed-price pair only; the per-minute change is
        // not stored there.
        createPriceUpdateHistory(logProcessing, repairPrice.getGeneralPriceList(),
                null, null, null, null, null, null, repairPrice.getRepairType(),
                oldPrice, newPrice);
        return 2;
    }

	/**
	 * Updates one general weighing price. The price is looked up through a per-customer weighing
	 * object built from the row's category, with the invoice method derived from the list type,
	 * and then goes through the shared skip, duplicate, compute or restore, and insert steps.
	 */
	private int updatePricesGeneralWeighing(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {
		GeneralWeightPrice foundWeightPrice = (GeneralWeightPrice) genericPrice;
		String msgAdd;
		int compareResultDates;
		GeneralWeightPrice weightPrice;
		double newPrice = 0;
		double oldPrice = 0;
		Date dbStartDate;
		if (foundWeightPrice != null && (foundWeightPrice.getWeighingCategory() == null || foundWeightPrice.getWeighingCategory().getID() == 0)) {
			return 1;
		}
		// A bare list object holding only the ID is enough for the discount lookup.
		GeneralPriceList priceDiscountList = new GeneralPriceList(foundWeightPrice.getGeneralPriceList().getID());
		WeighingCategoryPerCustomer weighCategPerCust = new WeighingCategoryPerCustomer();
		weighCategPerCust.setWeighingCategory(foundWeightPrice.getWeighingCategory());
		// The invoice method is 2 for list type 5 and 3 for type 6. The lookup therefore returns
		// the price matching the soil or clean kind that was chosen.
		weighCategPerCust.setInvoiceMethod(priceUpdateListType == 5 ? 2 : 3);
		// Passing false in the last position returns the latest row for startDate. The reload
		// below passes true to get the row in force at that date.
		weightPrice = (GeneralWeightPrice) Main.getBean(PricesPDHelper.class).findGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust, startDate, true, false);
		if (weightPrice == null || weightPrice.getPrice() == 0) {
			showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}

		oldPrice = weightPrice.getPrice();
		dbStartDate = weightPrice.getStartDate();
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));
		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates > 0) {
			weightPrice = (GeneralWeightPrice) Main.getBean(PricesPDHelper.class).findGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust, startDate, true, true);
			if (weightPrice == null) {
				showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = weightPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		try {
			// oldPrice is taken again from the row that will be copied, which may be the reloaded
			// one.
			oldPrice = weightPrice.getPrice();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(logProcessing, foundWeightPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			} else {
				weightPrice = (GeneralWeightPrice) Main.getBean(PricesPDHelper.class).findGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust, undoPriceUpdateDateMinusOne, true, true);
				if (weightPrice == null) {
					showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				}
				getCurrencyForNewPrice(logProcessing, foundWeightPrice.getGeneralPriceList().getCurrency().getID());
				newPrice = weightPrice.getPrice();
			}
			weightPrice.setStartDate(startDate);
			weightPrice.setPrice(newPrice);
			pdGeneralWeightPrice.createInfo(weightPrice);
		} catch (Exception ex) {
			msg = res.getString("Error_updating_price3") + " " + foundWeightPrice.getWeighingCategory().getCode() + " .";
			msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
			return 1;
		}
		showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 0);
		createPriceUpdateHistory(logProcessing, foundWeightPrice.getGeneralPriceList(), null, null, null, null, null, foundWeightPrice.getWeighingCategory(), null, oldPrice, newPrice);
		return 2;
	}

	/**
	 * Special charges are looked up by price list and charge at startDate and follow the same
	 * steps as weighing prices.
	 */
	private int updatePricesGeneralSpecialCharge(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {
		GeneralSpecialChargePrice foundSpecialChargePrice = (GeneralSpecialChargePrice) genericPrice;
		String msgAdd;
		int compareResultDates;
		GeneralSpecialChargePrice specialChargePrice;
		double newPrice = 0;
		double oldPrice = 0;
		Date dbStartDate;
		if (foundSpecialChargePrice != null && (foundSpecialChargePrice.getSpecialCharge() == null || foundSpecialChargePrice.getSpecialCharge().getID() == 0)) {
			return 1;
		}
		GeneralPriceList priceList = new GeneralPriceList(foundSpecialChargePrice.getGeneralPriceList().getID());
		SpecialCharge specialCharge = foundSpecialChargePrice.getSpecialCharge();
		specialChargePrice = Main.getBean(PricesPDHelper.class).findGeneralSpecialChargePrice(priceList, specialCharge, startDate, false);
		if (specialChargePrice == null || specialChargePrice.getPrice() == 0) {
			showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}

		oldPrice = specialChargePrice.getPrice();
		dbStartDate = specialChargePrice.getStartDate();
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));
		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {

			showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates > 0) {
			specialChargePrice = Main.getBean(PricesPDHelper.class).findGeneralSpecialChargePrice(priceList, specialCharge, startDate, true);
			if (specialChargePrice == null) {
				showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = specialChargePrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		try {
			oldPrice = specialChargePrice.getPrice();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(logProcessing, foundSpecialChargePrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			} else {
				specialChargePrice = Main.getBean(PricesPDHelper.class).findGeneralSpecialChargePrice(priceList, specialCharge, undoPriceUpdateDateMinusOne, true);
				if (specialChargePrice == null) {
					showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				}
				getCurrencyForNewPrice(logProcessing, foundSpecialChargePrice.getGeneralPriceList().getCurrency().getID());
				newPrice = specialChargePrice.getPrice();
			}
			specialChargePrice.setStartDate(startDate);
			specialChargePrice.setPrice(newPrice);
			pdGeneralSpecialChargePrice.createInfo(specialChargePrice);
		} catch (Exception ex) {
			msg = res.getString("Error_updating_price3") + " " + foundSpecialChargePrice.getSpecialCharge().getCode() + " .";
			msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
			return 1;
		}
		showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 0);
		createPriceUpdateHistory(logProcessing, foundSpecialChargePrice.getGeneralPriceList(), null, null, null, null, foundSpecialChargePrice.getSpecialCharge(), null, null, oldPrice, newPrice);
		return 2;
	}

	/**
	 * Walks customers and their items for one list type. It checks the wearer-inventory setting,
	 * fetches customers, skips customers by anniversary or lost date, logs per customer, filters
	 * items by index code in chain runs, and sends each item to a per-item update, committing each
	 * one separately in definitive runs.
	 */
	private void updatePricesPLPC(boolean fromPriceUpdatePerChainDlg) throws Exception {

		// Wearer inventory prices depend on the WEARERINVENTPRICE plant setting. Without it, a
		// type 12 run prints one message and stops before querying any customer.
		boolean isWearerInvPrice = systemSettingsAndModulesMgr.getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "WEARERINVENTPRICE");
		if (priceUpdateListType == 12 && !isWearerInvPrice) {
			msg = res.getString("Price_not_updated_") + " " + res.getString("WEARERINVENTPRICE1");
			showMessage(proxyPL, logProcessing, msg, false);
			return;
		}
		// The two repair selections share list type 9 for item selection and dispatch.
		if (priceUpdateListType == 91 || priceUpdateListType == 92)
			priceUpdateListType = 9;

		boolean shouldUpdateForThisPriceIndex;
		// The index-code filter is passed as null when all codes are selected or the code is
		// empty, so the query does not restrict by code.
		ArrayList<Customer> alCustomers = Main.getBean(PricesPDHelper.class).getCustomersForPriceUpdate(businessUnitID, allMarketSegments, fromMarketSegmentCode, toMarketSegmentCode, allChains, fromChainCode, toChainCode, allCustomers, minCustomerNumber, maxCustomerNumber,
				applyCurrency, currencyID, startDate, updateMoreCustomerPriceListType, allPriceIndexCodes, (allPriceIndexCodes || "".equals(priceIndexCode)) ? null : priceIndexCode, priceType);
		// A chain run already uses the main bar for price types, so customers advance the sub-unit
		// bar there. A single-type run uses the main bar for customers.
		if (!updateMoreCustomerPriceListType) {
			proxyPL.setNoOfUnitsBar(alCustomers == null ? 0 : alCustomers.size());
		} else
			proxyPL.setNoOfSubunitsBar(alCustomers == null ? 0 : alCustomers.size());
		if (alCustomers == null)
			alCustomers = new ArrayList<Customer>();
		Iterator itCustomers = alCustomers.listIterator();
		long customerID = -1;
		while (itCustomers.hasNext()) {
			Customer customer = (Customer) itCustomers.next();
			if (!updateMoreCustomerPriceListType)
				proxyPL.incrementBar();
			else
				proxyPL.incrementSubUnitsBar();
			if (!updateMoreCustomerPriceListType)
				showCustomer(proxyPL, logProcessing, customer.getID(), customer.getNumber(), customer.getName());
			// With excludeAniversary, a customer with an anniversary price at startDate is skipped
			// entirely, with a log line naming it.
			if (excludeAniversary && pdPDContractsPerCustomer.hasAniversaryPrice(customer.getID(), startDate)) {
				msg = res.getString("Customer") + " " + customer.getNumber() + " " + customer.getName() + " " + res.getString("skipped_because_this");
				showMessage(proxyPL, logProcessing, msg, false);
				continue;
			}
			int returnCode = 1;
			// Chain runs skip a customer when neither a percentage nor an undo is given, or when
			// the customer's lost date is on or before startDate. Example: startDate equal to the
			// lost date gives compareSQLDates 0, so the customer is skipped.
			if (updateMoreCustomerPriceListType && (!applyPercentage && undoPriceUpdateDate == null || customer.getLostDate() != null && ABSDateUtils.compareSQLDates(startDate, customer.getLostDate()) <= 0))
				continue;
			// The item list depends on the list type: product lists, rent prices, weighing
			// categories, repair types, emblems, wearer rows, charges, functions or service
			// events. The per-customer dispatch casts each element to the kind its type expects.
			ArrayList<?> al = Main.getBean(PricesPDHelper.class).getProductsForPriceUpdatePLPC(customer.getID(), priceType, priceUpdateListType, allProductGroups, allProducts, allSizes, allFinishingMethods,
					allWeighingCategories, allRepairTypes, allSpecialCharges, allWearerFunction, fromProductGroupCode, toProductGroupCode, fromProductCode, toProductCode, fromSizeCode, toSizeCode, fromFinishingMethodCode,
					toFinishingMethodCode, fromWeighingCategoryCode, toWeighingCategoryCode, fromChanges, toChanges, fromFrequency, toFrequency, fromRepairTypeCode, toRepairTypeCode, fromSpecialChargeCode, toSpecialChargeCode,
					fromWearerFunctionCode, toWearerFunctionCode, startDate, includeInactive, undoPriceUpdateDate, allBudgetProtectionComponents, fromBudgetProtectionComponent, toBudgetProtectionComponent);
			if (!updateMoreCustomerPriceListType) {
				proxyPL.setNoOfSubunitsBar(al.size());
			}

			// An empty list gives a reason that fits the type: wearer not active, wearer inventory
			// missing, contract ended, or no contract. In chain runs this line is not shown.
			if (al.isEmpty()) {
				msg = res.getString("Price_not_updated_");
				if (priceUpdateListType == 11)
					msg += " " + res.getString("Wearer_not_active_at");
				else if (priceUpdateListType == 12)
					msg += " " + res.getString("Wearer_or_wearer");
				else if (!includeInactive)
					msg += " " + res.getString("msgContract_finishes");
				else
					msg += " " + res.getString("No_contract_found_for");
				if (!updateMoreCustomerPriceListType)
					showMessage(proxyPL, logProcessing, msg, false);
				continue;
			} else {
				// Chain runs print the type code and column title once, before the first customer
				// that has items (customerID is still -1), and then that customer's line.
				if (updateMoreCustomerPriceListType) {
					if (customerID == -1) {
						showMessage(proxyPL, logProcessing, msgPriceTypeCode, false);
						showMessage(proxyPL, logProcessing, msgProductTitle, false);
					}
					showCustomer(proxyPL, logProcessing, customer.getID(), customer.getNumber(), customer.getName());
				}
			}
			Iterator<?> it = al.listIterator();
			while (it.hasNext()) {
				// When not all index codes are selected, the customer's code for this price type
				// is looked up for every item. Otherwise it stays empty and is never compared,
				// because allPriceIndexCodes is true.
				String plcPriceIndexCode = ""; // :
												// just
												// to
												// be
												// sure
												// that,
												// is
												// not
												// the
												// same
												// as
												// given
												// selected
												// priceIndexCode
				if (allPriceIndexCodes == false)
					plcPriceIndexCode = pdPriceListPerCustomer.getPriceIndexCodeForCustomerAndPriceType(customer.getID(), priceType);
				// Outside chain runs every item is updated. In chain runs an item is updated only
				// when all codes are selected or the customer's code equals the chosen one. For
				// example, chosen "A" and customer code "B" skips the item.
				shouldUpdateForThisPriceIndex = (allPriceIndexCodes == true || plcPriceIndexCode.equals(priceIndexCode)) && fromPriceUpdatePerChainDlg == true || fromPriceUpdatePerChainDlg == false;
				if (!updateMoreCustomerPriceListType)
					proxyPL.incrementSubUnitsBar();
				// Every item counts toward totalRecords, including those skipped by the index-code
				// filter.
				totalRecords++;
				if (shouldUpdateForThisPriceIndex) {
					if (canCommit) {
						try {
							// Each item is committed on its own. When the result is not 2, the
							// exception carries the code in its message, and it is parsed back so
							// the count below still sees it.
							returnCode = runThroughProxy(this).updatePricesWithCommit(customer, returnCode, it);
						} catch (TransactionShouldNotBeCommittedException ex) {
							logger.debug(ex);
							returnCode = Integer.parseInt(ex.getMessage());
						} catch (Exception ex) {
							ExceptionHandlerServer.addToLog("Result of updatePricesPLPC: " + returnCode);
						}
					} else {
						returnCode = updatePrices(customer, returnCode, it);
					}
				} else
					it.next();
				if (returnCode == 2)
					totalRecordsCSPLUpdated++;
			}
			customerID = customer.getID();
		}
		// Committed chain runs remember every fetched customer, including skipped ones.
		// updatePricePerChain filters them again before updating their price-list entries.
		if (canCommit && updateMoreCustomerPriceListType) {
			customerList.addAll(alCustomers);
		}
	}

	/**
	 * Same contract as the general variant: a separate committing transaction per item. A non-2
	 * result is thrown as TransactionShouldNotBeCommittedException carrying the code as its
	 * message text, which updatePricesPLPC parses back with Integer.parseInt.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public int updatePricesWithCommit(Customer customer, int returnCode, Iterator<?> it) throws Exception {
		returnCode = updatePrices(customer, returnCode, it);
		if (returnCode != 2)
			throw new TransactionShouldNotBeCommittedException(String.valueOf(returnCode));
		return returnCode;
	}

  /**
   * Dispatches one element of the iterator according to priceUpdateListType and returns the
   * resulting code. Every listed branch consumes exactly one element, so the caller's iteration
   * stays aligned with this switch. An unlisted type consumes nothing and returns the incoming
   * returnCode unchanged.
   */
  public int updatePrices(Customer customer, int returnCode, Iterator<?> it) throws Exception
  {
    ProductListPerCustomer productListPerCustomer = null;

    switch (priceUpdateListType)
    {
    case 1:
    case 13:
    case 15:
    case 24:
      // Product-list items have no customer reference of their own, so the current customer is
      // attached before the per-kind method reads its currency and chain.
      productListPerCustomer = (ProductListPerCustomer)it.next();
      productListPerCustomer.setCustomer(customer);
      returnCode = updatePricesCustomerWash(logProcessing, productListPerCustomer);
      break;

    case 2:
    case 3:
    case 4:
    case 14:
    case 16:
    case 17:
    case 21:
    case 23:
      // Rent items are rent price rows. The customer goes onto their product list, where
      // updatePricesCustomerRent reads it.
      CustomerRentPrice rentPrice = (CustomerRentPrice)it.next();
      rentPrice.getProductListPerCustomer().setCustomer(customer);
      returnCode = updatePricesCustomerRent(logProcessing, rentPrice);
      break;

    case 5:
    case 6:
      // Weighing and repair items carry no customer, so the customer is passed alongside.
      returnCode = updatePricesCustomerWeight(logProcessing, (WeighingCategoryPerCustomer)it.next(), customer);
      break;

    case 7:
      productListPerCustomer = (ProductListPerCustomer)it.next();
      productListPerCustomer.setCustomer(customer);
      returnCode = updatePricesCustomerSales(logProcessing, productListPerCustomer);
      break;

    case 8:
      productListPerCustomer = (ProductListPerCustomer)it.next();
      productListPerCustomer.setCustomer(customer);
      returnCode = updatePricesCustomerReplacement(logProcessing, productListPerCustomer);
      break;

    case 9:
      returnCode = updatePricesCustomerRepair(logProcessing, (RepairType)it.next(), customer);
      break;

    case 10:
      EmblemTemplateLine emblem = (EmblemTemplateLine)it.next();
      returnCode = updatePricesCustomerEmblem(logProcessing, emblem, customer);
      break;

    case 11:
      // For wearer rows the customer is attached to the wearer, because the update reads the
      // currency through wearer and customer.
      WearerEmployment we = (WearerEmployment)it.next();
      we.getWearer().setCustomer(customer);
      returnCode = updatePricesWearerEmployment(logProcessing, we);
      break;

    case 12:
      WearerInventory wi = (WearerInventory)it.next();
      wi.getWearerEmployment().getWearer().setCustomer(customer);
      returnCode = updatePricesWearerInventory(logProcessing, wi);
      break;
    
    case 18:
      productListPerCustomer = (ProductListPerCustomer)it.next();
      productListPerCustomer.setCustomer(customer);
      returnCode = updatePricesCustomerImageCare(logProcessing, productListPerCustomer);
      break;

    case 19:
      // When the customer has no insurance price product, the element is taken from the iterator
      // without an update and returnCode passes through unchanged, unlike list type 27, which
      // always updates insurance prices.
      if (hasCustomerInsurancePriceProduct)
      {
        productListPerCustomer = (ProductListPerCustomer)it.next();
        productListPerCustomer.setCustomer(customer);
        returnCode = updatePricesPLPCInsurance(logProcessing, productListPerCustomer);
      }
      else
        it.next();
      break;

    case 20:
      SpecialCharge specialCharge = (SpecialCharge)it.next();
      returnCode = updatePricesCustomerSpecialCharge(logProcessing, specialCharge, customer);
      break;
    case 22:
      CustomerResidentialRentPrice residRentPrice = (CustomerResidentialRentPrice)it.next();      
      residRentPrice.setCustomer(customer);
      returnCode = updatePricesCustomerResidentialRent(logProcessing, residRentPrice);
      break;    
      
    case 25:
      returnCode = updateWearerFunctionSpecialPrice(logProcessing, (WearerFunction)it.next(), customer);
      break;
      
    case 27:
      productListPerCustomer = (ProductListPerCustomer)it.next();
      productListPerCustomer.setCustomer(customer);
      returnCode = updatePricesPLPCInsurance(logProcessing, productListPerCustomer);
      break;
    
    case 28:
      productListPerCustomer = (ProductListPerCustomer)it.next();
      productListPerCustomer.setCustomer(customer);
      // Budget protection updates each component that is enabled on the product list separately:
      // maintenance 1, setup 2, loss 3, repair 4, merchandise buyout 5, emblem 6. A component that
      // is not enabled keeps code 1.
      PLPCBudgetProtection plpcBudgetProtection = productListPerCustomer.getPlpcBudgetProtection();
      if (plpcBudgetProtection != null)
      {
        int priceUpdateCodeGarmentMaintenance = 1;
        int priceUpdateCodeGarmentSetup = 1; 
        int priceUpdateCodeGarmentLoss = 1; 
        int priceUpdateCodeGarmentRepair = 1; 
        int priceUpdateCodeMerchandizeBuyout = 1; 
        int priceUpdateCodeGarmentEmblem = 1;
        
        if (plpcBudgetProtection.isGarmentMaintenance())
        {
          priceUpdateCodeGarmentMaintenance = updatePricesPLPCBudgetProtection(logProcessing, productListPerCustomer, 
                                            1);
        }
        if (plpcBudgetProtection.isGarmentSetup())
        {
          priceUpdateCodeGarmentSetup = updatePricesPLPCBudgetProtection(logProcessing, productListPerCustomer, 
                                      2);
        }
        if (plpcBudgetProtection.isGarmentLoss())
        {
          priceUpdateCodeGarmentLoss = updatePricesPLPCBudgetProtection(logProcessing, productListPerCustomer, 
                                     3);
        }
        if (plpcBudgetProtection.isGarmentRepair())
        {
          priceUpdateCodeGarmentRepair = updatePricesPLPCBudgetProtection(logProcessing, productListPerCustomer, 
                                       4);
        }
        if (plpcBudgetProtection.isMerchandiseBuyout())
        {
          priceUpdateCodeMerchandizeBuyout = updatePricesPLPCBudgetProtection(logProcessing, productListPerCustomer, 
                                           5);
        }
        if (plpcBudgetProtection.isGarmentEmblem())
        {
          priceUpdateCodeGarmentEmblem = updatePricesPLPCBudgetProtection(logProcessing, productListPerCustomer, 
                                       6);
        }
        // The item counts as updated when at least one component stored a new row. Without a
        // budget protection record returnCode passes through unchanged.
        if ((priceUpdateCodeGarmentMaintenance == 2) ||
            (priceUpdateCodeGarmentSetup == 2) ||
            (priceUpdateCodeGarmentLoss == 2) ||
            (priceUpdateCodeGarmentRepair == 2) ||
            (priceUpdateCodeMerchandizeBuyout == 2) ||
            (priceUpdateCodeGarmentEmblem == 2))
        {
          returnCode = 2;
        }
      }
      break;
      
    case 29:
      CustomerRentPrice rentPriceForChangesPerWeekAndMaxInventory = (CustomerRentPrice)it.next();
      rentPriceForChangesPerWeekAndMaxInventory.getProductListPerCustomer().setCustomer(customer);
      returnCode = updatePricesCustomerRentChangesPerWeekAndMaxInventory(logProcessing, rentPriceForChangesPerWeekAndMaxInventory);
    break;    
    
    case 30:
      returnCode = updatePricesCustomerServiceEvent(logProcessing, (CustomerServiceEventPrice)it.next(), customer);
    break;

    }
    return returnCode;
  }

  /**
   * Updates one customer wash price for a product list. It finds the latest discount row for the
   * wash kind, applies the shared skip, duplicate and compute-or-restore steps, inserts the new
   * row, and writes history using the customer's chain.
   */
  private int updatePricesCustomerWash(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception
  {
    CustomerWashPrice washPrice = null;
    Date dbStartDate;
    int compareResultDates;
    // The wash kind passed to the lookup is 1 for list type 1, 5 for type 24, and 2 for types 13
    // and 15.
    int washPriceType = (priceUpdateListType == 1) ? 
                         1 : (priceUpdateListType == 24 ? 
                         5 : 2);

    // The third flag is false here and true in the reloads below. The reloads ask for the row in
    // force at the given date instead of the latest one.
    washPrice = (CustomerWashPrice)Main.getBean(PricesPDHelper.class).findCustomerWashPriceDiscount(plpc, startDate, true, false, false, washPriceType);
    if (washPrice == null ||  washPrice.getPrice() == 0)
    {
      showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
        plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), 0, 0, currencyDecimals, 3);
      return 1;
    }

    double newPrice = 0, oldPrice = 0;
    dbStartDate = washPrice.getStartDate();
    compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate == null ? startDate : undoPriceUpdateDate);

    if ((skipProduct) && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || (compareResultDates > 0)))
    {
      showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
      plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), washPrice.getPrice(), newPrice, currencyDecimals, 4);
      return 1;
    }

    compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);

    // oldPrice is taken before a possible reload, so a missing earlier row still logs the latest
    // price with reason 1.
    oldPrice = washPrice.getPrice();
    if (compareResultDates > 0)
    { // use startDate (if not price found, just display msg - do not update; log file)
      washPrice = (CustomerWashPrice)Main.getBean(PricesPDHelper.class).findCustomerWashPriceDiscount(plpc, startDate, true, true, false,
        washPriceType);
      if (washPrice == null)
      {
        showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
        plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 1);
        return 1;
      }
      dbStartDate = washPrice.getStartDate();
      compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
    }

    if (compareResultDates == 0)
    {
      showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
      plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 2);
      return 1;
    }

    oldPrice = washPrice.getPrice();
    if (undoPriceUpdateDate == null)
    {
      newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
    }
    else
    {
      washPrice = (CustomerWashPrice)Main.getBean(PricesPDHelper.class).findCustomerWashPriceDiscount(plpc, undoPriceUpdateDateMinusOne, 
      true, true, false, washPriceType);
      if (washPrice == null)
      {
        showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
        plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 1);
        return 1;
      }
      getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
      newPrice = washPrice.getPrice();
    }

    // update price

    try
    {
      washPrice.setStartDate(startDate);
      washPrice.setPrice(newPrice);

      // The inserted row reuses the loaded object with a new start date and price, so earlier rows
      // remain as they were.
      pdCustomerWashPrice.createInfo(washPrice); // create a new customer wash price

      // The customer and its details are reloaded before the chain is read for the history record.
      pdCustomer.load(plpc.getCustomer());
      pdCustomer.loadCustomerDetails(plpc.getCustomer(), false);
      GeneralPriceList gpl = new GeneralPriceList();
      gpl.setChain(plpc.getCustomer().getChain());
      createPriceUpdateHistory(logProcessing, gpl, plpc.getCustomer(), plpc.getProduct(), plpc.getSizeDefinition(), 
                               plpc.getFinishingMethod(), null, null, null, oldPrice, newPrice);
    }
    catch (Exception ex2)
    {
      msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
      String msgAdd = res.getString("See_server_error_log_");
      showMessage(proxyPL, logProcessing, msg + msgAdd, true);
      msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
      ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
      return 1;
    }
    showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
    plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 0);
    return 2;
  }

  /**
   * Updates one customer rent price. List type 2 uses the discount lookup. The other rent types go
   * through the changes-per-week calculator, using a parameter object built from the found row.
   * The flow then matches the wash update.
   */
  private int updatePricesCustomerRent(ScheduledProcessLogFile logProcessing, CustomerRentPrice foundRentPrice) throws Exception
  {
    ProductListPerCustomer plpc = foundRentPrice.getProductListPerCustomer();
    CustomerRentPrice rentPrice = null;
    Date dbStartDate;
    int compareResultDates;
    // The parameter object carries the found row's rent kind, changes per week, customer, product,
    // size and finishing method. With includeInactive the date is null, so the calculator does not
    // filter by validity.
    DTOCustomerChangesPerWeekPriceBySizeBillingGroupParameter dtoParameter = 
      new DTOCustomerChangesPerWeekPriceBySizeBillingGroupParameter();
    dtoParameter.setTypeOfRent(foundRentPrice.getTypeOfRent());
    dtoParameter.setNoOfChanges(foundRentPrice.getChangesPerWeek());
    dtoParameter.setCustomerID(plpc.getCustomer().getID());
    dtoParameter.setProductID(plpc.getProduct().getID());
    dtoParameter.setSizeDefinitionID(plpc.getSizeDefinition().getID());
    dtoParameter.setFinishingMethodID(plpc.getFinishingMethod().getID());
    dtoParameter.setDate(includeInactive ? null : startDate);
    dtoParameter.setFindBestFitPriceForGivenNoOfChanges(false);
    dtoParameter.setUseSysSettingSetPricePerChange(false);
    dtoParameter.setSearchPriorTo(false);
    dtoParameter.setOrderStartDateDesc(true);
    dtoParameter.setExactMatchStartDate(false);
    dtoParameter.setSearchAny(false);
    
    if (priceUpdateListType == 2)
    {
      rentPrice = (CustomerRentPrice)Main.getBean(PricesPDHelper.class).findCustomerRentPriceDiscount(plpc, startDate, true, false, false, false, true, false);
    
    }
    else
    {
      rentPrice = Main.getBean(PricesPDHelper.class).calculateCustomerChangesPerWeekRentPrice(dtoParameter);
    }
    if (rentPrice == null || rentPrice.getPrice() == 0)
    {
      showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
        plpc.getSizeDefinition().getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), 
        foundRentPrice.getChangesPerWeek(), 0, 0, currencyDecimals, 3);
      return 1;
    }
    // The selected row's rent kind, changes, max inventory and invoice frequency are copied onto
    // the loaded price. The new row must carry the variant the item stands for, not whatever the
    // calculator returned.
    rentPrice.setTypeOfRent(foundRentPrice.getTypeOfRent()); // set selected typeOfRent for update
    rentPrice.setChangesPerWeek(foundRentPrice.getChangesPerWeek()); // set selected changes per week
    rentPrice.setMaxInventory(foundRentPrice.getMaxInventory());
    rentPrice.setInvoiceFrequencyNumber(foundRentPrice.getInvoiceFrequencyNumber());
    double newPrice = 0, oldPrice = 0;
    dbStartDate = rentPrice.getStartDate();
    compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate == null) ? startDate : undoPriceUpdateDate);

    if ((skipProduct) && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || (compareResultDates > 0)))
    {
      showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
      plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), 
      rentPrice.getPrice(), newPrice, currencyDecimals, 4);
      return 1;
    }

    compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);

    oldPrice = rentPrice.getPrice();
    if (compareResultDates > 0)
    {
      if (priceUpdateListType == 2)
      {
        rentPrice = (CustomerRentPrice)Main.getBean(PricesPDHelper.class).findCustomerRentPriceDiscount(plpc, startDate, true, true, false, false, true, false);        
      }
      else
      {
        // The reload turns on searchPriorTo and sets the date to startDate, so the calculator
        // returns the row in force at startDate.
        dtoParameter.setDate(startDate);
        dtoParameter.setFindBestFitPriceForGivenNoOfChanges(false);
        dtoParameter.setUseSysSettingSetPricePerChange(false);
        dtoParameter.setSearchPriorTo(true);
        dtoParameter.setOrderStartDateDesc(true);
        dtoParameter.setExactMatchStartDate(false);        
        dtoParameter.setSearchAny(false);
        rentPrice = Main.getBean(PricesPDHelper.class).calculateCustomerChangesPerWeekRentPrice(dtoParameter);        
      }
      if (rentPrice == null)
      {
        showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
          plpc.getSizeDefinition().getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), 
          foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 1);
        return 1;
      }
      dbStartDate = rentPrice.getStartDate();
      compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
    }
    if (compareResultDates == 0)
    {
      showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
      plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), foundRentPrice.getChangesPerWeek(), 
      oldPrice, newPrice, currencyDecimals, 2);
      return 1;
    }
    
    // These are copied again because the reload may have replaced rentPrice with a different
    // object.
    rentPrice.setTypeOfRent(foundRentPrice.getTypeOfRent()); // set selected typeOfRent for update
    rentPrice.setChangesPerWeek(foundRentPrice.getChangesPerWeek()); // set selected changes per week
    oldPrice = rentPrice.getPrice();
    if (undoPriceUpdateDate == null)
    {
      newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
    }
    else
    {
      if (priceUpdateListType == 2)
      {
        rentPrice = (CustomerRentPrice)Main.getBean(PricesPDHelper.class).findCustomerRentPriceDiscount(plpc, undoPriceUpdateDateMinusOne,
        true, true, false, false, true, false);
      }
      else
      {
        // The undo lookup reuses the same parameter object, moved to the day before the undo date.
        dtoParameter.setDate(undoPriceUpdateDateMinusOne);
        dtoParameter.setFindBestFitPriceForGivenNoOfChanges(false);
        dtoParameter.setUseSysSettingSetPricePerChange(false);
        dtoParameter.setSearchPriorTo(true);
        dtoParameter.setOrderStartDateDesc(true);
        dtoParameter.setExactMatchStartDate(false);
        dtoParameter.setSearchAny(false);
        rentPrice = Main.getBean(PricesPDHelper.class).calculateCustomerChangesPerWeekRentPrice(dtoParameter);
        
      }    
      if (rentPrice == null)
      {
        showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
          plpc.getSizeDefinition().getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), 
          foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 1);
        return 1;
      }
      getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
      newPrice = rentPrice.getPrice();
    }

    // update price

    try
    {
      rentPrice.setStartDate(startDate);
      rentPrice.setPrice(newPrice);

      pdCustomerRentPrice.createInfo(rentPrice); // create a new customer rent price

      GeneralPriceList gpl = new GeneralPriceList();
      gpl.setChain(plpc.getCustomer().getChain());
      createPriceUpdateHistory(logProcessing, gpl, plpc.getCustomer(), plpc.getProduct(), plpc.getSizeDefinition(), 
                               plpc.getFinishingMethod(), null, null, null, oldPrice, newPrice);
    }
    catch (Exception ex2)
    {
      msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
      String msgAdd = res.getString("See_server_error_log_");
      showMessage(proxyPL, logProcessing, msg + msgAdd, true);
      msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
      ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
      return 1;
    }
    showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
    plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(),
    oldPrice, newPrice, currencyDecimals, 0);
    return 2;
  }

	

	/**
	 * Image care prices follow the shared per-customer flow. The lookup takes the product list and
	 * a date; its first flag is false for the latest row and true for the row in force.
	 */
	private int updatePricesCustomerImageCare(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception {
		CustomerImageCarePrice imageCarePrice = null;
		
		imageCarePrice = (CustomerImageCarePrice)
		Main.getBean(PricesPDHelper.class).findCustomerImageCarePrice(plpc, startDate, false, false);
		if (imageCarePrice == null || imageCarePrice.getPrice() == 0) {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
					plpc.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}
    	double newPrice = 0;
    	Date dbStartDate = imageCarePrice.getStartDate();
    	int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? 
				undoPriceUpdateDate : startDate);
    	if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate == null || 
				compareResultDates > 0)) {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
					plpc.getSizeDefinition().getCode(), imageCarePrice.getPrice(), newPrice, currencyDecimals, 4);
			return 1;
    	}
    	compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
    	double oldPrice = imageCarePrice.getPrice();
    	if (compareResultDates > 0) {
    		imageCarePrice = (CustomerImageCarePrice)
    		Main.getBean(PricesPDHelper.class).findCustomerImageCarePrice(plpc, startDate, true, false);
    		if (imageCarePrice == null) {
    			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
    					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
    			return 1;
    		}
    		dbStartDate = imageCarePrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
    	}    		
		if (compareResultDates == 0) {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		oldPrice = imageCarePrice.getPrice();
    	if (undoPriceUpdateDate == null) {
    		newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
    	} else {
    		imageCarePrice = (CustomerImageCarePrice)
    		Main.getBean(PricesPDHelper.class).findCustomerImageCarePrice(plpc, undoPriceUpdateDateMinusOne, true, false);
    		if (imageCarePrice == null) {
    			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
    					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
    			return 1;
    		}
    		getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
    		newPrice = imageCarePrice.getPrice();
    	}
    	try {
    		imageCarePrice.setStartDate(startDate);
    		imageCarePrice.setPrice(newPrice);
    		pdCustomerImageCarePrice.createInfo(imageCarePrice);
    		GeneralPriceList gpl = new GeneralPriceList();
    		gpl.setChain(plpc.getCustomer().getChain());
    		createPriceUpdateHistory(logProcessing, gpl, plpc.getCustomer(), plpc.getProduct(), plpc.getSizeDefinition(), 
    				plpc.getFinishingMethod(), null, null, null, oldPrice, newPrice);
    	
    	} catch (Exception ex2) {
    		msg = res.getString("Error_updating_price") + " " + 
    		plpc.getProduct().getCode() + " ."; 
    		String msgAdd = res.getString("See_server_error_log_");
    		showMessage(proxyPL, logProcessing, msg + msgAdd, true);
    		msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
    		return 1;
    	}
		showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
				plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0);
		return 2;
	}

	
	
	/**
	 * Sales and replacement share one lookup, findCustomerReplacementSalesPrice. Its first flag is
	 * false here for sales and true in the replacement method, and its second flag switches from
	 * latest row to the row in force.
	 */
	private int updatePricesCustomerSales(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception {
		CustomerSalesPrice salesPrice = null;
		
		salesPrice = (CustomerSalesPrice)
		Main.getBean(PricesPDHelper.class).findCustomerReplacementSalesPrice(plpc, startDate, false, false, false);
		if (salesPrice == null || salesPrice.getPrice() == 0) {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
					plpc.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}
    	double newPrice = 0;
    	Date dbStartDate = salesPrice.getStartDate();
    	int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? 
				undoPriceUpdateDate : startDate);
    	if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate == null || 
				compareResultDates > 0)) {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
					plpc.getSizeDefinition().getCode(), salesPrice.getPrice(), newPrice, currencyDecimals, 4);
			return 1;
    	}
    	compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
    	double oldPrice = salesPrice.getPrice();
    	if (compareResultDates > 0) {
    		salesPrice = (CustomerSalesPrice)
    		Main.getBean(PricesPDHelper.class).findCustomerReplacementSalesPrice(plpc, startDate, false, true, false);
    		if (salesPrice == null) {
    			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
    					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
    			return 1;
    		}
    		dbStartDate = salesPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
    	}    		
		if (compareResultDates == 0) {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		oldPrice = salesPrice.getPrice();
    	if (undoPriceUpdateDate == null) {
    		newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
    	} else {
    		salesPrice = (CustomerSalesPrice)
    		Main.getBean(PricesPDHelper.class).findCustomerReplacementSalesPrice(plpc, undoPriceUpdateDateMinusOne, false, true, false);
    		if (salesPrice == null) {
    			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
    					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
    			return 1;
    		}
    		getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
    		newPrice = salesPrice.getPrice();
    	}
    	try {
    		salesPrice.setStartDate(startDate);
    		salesPrice.setPrice(newPrice);
    		pdCustomerSalesPrice.createInfo(salesPrice);
    		GeneralPriceList gpl = new GeneralPriceList();
    		gpl.setChain(plpc.getCustomer().getChain());
    		createPriceUpdateHistory(logProcessing, gpl, plpc.getCustomer(), plpc.getProduct(), plpc.getSizeDefinition(), 
    				plpc.getFinishingMethod(), null, null, null, oldPrice, newPrice);
    	
    	} catch (Exception ex2) {
    		msg = res.getString("Error_updating_price") + " " + 
    		plpc.getProduct().getCode() + " ."; 
    		String msgAdd = res.getString("See_server_error_log_");
    		showMessage(proxyPL, logProcessing, msg + msgAdd, true);
    		msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
    		return 1;
    	}
		showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
				plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0);
		return 2;
	}

	
	
	/**
	 * Replacement prices use the shared lookup with the first flag true. Otherwise the steps match
	 * the sales update.
	 */
	private int updatePricesCustomerReplacement(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception {
		CustomerReplacementPrice replacementPrice = null;
		
		replacementPrice = (CustomerReplacementPrice)
		Main.getBean(PricesPDHelper.class).findCustomerReplacementSalesPrice(plpc, startDate, true, false, false);
		if (replacementPrice == null || replacementPrice.getPrice() == 0) {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
					plpc.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}
    	double newPrice = 0;
    	Date dbStartDate = replacementPrice.getStartDate();
    	int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? 
				undoPriceUpdateDate : startDate);
    	if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate == null || 
				compareResultDates > 0)) {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
					plpc.getSizeDefinition().getCode(), replacementPrice.getPrice(), newPrice, currencyDecimals, 4);
			return 1;
    	}
    	compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
    	double oldPrice = replacementPrice.getPrice();
    	if (compareResultDates > 0) {
    		replacementPrice = (CustomerReplacementPrice)
    		Main.getBean(PricesPDHelper.class).findCustomerReplacementSalesPrice(plpc, startDate, true, true, false);
    		if (replacementPrice == null) {
    			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
    					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
    			return 1;
    		}
    		dbStartDate = replacementPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
    	}    		
		if (compareResultDates == 0) {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		oldPrice = replacementPrice.getPrice();
    	if (undoPriceUpdateDate == null) {
    		newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
    	} else {
    		replacementPrice = (CustomerReplacementPrice)
    		Main.getBean(PricesPDHelper.class).findCustomerReplacementSalesPrice(plpc, undoPriceUpdateDateMinusOne, true, true, false);
    		if (replacementPrice == null) {
    			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
    					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
    			return 1;
    		}
    		getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
    		newPrice = replacementPrice.getPrice();
    	}
    	try {
    		replacementPrice.setStartDate(startDate);
    		replacementPrice.setPrice(newPrice);
    		pdCustomerReplacementPrice.createInfo(replacementPrice);
    		GeneralPriceList gpl = new GeneralPriceList();
    		gpl.setChain(plpc.getCustomer().getChain());
    		createPriceUpdateHistory(logProcessing, gpl, plpc.getCustomer(), plpc.getProduct(), plpc.getSizeDefinition(), 
    				plpc.getFinishingMethod(), null, null, null, oldPrice, newPrice);
    	
    	} catch (Exception ex2) {
    		msg = res.getString("Error_updating_price") + " " + 
    		plpc.getProduct().getCode() + " ."; 
    		String msgAdd = res.getString("See_server_error_log_");
    		showMessage(proxyPL, logProcessing, msg + msgAdd, true);
    		msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
    		return 1;
    	}
		showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
				plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0);
		return 2;
	}

	
	
	/**
	 * Customer repair prices mirror the general repair update: both parts, each under its own
	 * flag. The history record carries the repair type and the fixed-price pair.
	 */
	private int updatePricesCustomerRepair(ScheduledProcessLogFile logProcessing, RepairType repairType, 
			Customer customer) throws Exception {
		CustomerRepairPrice repairPrice = null;
		
		repairPrice = (CustomerRepairPrice)
		Main.getBean(PricesPDHelper.class).findCustomerRepairPrice(repairType, customer, startDate, false);
		if (repairPrice == null || repairPrice.getPrice() == 0) {
			showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), 0, 0, 0, 0, 
					currencyDecimals, 3);
			return 1;
		}
    	double newPrice = 0;
    	double newPricePerMinute = 0;
    	double oldPrice = repairPrice.getPrice();
    	double oldPricePerMinute = repairPrice.getPricePerMinute();
    	Date dbStartDate = repairPrice.getStartDate();
    	int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? 
				undoPriceUpdateDate : startDate);
    	if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate == null || 
				compareResultDates > 0)) {
			showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), 
					oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 4);
			return 1;
    	}
    	compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
    	if (compareResultDates > 0) {
    		repairPrice = (CustomerRepairPrice)
    		Main.getBean(PricesPDHelper.class).findCustomerRepairPrice(repairType, customer, startDate, true);
    		if (repairPrice == null) {
    			showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), 
    					oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
    			return 1;
    		}
    		dbStartDate = repairPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
    	}    		
		if (compareResultDates == 0) {
			showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), 
					oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 2);
			return 1;
		}
		try {
			// Without updateFixedRepairPrice the fixed part keeps its loaded value and newPrice
			// stays 0 in the log and the history.
			if (updateFixedRepairPrice) {				
		    	oldPrice = repairPrice.getPrice();
		    	if (undoPriceUpdateDate == null) {
		    		newPrice = computeNewPrice(logProcessing, customer.getCurrency().getID(), oldPrice);
		    	} else {
		    		repairPrice = (CustomerRepairPrice)
	    			Main.getBean(PricesPDHelper.class).findCustomerRepairPrice(repairType, customer, 
		    				undoPriceUpdateDateMinusOne, true);
		    		if (repairPrice == null) {
		    			showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), 
		    					oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
		    			return 1;
		    		}
		    		getCurrencyForNewPrice(logProcessing, customer.getCurrency().getID());
		    		newPrice = repairPrice.getPrice();
		    	}
			}
			if (updatePerMinutePrice) {
	    		oldPricePerMinute = repairPrice.getPricePerMinute();
		    	if (undoPriceUpdateDate == null) {
		    		newPricePerMinute = computeNewPrice(logProcessing, customer.getCurrency().getID(), 
		    				oldPricePerMinute);
		    	} else {
		    		repairPrice = (CustomerRepairPrice)
		    		Main.getBean(PricesPDHelper.class).findCustomerRepairPrice(repairType, customer, 
		    				undoPriceUpdateDateMinusOne, true);
		    		if (repairPrice == null) {
		    			showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), 
		    					oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 1);
		    			return 1;
		    		}
		    		getCurrencyForNewPrice(logProcessing, customer.getCurrency().getID());
		    		newPricePerMinute = repairPrice.getPricePerMinute();
		    	}    			
			}

			repairPrice.setStartDate(startDate);
			if (updateFixedRepairPrice) {
				repairPrice.setPrice(newPrice);
			}
			if (updatePerMinutePrice) {
				repairPrice.setPricePerMinute(newPricePerMinute);
			}
    		pdCustomerRepairPrice.createInfo(repairPrice);
    		GeneralPriceList gpl = new GeneralPriceList();
    		gpl.setChain(customer.getChain());
    		createPriceUpdateHistory(logProcessing, gpl, customer, null, null, null, null, null, repairType, 
    				oldPrice, newPrice);
    	
    	} catch (Exception ex2) {
    		msg = res.getString("Error_updating_price4") + " " + 
    		repairType.getCode() + " ."; 
    		String msgAdd = res.getString("See_server_error_log_");
    		showMessage(proxyPL, logProcessing, msg + msgAdd, true);
    		msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
    		return 1;
    	}
		showRepairType(proxyPL, logProcessing, repairType.getID(), repairType.getCode(), 
				oldPrice, newPrice, oldPricePerMinute, newPricePerMinute, currencyDecimals, 0);
		return 2;
	}

	
	/**
	 * Emblem prices belong to a template line. The line is set on the loaded price again before
	 * the insert, because a reload may have returned a different object.
	 */
	private int updatePricesCustomerEmblem(ScheduledProcessLogFile logProcessing, EmblemTemplateLine emblem, Customer customer) throws Exception {
		EmblemTemplateLinePrice emblemPrice = null;
		emblemPrice = (EmblemTemplateLinePrice)Main.getBean(PricesPDHelper.class).findCustomerEmblemPrice(emblem, startDate, false);
		if (emblemPrice == null || emblemPrice.getPrice() == 0) {
			showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3);//no current price
			return 1;
		}
		emblemPrice.setEmblemTemplateLine(emblem);
		double newPrice = 0;
		double oldPrice = emblemPrice.getPrice();
		Date dbStartDate = emblemPrice.getStartDate();
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null?undoPriceUpdateDate:startDate);
		if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate == null) || compareResultDates>0)){
			showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 4);//new price entered
			return 1;
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates > 0) {
			emblemPrice = (EmblemTemplateLinePrice)Main.getBean(PricesPDHelper.class).findCustomerEmblemPrice(emblem, startDate, true);//find the price that we want to update
			if (emblemPrice == null) {
				showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);//invalid date
				return 1;
			}
			dbStartDate = emblemPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2);//duplicate price
			return 1;
		}
		try {
			oldPrice = emblemPrice.getPrice();
			if (undoPriceUpdateDate == null){
				newPrice = computeNewPrice(logProcessing, customer.getCurrency().getID(), oldPrice);
			} else {
				emblemPrice = (EmblemTemplateLinePrice)Main.getBean(PricesPDHelper.class).findCustomerEmblemPrice(emblem, undoPriceUpdateDateMinusOne, true); // find the price that we want to update
				if (emblemPrice == null) {
					showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);//invalid date
					return 1;
				}

				getCurrencyForNewPrice(logProcessing, customer.getCurrency().getID());

				newPrice = emblemPrice.getPrice();
			}
			emblemPrice.setEmblemTemplateLine(emblem);
			emblemPrice.setStartDate(startDate);
			emblemPrice.setPrice(newPrice);
			pdEmblemTemplateLinePrice.createInfo(emblemPrice);
			GeneralPriceList gpl = new GeneralPriceList();
			gpl.setChain(customer.getChain());
			createPriceUpdateHistory(logProcessing, gpl, customer, emblem.getProduct(), emblem.getSizeDefinition(), null, null, null, null, oldPrice, newPrice);
		} catch (Exception ex2) {// show message for this item and log file, continue with the execution for other products
			msg = res.getString("Error_updating_price1")
					+ " " + emblem.getProduct().getCode() + " .";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);

			msgAdd = res.getString("See_log_file") + " " + logFileName
					+ ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(),
					msg + msgAdd, false, true);
			return 1;
		}

		showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0);//successful update
		return 2;
	}

	
	/**
	 * Customer weighing prices come from the per-customer weighing category and are rounded in the
	 * customer's currency.
	 */
	private int updatePricesCustomerWeight(ScheduledProcessLogFile logProcessing, WeighingCategoryPerCustomer weighingCategoryPerCustomer, Customer customer) throws Exception {
		CustomerWeightPrice weightPrice = null;
		weightPrice = (CustomerWeightPrice)Main.getBean(PricesPDHelper.class).findCustomerWeightPriceDiscount(weighingCategoryPerCustomer, startDate, true, false);
		if (weightPrice == null || weightPrice.getPrice() == 0) {
			showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), 0, 0, currencyDecimals, 3);//no current price
			return 1;
		}
		double newPrice = 0;
		double oldPrice = weightPrice.getPrice();
		Date dbStartDate = weightPrice.getStartDate();
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null?undoPriceUpdateDate:startDate);
		if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate == null) || compareResultDates>0)){
			showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 4);//new price entered
			return 1;
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates > 0) {
			weightPrice = (CustomerWeightPrice)Main.getBean(PricesPDHelper.class).findCustomerWeightPriceDiscount(weighingCategoryPerCustomer, startDate, true, true);;//find the price that we want to update
			if (weightPrice == null) {
				showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 1);//invalid date
				return 1;
			}
			dbStartDate = weightPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 2);//duplicate price
			return 1;
		}
		try {
			oldPrice = weightPrice.getPrice();
			if (undoPriceUpdateDate == null){
				newPrice = computeNewPrice(logProcessing, customer.getCurrency().getID(), oldPrice);
			} else {
				weightPrice = (CustomerWeightPrice)Main.getBean(PricesPDHelper.class).findCustomerWeightPriceDiscount(weighingCategoryPerCustomer, undoPriceUpdateDateMinusOne, true, true);;//find the price that we want to update
				if (weightPrice == null) {
					showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 1);//invalid date
					return 1;
				}

				getCurrencyForNewPrice(logProcessing, customer.getCurrency().getID());

				newPrice = weightPrice.getPrice();
			}
			weightPrice.setStartDate(startDate);
			weightPrice.setPrice(newPrice);
			pdCustomerWeightPrice.createInfo(weightPrice);
			GeneralPriceList gpl = new GeneralPriceList();
			gpl.setChain(customer.getChain());
			createPriceUpdateHistory(logProcessing, gpl, customer, null, null, null, null, weighingCategoryPerCustomer.getWeighingCategory(), null, oldPrice, newPrice);
		} catch (Exception ex2) {// show message for this item and log file, continue with the execution for other products
			msg = res.getString("Error_updating_price3")
					+ " " + weighingCategoryPerCustomer.getWeighingCategory().getCode() + " .";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);

			msgAdd = res.getString("See_log_file") + " " + logFileName
					+ ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(),
					msg + msgAdd, false, true);
			return 1;
		}

		showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 0);//successful update
		return 2;
	}

	
	/**
	 * Wearer employment prices are looked up with the employment and no inventory. The new row is
	 * inserted with create after the employment link is set, and no history is written.
	 */
	private int updatePricesWearerEmployment(ScheduledProcessLogFile logProcessing, WearerEmployment we) throws Exception {
		WearerEmpPrice wep = null;
		wep = (WearerEmpPrice)Main.getBean(PricesPDHelper.class).findWearerPrice(we, null, startDate, false);
		if (wep == null || wep.getPrice() == 0) {
			showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()), we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), 0, 0, currencyDecimals, 3);//no current price
			return 1;
		}
		double newPrice = 0;
		double oldPrice = wep.getPrice();
		Date dbStartDate = wep.getStartDate();
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null?undoPriceUpdateDate:startDate);
		if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate == null) || compareResultDates>0)){
			showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()), we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 4);//new price entered
			return 1;
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates > 0) {
			wep = (WearerEmpPrice)Main.getBean(PricesPDHelper.class).findWearerPrice(we, null, startDate, true);//find the price that we want to update
			if (wep == null) {
				showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()), we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 1);//invalid date
				return 1;
			}
			dbStartDate = wep.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()), we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 2);//duplicate price
			return 1;
		}
		try {
			oldPrice = wep.getPrice();
			if (undoPriceUpdateDate == null){
				newPrice = computeNewPrice(logProcessing, we.getWearer().getCustomer().getCurrency().getID(), oldPrice);
			} else {
				wep = (WearerEmpPrice)Main.getBean(PricesPDHelper.class).findWearerPrice(we, null, undoPriceUpdateDateMinusOne, true);//find the price that we want to update
				if (wep == null) {
					showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()), we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 1);//invalid date
					return 1;
				}

				getCurrencyForNewPrice(logProcessing, we.getWearer().getCustomer().getCurrency().getID());

				newPrice = wep.getPrice();
			}
			wep.setStartDate(startDate);
			wep.setPrice(newPrice);
			wep.setWearerEmployment(we);
			pdWearerEmpPrice.create(wep);
		} catch (Exception ex2) {// show message for this item and log file, continue with the execution for other products
			msg = res.getString("Error_updating") + " "
					+ we.getWearer().getWearerNumber() + " .";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);

			msgAdd = res.getString("See_log_file") + " " + logFileName
					+ ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(),
					msg + msgAdd, false, true);
			return 1;
		}

		showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()), we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 0);//successful update
		return 2;
	}

	
	/**
	 * Wearer inventory prices are looked up with the inventory and no employment. They otherwise
	 * follow the employment flow, and the log line names product, size and finishing method.
	 */
	private int updatePricesWearerInventory(ScheduledProcessLogFile logProcessing, WearerInventory wi) throws Exception {
		WearerInvPrice wip = null;
		wip = (WearerInvPrice)Main.getBean(PricesPDHelper.class).findWearerPrice(null, wi, startDate, false);
		if (wip == null || wip.getPrice() == 0) {
			showWearerInventory(proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
					wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(),
					wi.getFinishingMethod().getCode(), 0, 0, currencyDecimals, 3);//no current price
			return 1;
		}
		double newPrice = 0;
		double oldPrice = wip.getPrice();
		Date dbStartDate = wip.getStartDate();
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null?undoPriceUpdateDate:startDate);
		if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate == null) || compareResultDates>0)){
			showWearerInventory(proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
					wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(), wi.getFinishingMethod().getCode(),
					oldPrice, newPrice, currencyDecimals, 4);//new price entered
			return 1;
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates > 0) {
			wip = (WearerInvPrice)Main.getBean(PricesPDHelper.class).findWearerPrice(null, wi, startDate, true);//find the price that we want to update
			if (wip == null) {
				showWearerInventory(proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
						wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(), wi.getFinishingMethod().getCode(),
						oldPrice, newPrice, currencyDecimals, 1);//invalid date
				return 1;
			}
			dbStartDate = wip.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showWearerInventory(proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
					wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(), wi.getFinishingMethod().getCode(),
					oldPrice, newPrice, currencyDecimals, 2);//duplicate price
			return 1;
		}
		try {
			oldPrice = wip.getPrice();
			if (undoPriceUpdateDate == null){
				newPrice = computeNewPrice(logProcessing, wi.getWearerEmployment().getWearer().getCustomer().getCurrency().getID(), oldPrice);
			} else {
				wip = (WearerInvPrice)Main.getBean(PricesPDHelper.class).findWearerPrice(null, wi, undoPriceUpdateDateMinusOne, true);//find the price that we want to update
				if (wip == null) {
					showWearerInventory(proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
							wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(), wi.getFinishingMethod().getCode(),
							oldPrice, newPrice, currencyDecimals, 1);//invalid date
					return 1;
				}

				getCurrencyForNewPrice(logProcessing, wi.getWearerEmployment().getWearer().getCustomer().getCurrency().getID());

				newPrice = wip.getPrice();
			}
			wip.setStartDate(startDate);
			wip.setPrice(newPrice);
			wip.setWearerInventory(wi);
			pdWearerInvPrice.create(wip);
		} catch (Exception ex2) {// show message for this item and log file, continue with the execution for other products
			msg = res.getString("Error_updating1")
					+ " " + wi.getWearerEmployment().getWearer().getWearerNumber() + " "
					+ wi.getProduct().getCode() + " "  + wi.getSizeDefinition().getCode() + " "
					+ wi.getFinishingMethod().getCode() + " .";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);

			msgAdd = res.getString("See_log_file") + " " + logFileName
					+ ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(),
					msg + msgAdd, false, true);
			return 1;
		}

		showWearerInventory(proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
				wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(), wi.getFinishingMethod().getCode(),
				oldPrice, newPrice, currencyDecimals, 0);//successful update
		return 2;
	}

	// Returns 2 when the price was updated, 1 when it was skipped or failed.
	private int updatePricesCustomerSpecialCharge(ScheduledProcessLogFile logProcessing, SpecialCharge specialCharge, Customer customer) throws Exception{
		CustomerSpecialChargePrice specialChargePrice = null;
		specialChargePrice = Main.getBean(PricesPDHelper.class).findCustomerSpecialChargePrice(specialCharge, customer, startDate, false);
		if (specialChargePrice == null || specialChargePrice.getPrice() == 0) {
			showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}
		double newPrice = 0;
		double oldPrice = specialChargePrice.getPrice();
		Date dbStartDate = specialChargePrice.getStartDate();
		String msgAdd;
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate!=null? undoPriceUpdateDate : startDate));
		// The skip test is the same as elsewhere, with skipProduct checked last.
		if ((compareResultDates >= 0 && undoPriceUpdateDate == null || compareResultDates > 0) && skipProduct){
			showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(), oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates > 0) {
			specialChargePrice = Main.getBean(PricesPDHelper.class).findCustomerSpecialChargePrice(specialCharge, customer, startDate, true);
			if (specialChargePrice == null) {
				showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(), oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = specialChargePrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}

		try {
			oldPrice = specialChargePrice.getPrice();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(logProcessing, customer.getCurrency().getID(), oldPrice);
			} else {
				specialChargePrice = Main.getBean(PricesPDHelper.class).findCustomerSpecialChargePrice(specialCharge, customer, undoPriceUpdateDateMinusOne, true);
				if (specialChargePrice == null) {
					showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(), oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				}
				getCurrencyForNewPrice(logProcessing, customer.getCurrency().getID());
				newPrice = specialChargePrice.getPrice();
			}
			specialChargePrice.setStartDate(startDate);
			specialChargePrice.setPrice(newPrice);
			pdCustomerSpecialChargePrice.createInfo(specialChargePrice);
			
			GeneralPriceList gpl = new GeneralPriceList();
			gpl.setChain(customer.getChain());
			createPriceUpdateHistory(logProcessing, gpl, customer, null, null, null, specialCharge, null, null,
					oldPrice, newPrice);
		} catch (Exception ex2) {
			msg = res.getString("Error_updating_price3")+" " + specialCharge.getCode() + " .";
			msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
			return 1;
		}
		showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(), oldPrice, newPrice, currencyDecimals, 0);
		return 2;
	}

	// Returns 2 when the price was updated, 1 when it was skipped or failed.
	private int updateWearerFunctionSpecialPrice(ScheduledProcessLogFile logProcessing, WearerFunction wearerFunction, Customer customer) throws Exception
	{
		DefaultWearerPrice defaultWearerPrice = null;
		defaultWearerPrice = (DefaultWearerPrice) pdDefaultWearerPrice.getActualPrice(wearerFunction.getID(), startDate);
		if (defaultWearerPrice == null || defaultWearerPrice.getPrice() == 0) {
			showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}
		double newPrice = 0;
		double oldPrice = defaultWearerPrice.getPrice();
		Date dbStartDate = defaultWearerPrice.getStartDate();
		String msgAdd;
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate!=null? undoPriceUpdateDate : startDate));
		if ((compareResultDates >= 0 && undoPriceUpdateDate == null || compareResultDates > 0) && skipProduct){
			showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(), oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates > 0) {
			// Unlike the other reloads, this one asks for the function's actual price without a
			// date. The row found is then compared with startDate.
			defaultWearerPrice = (DefaultWearerPrice) pdDefaultWearerPrice.getActualPrice(wearerFunction.getID());
			if (defaultWearerPrice == null) {
				showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(), oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = defaultWearerPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}

		try {
			oldPrice = defaultWearerPrice.getPrice();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(logProcessing, customer.getCurrency().getID(), oldPrice);
			} else {
				defaultWearerPrice = (DefaultWearerPrice) pdDefaultWearerPrice.getActualPrice(wearerFunction.getID(), undoPriceUpdateDateMinusOne);
				if (defaultWearerPrice == null) {
					showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(), oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				}
				getCurrencyForNewPrice(logProcessing, customer.getCurrency().getID());
				newPrice = defaultWearerPrice.getPrice();
			}
			defaultWearerPrice.setStartDate(startDate);
			defaultWearerPrice.setPrice(newPrice);
			pdDefaultWearerPrice.createInfo(defaultWearerPrice);
		} catch (Exception ex2) {
			msg = res.getString("Error_updating_price5")+" " + wearerFunction.getCode() + " .";
			msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
			return 1;
		}
		showWearerFunction(proxyPL, logProcessing, wearerFunction.getID(), wearerFunction.getCode(), oldPrice, newPrice, currencyDecimals, 0);
		return 2;
	}

	/**
	 * Formats a price with a fixed number of decimals through MessageFormat and passes it to
	 * ABSStringUtils.rightPad. The target length is the integer part's digits plus one plus
	 * noDecimals. For example, 12.5 with 2 decimals formats as "12.50", already 5 characters long.
	 */
	private static String formatPrice(double price, int noDecimals) {
		Object[] arg1 = new Object[1];
		arg1[0] = price;
		return ABSStringUtils.rightPad(MessageFormat.format("{0,number,#####0." + decimals(noDecimals) + "}", arg1), Long.valueOf("" + (long) price).toString().length()+1+noDecimals, '0');
	}

	private static String getFormattedPricesPerMinutes(double oldPrice, double newPrice, int noDecimals) {
		return getFormattedPricesResult(oldPrice, newPrice, noDecimals);
	}

	/**
	 * Puts the old price after one space and pads so the new price starts at character 11 whenever
	 * the old text is short enough. For example, " 12.50" is 6 characters, gets 5 spaces, and the
	 * new price follows.
	 */
	private static String getFormattedPricesResult(double oldPrice, double newPrice, int noDecimals) {
		String s = "";
		int len = 0;
		s += " " + formatPrice(oldPrice, noDecimals);
		len = s.length();
		s += dupSP(11 - len) + formatPrice(newPrice, noDecimals);
		return s;
	}

	private static String getFormattedPrices(double oldPrice, double newPrice, int noDecimals) {
		return getFormattedPricesResult(oldPrice, newPrice, noDecimals);
	}

		

	/**
	 * Chain-level entry point. It copies its arguments into fields, prints a header, widens every
	 * item filter and runs each selected price type through the general and customer walks. In
	 * committed runs it then writes the new index code and lock date to the collected price lists
	 * and customer entries, commits, and prints totals.
	 */
	public void updatePricePerChain(ProxyCallbackProgressListener proxyPL, int settingLogDestination, long absLogProcessJobID,
	long businessUnitID, boolean updateChainPriceList, boolean allChains, String fromChainCode, String toChainCode,
	long currencyID, boolean allCustomers, long minCustomerNumber, long maxCustomerNumber, ArrayList<GeneralPriceList> priceUpdateListTypes,
	ArrayList<GeneralPriceList> availablePriceTypes, boolean allPriceIndexCodes, String priceIndexCode, boolean applyPercentage, double percentage,
	Date startDate, String newPriceIndexCode, Date newLockDate, Date undoPriceUpdateDate, boolean skipProduct, boolean includeInactive, boolean canCommit)
		throws Exception {

		this.proxyPL = proxyPL;
		this.businessUnitID = businessUnitID;
		this.updateChainPriceList = updateChainPriceList;
		this.allChains = allChains;
		this.fromChainCode = fromChainCode;
		this.toChainCode = toChainCode;
		// An explicit currency is in force whenever a positive ID is given; there is no separate
		// flag in this path.
		applyCurrency = currencyID > 0;
		this.currencyID = currencyID;
		this.allPriceIndexCodes = allPriceIndexCodes;
		this.priceIndexCode = priceIndexCode;
		this.allCustomers = allCustomers;
		this.minCustomerNumber = minCustomerNumber;
		this.maxCustomerNumber = maxCustomerNumber;
		this.applyPercentage = applyPercentage;
		this.percentage = percentage;
		this.startDate = startDate;
		this.undoPriceUpdateDate = undoPriceUpdateDate;
		// The day before the undo date is computed once here, because every restore lookup uses
		// it.
		this.undoPriceUpdateDateMinusOne = ABSDateUtils.getDatePlusDays(undoPriceUpdateDate, - 1);
		this.skipProduct = skipProduct;
		this.includeInactive = includeInactive;
		this.canCommit = canCommit;
		// This switch puts every shared method into chain behaviour: shorter logs, sub-unit
		// progress, index-code filtering and history in test runs.
		updateMoreCustomerPriceListType = true;
		this.newPriceIndexCode = newPriceIndexCode;
		this.newLockDate = newLockDate;

		String name = "";
		String logname = "";
		
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		SimpleDateFormat sdf3 = new SimpleDateFormat("MM/dd/yyyy");

		// The header lists the selected type codes separated by commas, or All when none are
		// given.
		if (priceUpdateListTypes != null && !priceUpdateListTypes.isEmpty()) {
			StringBuilder nameBuilder = new StringBuilder();
			for (GeneralPriceList gpl : priceUpdateListTypes) {
				if (nameBuilder.length() == 0) {
					nameBuilder.append(gpl.getCode());
				} else {
					nameBuilder.append(", ").append(gpl.getCode());
				} 
			} 
			name = nameBuilder.toString();
		} else {
			name = "All";
		} 
		
		String priceUpdateMode = canCommit ? res.getString("Definitive_Run") : res.getString("Test_Run"); 
		String priceUpdateModeName = canCommit ? "Definitive" : "TestRun"; 

		// logname is still empty here, so the file name has an empty type segment between the
		// prefix and the run mode.
		this.logProcessing = createLogFile("Priceupdate", logname, priceUpdateModeName, absLogProcessJobID,
			settingLogDestination);
		

		currency = null;
		currencyDecimals = 0;
		
		try {

			msg = res.getString("Price_update_done_at") + "    : " + sdf2.format(ABSCalendar.getInstance().getTime());
			showMessage(proxyPL, logProcessing, msg, false);

			msg = res.getString("Price_update_mode") + "    : " + priceUpdateMode;
			showMessage(proxyPL, logProcessing, msg, false);

			msg = res.getString("Price_update_for") + "    : " + name;
			showMessage(proxyPL, logProcessing, msg, false);

			msg = res.getString("Price_update") + "    : " + (this.updateChainPriceList
				? res.getString("Chain_Code") + " " + (this.allChains
					? res.getString("All")
					: fromChainCode + " " + res.getString("to") + " " + toChainCode
				)
				: res.getString("Customer_Related"));
			showMessage(proxyPL, logProcessing, msg, false);

			msg = res.getString("Only_for_priceindexcode") + "    : " + (this.allPriceIndexCodes
				? res.getString("All")
				: priceIndexCode);
			showMessage(proxyPL, logProcessing, msg, false);

			// The currency line shows the chosen currency's code only when one was given;
			// otherwise it says All.
			msg = res.getString("Price_update_currency") + "    : "
				+ (this.applyCurrency ? this.pdCurrency.getCurrencyCode(this.currencyID) : res.getString("All"));
			showMessage(proxyPL, logProcessing, msg, false);

			addNewLineToLog(logProcessing);

			if (this.applyPercentage) {
				msg = res.getString("Price_update_percentage") + "    : " + percentage + res.getString("KEY2");
				showMessage(proxyPL, logProcessing, msg, false);
			}

			if (startDate != null) {
				Date sd = new Date(startDate.getTime());
				msg = res.getString("Price_update_start") + "    : " + sdf3.format(sd);
				showMessage(proxyPL, logProcessing, msg, false);
			}

			msg = res.getString("New_Priceindexcode") + "    : " + (newPriceIndexCode == null ? "": newPriceIndexCode);
			showMessage(proxyPL, logProcessing, msg, false);

			msg = res.getString("New_prices_Lockdate") + "    : " + (newLockDate == null ? "": sdf3.format(new java.util.Date(newLockDate.getTime())));
			showMessage(proxyPL, logProcessing, msg, false);

			if (undoPriceUpdateDate != null) {
				msg = res.getString("Undo_price_update") + "    : " + sdf3.format(new java.util.Date(undoPriceUpdateDate.getTime()));
				showMessage(proxyPL, logProcessing, msg, false);
			}

			if (includeInactive) {
				msg = res.getString("Include_Inactive");
				showMessage(proxyPL, logProcessing, msg, false);
			}

			addNewLineToLog(logProcessing);
			totalRecords = 0;
			totalRecordsUpdated = 0;
			int totalGPLUpdated = 0;
			addNewLineToLog(logProcessing);

			// Chain runs never narrow by product, size, category, repair type, charge or function.
			// Changes are widened to -1..999 and frequencies to 1..53, so every item of each type
			// is considered.
			allProductGroups = allProducts = allSizes = allFinishingMethods = allWeighingCategories = allRepairTypes = allChanges = true;
			fromChanges = -1;
			toChanges = 999;
			allSpecialCharges = allPriceList = allMarketSegments = allWearerFunction = true;
			fromFrequency = 1;
			toFrequency = 53;
			int totalCSPLUpdated = 0;

			// A single chosen index code becomes both ends of the general-list range. An empty
			// code leaves the range unchanged.
			if (! allPriceIndexCodes) {
				if (!"".equals(priceIndexCode)) {
					fromPriceIndexCode = priceIndexCode;
					toPriceIndexCode = priceIndexCode;
				}
			}
			// With no explicit selection, every available price type is processed.
			if (priceUpdateListTypes == null && availablePriceTypes != null) {
				priceUpdateListTypes =  availablePriceTypes;
			}
			if (priceUpdateListTypes != null) {
				// The two repair selections are reduced to flags before the loop. If only 91 is
				// chosen, only fixed prices change; if only 92, only per-minute prices change.
				updateFixedRepairPrice = priceUpdateListTypes.stream().filter(gpl -> gpl.getPriceType() == 91).count() > 0;
				updatePerMinutePrice = priceUpdateListTypes.stream().filter(gpl -> gpl.getPriceType() == 92).count() > 0;
				proxyPL.setNoOfUnitsBar(priceUpdateListTypes.size());
				for (GeneralPriceList gpl : priceUpdateListTypes) {
					this.priceUpdateListType = gpl.getPriceType();
					// When both 91 and 92 are chosen, the 92 entry is skipped. The 91 entry then
					// runs as type 9 with both flags set, so each repair price is handled once.
					if (updateFixedRepairPrice && updatePerMinutePrice && this.priceUpdateListType == 92)
					// Types 91 and 92 are both selected: handle them together in one run
						continue;
					proxyPL.incrementBar();
					// Types 91 and 92 are updated as price update list type 9
					if (this.priceUpdateListType == 91 ||
						this.priceUpdateListType == 92)
						this.priceUpdateListType = 9;
					// The price type and column title must be refreshed per type before the walks,
					// because both walks read them from fields.
					priceType = determinePriceTypeForPriceUpdatePerChain();
					addNewLineToLog(logProcessing);
					this.msgPriceTypeCode = gpl.getCode();
					getMessageTitle();
					if (this.updateChainPriceList)
						updatePricesGPL(true);
					// Customer prices are walked for every type except 15, and for type 19 only
					// when the customer insurance module is active.
					if ((this.priceUpdateListType != 19 || hasCustomerInsurancePriceProduct) && this.priceUpdateListType != 15)
						updatePricesPLPC(true);
				}
			}

			// This second phase runs only when rows were collected, which happens only in
			// committed runs, and when a new index code or lock date was given.
			if ((!gplList.isEmpty() || !customerList.isEmpty()) &&
				(newPriceIndexCode != null || newLockDate != null)) {
				int noOfPriceLists = gplList.size();
				for (int i = 0; i < noOfPriceLists; i++) {
					GeneralPriceList gpl = (GeneralPriceList) gplList.get(i);
					// Update general_price_list entries
					pdGeneralPriceList.updatePerChain(gpl.getID(), newPriceIndexCode, newLockDate);
					msg = res.getString("General_Price_List") + "    : " + gpl.getCode() + " " + gpl.getDescription() +
						" " + res.getString("oldPriceIndexCode") 
						+ "=" + (gpl.getPriceIndexCode() == null ? "" : gpl.getPriceIndexCode()) + ", " 
						+ res.getString("oldPriceLockedDate") 
						+ "=" + (gpl.getPriceUpdateLockDate() == null ? "" : ("" + String.valueOf(gpl.getPriceUpdateLockDate()))) + ", "
						+ res.getString("New_Priceindexcode") 
						+ "=" + 
						(newPriceIndexCode == null ? "" : newPriceIndexCode) + ", "
						+ res.getString("New_prices_Lockdate") 
						+ "=" + (newLockDate == null ? "" : sdf3.format(new Date(newLockDate.getTime())));
					// A history row with both prices at -999 marks an index-code or lock-date
					// change instead of a price change.
					createPriceUpdateHistory(logProcessing, gpl, null, null, null, null, null, null, null, -999, -999);
					totalGPLUpdated ++;
					showMessage(proxyPL, logProcessing, msg, false);
				}
				// Update price_list_per_customer entries   
				HashSet priceListPerCustomerToUpdateHS = new HashSet();
				Customer customer;
				int noOfCustomerLists = customerList.size();
				for (int i = 0; i < noOfCustomerLists; i++) {
					customer = (Customer) customerList.get(i);
					// Customers qualify when no percentage is applied, when they have no lost
					// date, or when startDate is after their lost date.
					if (!applyPercentage || (applyPercentage && (customer.getLostDate() == null || 
						ABSDateUtils.compareSQLDates(startDate, customer.getLostDate()) > 0))) {
						// Each entry becomes one star-separated string, so the HashSet removes
						// duplicate customers. A null loading program or lost date is written as a
						// single space, because StringTokenizer drops empty tokens and would
						// otherwise shift the positions read below.
						priceListPerCustomerToUpdateHS.add("" + customer.getNumber() + "*" + customer.getTransferId() + "*" +
							customer.getAssociationType() + "*" + 
							(customer.getLoadingProgram() == null ? " ": customer.getLoadingProgram()) + "*" + 
							(customer.getLostDate() == null ? " ": ABSDateUtils.fromDateToLong(customer.getLostDate())) + "*" +
							customer.getSicCodeId() + "*");
						// createPriceUpdateHistory for customer.loadingProgram - if available			   	
						GeneralPriceList gpl = new GeneralPriceList();
						gpl.setChain(customer.getChain());
						gpl.setPriceIndexCode(customer.getLoadingProgram());
						createPriceUpdateHistory(logProcessing, gpl, customer, null, null, null, null, null, null, -999, -999);
					}
				}
				customerList.clear();
				customerList.addAll(priceListPerCustomerToUpdateHS);
				int noOfPriceListPerCustomerToUpdate = customerList.size();
				long priceListPerCutomerID = -1;
				for (int i = 0; i < noOfPriceListPerCustomerToUpdate; i++) {
					String oldPriceIndexCode = null;
					Date oldPriceLockedDate = null;
					// Fields are read back by position: number for the message, transfer ID as the
					// price-list-per-customer ID to update, association type as the price type
					// code, loading program as the old index code, lost date as the old lock date,
					// and SIC code ID for the count.
					StringTokenizer st = new StringTokenizer((String) customerList.get(i), "*");
					int j = 0;
					msg = res.getString("PriceListPerCustomer") + "    : ";
					while (st.hasMoreTokens()) {
						switch (j++) {
							case 0:
								String sCustNumber = st.nextToken();
								msg = msg + sCustNumber + " ";
								break;
							case 1:
								priceListPerCutomerID = Long.parseLong(st.nextToken());
								break;
							case 2:
								msg = msg + res.getString("PriceType") + " " +
									getPriceListTypeCode(Integer.parseInt(st.nextToken()), session.getLocale()) + " " +
									res.getString("oldPriceIndexCode") + "=";
								break;
							case 3:
								oldPriceIndexCode = st.nextToken();
								msg = msg + oldPriceIndexCode + ", ";
								break;
							case 4:
								String sOldPriceLockedDate = st.nextToken();
								// A space means no old lock date. Otherwise the token is parsed as
								// a long with the current time as fallback and turned back into a
								// date for display.
								oldPriceLockedDate = (!" ".equals(sOldPriceLockedDate) ? ABSDateUtils.fromLongToDate(ABSNumberUtils.toLong(sOldPriceLockedDate, System.currentTimeMillis())) : null);
								sOldPriceLockedDate = oldPriceLockedDate != null ? sdf3.format(new java.util.Date(oldPriceLockedDate.getTime())) : "";
								msg = msg + res.getString("oldPriceLockedDate") +
									"=" + sOldPriceLockedDate;
								break;
							case 5:
								// totalCSPLUpdated counts entries whose sixth field is zero or
								// negative.
								if (Long.parseLong(st.nextToken()) <= 0)
									totalCSPLUpdated ++;
								break;
						}
					}
					msg = msg + ", " + res.getString("New_Priceindexcode") + "=" + 
						(newPriceIndexCode == null ? "": newPriceIndexCode);
					msg = msg + ", " + res.getString("New_prices_Lockdate") + "=" + 
						(newLockDate == null ? "": sdf3.format(new java.util.Date(newLockDate.getTime())));
					showMessage(proxyPL, logProcessing, msg, false);				
					pdPriceListPerCustomer.updatePriceListPerCustomer(priceListPerCutomerID, newPriceIndexCode, newLockDate);
					totalPLCUpdated ++;
				}
				// The index-code and lock-date writes are committed together after every entry has
				// been processed.
				Transaction.commit();
			}

			addNewLineToLog(logProcessing);
			totalRecordsUpdated = totalRecordsCSPLUpdated + totalRecordsGPLUpdated;

			// The summary splits updated prices into general and customer-specific ones, then
			// reports the counts of rewritten price lists and entries. Test runs show 0 of N for
			// each.
			String msg2 = (canCommit ? "" : res.getString("_Test_Run_"));
			msg = res.getString("Total_products1") + " " + (canCommit ? totalRecordsUpdated : 0) + " " + res.getString("from2") + " "
				+ totalRecordsUpdated + " " + msg2 + " : " 
				+ totalRecordsGPLUpdated + " " + res.getString("generalpricelistprices") + " + " 
				+ totalRecordsCSPLUpdated + " " + res.getString("customerspecificprices");

			showMessage(proxyPL, logProcessing, msg, false);
			msg = res.getString("TotalGPLUpdated") + " " + (canCommit ? totalGPLUpdated : 0) + " " + res.getString("from2") + " "
				+ totalGPLUpdated + " " + msg2 + " .";
			showMessage(proxyPL, logProcessing, msg, false);
			msg = res.getString("TotalCSPLUpdated") + " " + (canCommit ? totalCSPLUpdated : 0) + " " + res.getString("from2") + " "
				+ totalCSPLUpdated + " " + msg2 + " .";
			showMessage(proxyPL, logProcessing, msg, false);
			msg = res.getString("TotalPLCUpdated") + " " + (canCommit ? totalPLCUpdated : 0) + " " + res.getString("from2") + " "
				+ totalPLCUpdated + " " + msg2 + " .";
			showMessage(proxyPL, logProcessing, msg, false);
			currency = null;
			
		} catch (ProcessCancelledException pce) {
			logger.debug(pce);
			if (proxyPL != null)
				proxyPL.setCancelledMessage(pce.getMessage());
			return;
		} catch (Exception ex) {
			 ExceptionHandlerServer.handle(ex);
			return;
		} finally {
			closeLog(logProcessing);
			logProcessing = null;
		} 
	}

 

	/**
	 * Determines the price type used by the update run for the current
	 * priceUpdateListType.
	 * @return the price type of the update mechanism (defined per priceUpdateListType)
	 */
	private int determinePriceTypeForPriceUpdatePerChain() {
		// Mirrors the price-type mapping used by updatePrices, including 91 and 92 as repair.
		// Types not listed, such as 28, return 0.
		switch (priceUpdateListType) {
			case 1:
			case 13:
			case 15:
			case 24:
				return 1;
			case 2:
			case 3:
			case 4:
			case 11:
			case 12:
			case 14:
			case 16:
			case 17:
			case 21:
			case 22:
			case 23:
			case 29:
				return 2;
			case 5:
			case 6:
				return 5;
			case 7:
				return 4;
			case 8:
				return 3;
			case 9:
			case 91:
			case 92:
				return 6;
			case 10:
				return 7;
			case 18:
			case 19:
			case 27:
				return 9;
			case 20:
				return 10;
			case 25:
				return 11;
			case 30:
				return 16;
			default: return 0;
		} 
	}

  /**
   * Builds the column title for the current type into msgProductTitle. Chain runs print it before
   * each group. For a type that none of the branches match, the title keeps whatever msg held
   * last.
   */
  protected void getMessageTitle() { // gets the message title for each pricelisttype

    if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 7
        || priceUpdateListType == 8 || priceUpdateListType == 13 || priceUpdateListType == 14
        || priceUpdateListType == 17 || priceUpdateListType == 15 || priceUpdateListType == 16
        || priceUpdateListType == 18 || priceUpdateListType == 27 || priceUpdateListType == 19
        || priceUpdateListType == 22 || priceUpdateListType == 23 || priceUpdateListType == 24) {

      msg = res.getString("Product_Code") + "    ";
      msg += res.getString("Product_Description") + "        " + res.getString("Size_Code") + "    ";

      // Sales and replacement rows have no finishing-method column, so the title leaves a gap of
      // the same width.
      if (priceUpdateListType == 7 || priceUpdateListType == 8) { // Finishing method not populated for these price list types
        msg = msg + "            ";
      } else {
        msg += res.getString("Finishing_Method_Code") + "        ";
      }

      msg += res.getString("Old_Price") + "    " + res.getString("New_Price");

    } else if (priceUpdateListType == 3) {
      msg =
          res.getString("Product_Code") + "    " + res.getString("Product_Description") + "        " + res.getString("Size_Code") + "    " + res.getString("Finishing_Method_Code") + "    "
              + res.getString("Changes_Per_Week") + "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");

    } else if (priceUpdateListType == 4) {
      msg =
          res.getString("Product_Code") + "    " + res.getString("Product_Description") + "        " + res.getString("Size_Code") + "    " + res.getString("Finishing_Method_Code") + "    "
              + res.getString("Frequency") + "    " + res.getString("Old_Price") + "    " + res.getString("New_Price");

    } else if (priceUpdateListType == 10) {
      msg = res.getString("Emblem_Code") + "                    ";
      msg += res.getString("Size_Code") + "                " + res.getString("Old_Price") + "    " + res.getString("New_Price");

    } else if (priceUpdateListType == 5 || priceUpdateListType == 6) {
      msg = res.getString("Weighing_Category") + "            " + res.getString("Old_Price") + "    " + res.getString("New_Price");

    } else if (priceUpdateListType == 9) {
      msg = res.getString("Repair_Type_Code") + "        " + res.getString("Old_Price") + "    " + res.getString("New_Price") + "        " + res.getString("Old_Price_Per_Minute")
          + " " + res.getString("New_Price_Per_Minute");

    } else if (priceUpdateListType == 11) {
      msg = ABSStringUtils.rightPad(res.getString("Wearer"), 9, ' ') + ABSStringUtils.rightPad(res.getString("Wearer_Name"), 35, ' ')
          + ABSStringUtils.rightPad(res.getString("Employment"), 11, ' ') + res.getString("Old_Price") + "        " + res.getString("New_Price");

    } else if (priceUpdateListType == 12) {
      msg = ABSStringUtils.rightPad(res.getString("Wearer"), 9, ' ') + ABSStringUtils.rightPad(res.getString("Wearer_Name"), 35, ' ') + ABSStringUtils.rightPad(res.getString("Product"), 13, ' ')
          + ABSStringUtils.rightPad("", 31, ' ') + ABSStringUtils.rightPad(res.getString("Size1"), 13, ' ') + ABSStringUtils.rightPad(res.getString("Finishing_Method"), 17, ' ') + res
              .getString("Old_Price") + "        " + res.getString("New_Price");

    } else if (priceUpdateListType == 20) {
      msg = res.getString("SpecialCharges") + "            " + res.getString("Old_Price") + "    " + res.getString("New_Price");

    } else if (priceUpdateListType == 25) {
      msg = res.getString("WearerFunctionSpecial") + "            " + res.getString("Old_Price") + "    " + res.getString("New_Price");

    } else if (priceUpdateListType == 30) {
      msg = res.getString("ServiceEvent") + "            " + res.getString("Old_Price") + "    " + res.getString("New_Price");
    }

    msgProductTitle = msg;
  }

  /**
   * Static so it can run without an instance. It loads its own bundle for the given locale. A
   * number without a case comes back as its digits, for example 16 gives "16".
   */
  public static String getPriceListTypeCode(int priceType, Locale locale) {

    ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res", locale);

    switch (priceType) {
      case 1:
        return res.getString("Wash");
      case 2:
        return res.getString("Rent");
      case 3:
        return res.getString("Replacement");
      case 4:
        return res.getString("Sales");
      case 5:
        return res.getString("Weight");
      case 6:
        return res.getString("Repair");
      case 7:
        return res.getString("Emblem");
      case 9:
        return res.getString("Insurance");
      case 10:
        return res.getString("SpecialCharge");
      case 12:
        return res.getString("SpecialSizeCharge");
    }

    return priceType + "";
  }

  /**
   * Updates a customer insurance price by customer, product and size through pdPLPCInsurancePrice.
   * It follows the shared skip, duplicate and compute-or-restore steps. The row is inserted with a
   * fresh creation timestamp and no history record is written.
   */
  private int updatePricesPLPCInsurance(ScheduledProcessLogFile sp, ProductListPerCustomer plpc) throws Exception {

    // The first flag is false for the latest row and true in the reloads for the row in force at
    // the given date.
    PLPCInsurancePrice plpcInsurancePrice = pdPLPCInsurancePrice.findPLPCInsurancePrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), startDate, false, false);

    if (plpcInsurancePrice == null || plpcInsurancePrice.getPrice() == 0) {
      showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3);
      return 1;
    }

    double newPrice = 0;
    Date dbStartDate = plpcInsurancePrice.getStartDate();
    int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));

    if (skipProduct && (((compareResultDates >= 0) && undoPriceUpdateDate == null) || (compareResultDates > 0))) {
      showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), plpcInsurancePrice.getPrice(), newPrice, currencyDecimals, 4);
      return 1;
    }

    compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);

    double oldPrice = plpcInsurancePrice.getPrice();
    if (compareResultDates > 0) {
      plpcInsurancePrice = pdPLPCInsurancePrice.findPLPCInsurancePrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), startDate, true, false);
      if (plpcInsurancePrice == null) {
        showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
        return 1;
      }
      dbStartDate = plpcInsurancePrice.getStartDate();
      compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
    }

    // price for this startDate already exists
    if (compareResultDates == 0) {
      showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2);
      return 1;
    }

    oldPrice = plpcInsurancePrice.getPrice();

    if (undoPriceUpdateDate == null) {
      newPrice = computeNewPrice(sp, plpc.getCustomer().getCurrency().getID(), oldPrice);
    } else { // undo updates
      plpcInsurancePrice = pdPLPCInsurancePrice.findPLPCInsurancePrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), undoPriceUpdateDateMinusOne, true, false);
      if (plpcInsurancePrice == null) {
        showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
        return 1;
      }
      getCurrencyForNewPrice(sp, plpc.getCustomer().getCurrency().getID());
      newPrice = plpcInsurancePrice.getPrice();
    }

    try {

      plpcInsurancePrice.setStartDate(startDate);
      plpcInsurancePrice.setPrice(newPrice);
      // The creation timestamp is set to now, so the inserted row does not carry over the loaded
      // row's timestamp.
      plpcInsurancePrice.setCreationTimestamp(Timestamp.valueOf(LocalDateTime.now()));
      pdPLPCInsurancePrice.create(plpcInsurancePrice);

    } catch (ServerArchipelException ex2) {
      msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
      String msgAdd = res.getString("See_server_error_log_");
      showMessage(proxyPL, sp, msg + msgAdd, true);
      msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
      ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);

      return 1;
    }

    showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0);

    return 2;
  }

  /**
   * Updates one budget protection component of a customer product. The lookup and every reload are
   * restricted to that component. Before insert, customer, product, size and component are set
   * explicitly so the new row belongs to the selected item.
   */
  private int updatePricesPLPCBudgetProtection(ScheduledProcessLogFile sp, ProductListPerCustomer plpc, int priceComponent) throws Exception {

    CustomerBgProtectionPrice customerBgProtectionPrice = pdCustomerBgProtectionPrice.findCustomerBgProtectionPrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition()
        .getID(), startDate, false, false, priceComponent);

    // A found row without a product is dropped silently with 1, before the zero-price check.
    if (customerBgProtectionPrice != null && (customerBgProtectionPrice.getProduct() == null || customerBgProtectionPrice.getProduct().getID() == 0)) {
      return 1;
    }

    if (customerBgProtectionPrice == null || customerBgProtectionPrice.getPrice() == 0) {
      showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3);
      return 1;
    }

    double newPrice = 0;
    Date dbStartDate = customerBgProtectionPrice.getStartDate();
    int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));

    if (skipProduct && (((compareResultDates >= 0) && undoPriceUpdateDate == null) || (compareResultDates > 0))) {
      showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), customerBgProtectionPrice.getPrice(), newPrice, currencyDecimals, 4);
      return 1;
    }

    compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);

    double oldPrice = customerBgProtectionPrice.getPrice();
    if (compareResultDates > 0) {
      customerBgProtectionPrice = pdCustomerBgProtectionPrice.findCustomerBgProtectionPrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), startDate,
          true, false, priceComponent);
      if (customerBgProtectionPrice == null) {
        showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
        return 1;
      }
      dbStartDate = customerBgProtectionPrice.getStartDate();
      compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
    }

    // price for this startDate already exists
    if (compareResultDates == 0) {
      showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2);
      return 1;
    }

    oldPrice = customerBgProtectionPrice.getPrice();

    if (undoPriceUpdateDate == null) {
      newPrice = computeNewPrice(sp, plpc.getCustomer().getCurrency().getID(), oldPrice);
    } else { // undo updates
      customerBgProtectionPrice = pdCustomerBgProtectionPrice.findCustomerBgProtectionPrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
          undoPriceUpdateDateMinusOne, true, false, priceComponent);

      if (customerBgProtectionPrice == null) {
        showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
        return 1;
      }
      getCurrencyForNewPrice(sp, plpc.getCustomer().getCurrency().getID());
      newPrice = customerBgProtectionPrice.getPrice();
    }

    try {

      customerBgProtectionPrice.setCustomer(plpc.getCustomer());
      customerBgProtectionPrice.setProduct(plpc.getProduct());
      customerBgProtectionPrice.setSizeDefinition(plpc.getSizeDefinition());
      customerBgProtectionPrice.setPriceComponent(priceComponent);
      customerBgProtectionPrice.setStartDate(startDate);
      customerBgProtectionPrice.setPrice(newPrice);
      customerBgProtectionPrice.setCreationTimestamp(Timestamp.valueOf(LocalDateTime.now()));

      pdCustomerBgProtectionPrice.create(customerBgProtectionPrice);

    } catch (ServerArchipelException ex2) {
      msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
      String msgAdd = res.getString("See_server_error_log_");
      showMessage(proxyPL, sp, msg + msgAdd, true);
      msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
      ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);

      return 1;
    }

    showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0);

    return 2;
  }

  /**
   * Returns the header text for a component number from 0 to 4; any other number gives an empty
   * string.
   */
  private String getBudgetProtectionComponentDescription(int budgetComponent) {
    switch (budgetComponent) {

      case 0: {
        return res.getString("MMP");
      }
      case 1: {
        return res.getString("GMP");
      }
      case 2: {
        return res.getString("GSP");
      }
      case 3: {
        return res.getString("GLP");
      }
      case 4: {
        return res.getString("GRP");
      }
    }
    return "";
  }

  /**
   * Create new record in the PriceUpdateHistory table (if required).
   */
  private void createPriceUpdateHistory(ScheduledProcessLogFile sp, GeneralPriceList gpl, Customer customer, Product product, SizeDefinition size, FinishingMethod finish,
      SpecialCharge specialCharge, WeighingCategory weightCategory, RepairType repairType, double oldPrice, double newPrice) throws Exception {

    // History is skipped for test runs outside chain mode, and whenever the LOGDESTINATION setting
    // is 1. The setting is read on every call.
    int settingLogDestination = systemSettingsAndModulesMgr.getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "LOGDESTINATION");
    if ((!canCommit && !updateMoreCustomerPriceListType) || settingLogDestination == 1) {
      return;
    }

    try {

      PriceUpdateHistory puh = new PriceUpdateHistory();

      // The record is linked to this run's job part, taken from the open log. That is why history
      // can only be written while the log exists.
      puh.setAbsLogProcessJobPart(new AbsLogProcessJobPart(sp.getAbsLogProcessJobPartID()));
      puh.setChain(gpl == null ? null : gpl.getChain());

      puh.setCustomer(customer);
      puh.setProduct(product);
      puh.setSizeDefinition(size);
      puh.setFinishingMethod(finish);
      puh.setSpecialCharge(specialCharge);
      puh.setWeighingCategory(weightCategory);
      puh.setRepairType(repairType);
      puh.setOldPrice(oldPrice);
      puh.setNewPrice(newPrice);
      puh.setPercentage(percentage);

      // The adjustment type starts at 3. A positive percentage makes it 1, and an undo makes it 2.
      // Then, if it is not 3 and both a new index code and a new lock date are set, it becomes 4.
      // For example, 3 percent with both new values gives 1 and then 4.
      int adjustmentType = 3;
      if (percentage > 0) {
        adjustmentType = 1;
      }
      if (undoPriceUpdateDate != null) {
        adjustmentType = 2;
      }
      if (newPriceIndexCode != null && newLockDate != null && adjustmentType != 3) {
        adjustmentType = 4;
      }

      puh.setAdjustmentType(adjustmentType);
      puh.setRunType(1);
      puh.setStartDatePriceUpdate(startDate);
      // The old index code and lock date come from the list passed in. For customer rows that list
      // is a fresh object holding only the chain and, in chain runs, the loading program.
      puh.setOldPriceIndexCode(gpl == null ? null : gpl.getPriceIndexCode());
      puh.setNewPriceIndexCode(newPriceIndexCode);
      puh.setOldLockDate(gpl == null ? null : gpl.getPriceUpdateLockDate());
      puh.setNewLockDate(newLockDate);
      puh.setUndoPriceUpdateForDate(undoPriceUpdateDate);

      pdPriceUpdateHistory.create(puh);

    } catch (ServerArchipelException ex2) {
      msg = res.getString("Error_creating_priceUpdateHistory");
      String msgAdd = res.getString("See_server_error_log_");
      showMessage(proxyPL, sp, msg + msgAdd, true);
      msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
      ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
    }
  }

	/**
	 * Updates one customer rent price for a changes-per-week and max-inventory combination. It
	 * returns 2 when a new price row was written and 1 when the product was skipped, had no price,
	 * or failed. Every outcome is reported through showProductRent with a reason code: 0 updated,
	 * 1 no earlier price or none to restore, 2 already priced on the start date, 3 no price,
	 * 4 skipped.
	 */
	private int updatePricesCustomerRentChangesPerWeekAndMaxInventory(ScheduledProcessLogFile logProcessing,
			CustomerRentPrice foundRentPrice) throws Exception {
		ProductListPerCustomer plpc = foundRentPrice.getProductListPerCustomer();
		CustomerRentPrice rentPrice = null;

		// The last argument, false, asks for the latest row for this changes-per-week and
		// max-inventory pair. The reloads below pass true.
		rentPrice = Main.getBean(PricePerChangesPerWeekAndMaxInventoryPDHelper.class)
				.findCustomerRentPricePerChangesPerWeekAndMaxInventory(plpc, startDate, foundRentPrice.getChangesPerWeek(),
						foundRentPrice.getMaxInventory(), false);

		if (rentPrice == null || rentPrice.getPrice() == 0.0) {
			showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc
					.getSizeDefinition().getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod()
					.getCode(), foundRentPrice.getChangesPerWeek(), 0.0, 0.0, currencyDecimals, 3);
			return 1;
		}

		double newPrice = 0.0;
		Date dbStartDate = rentPrice.getStartDate();

		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null ? undoPriceUpdateDate
				: startDate));

		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc
					.getSizeDefinition().getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod()
					.getCode(), foundRentPrice.getChangesPerWeek(), rentPrice.getPrice(), newPrice, currencyDecimals, 4);
			return 1;
		}

		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);

		if (compareResultDates > 0) {
			// The stored price starts after the start date, so it is fetched again with the last
			// flag true. This replaces the row whose date and price drive the rest of the method;
			// when no earlier price exists the product is reported with reason 1.
			rentPrice = Main.getBean(PricePerChangesPerWeekAndMaxInventoryPDHelper.class)
					.findCustomerRentPricePerChangesPerWeekAndMaxInventory(plpc, startDate, foundRentPrice.getChangesPerWeek(),
							foundRentPrice.getMaxInventory(), true);
			if (rentPrice == null) {
				showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc
						.getSizeDefinition().getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod()
						.getCode(), foundRentPrice.getChangesPerWeek(), 0.0, newPrice, currencyDecimals, 1);
				return 1;
			}
		}
		double oldPrice = rentPrice.getPrice();
		dbStartDate = rentPrice.getStartDate();
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates == 0) {
			showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc
					.getSizeDefinition().getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod()
					.getCode(), foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}

		// A normal run writes the computed price into the row. An undo run replaces the row with
		// the one in force the day before the undo date, so its price is the one restored.
		if (undoPriceUpdateDate == null) {
			newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
			rentPrice.setPrice(newPrice);
		} else {
			rentPrice = Main.getBean(PricePerChangesPerWeekAndMaxInventoryPDHelper.class)
					.findCustomerRentPricePerChangesPerWeekAndMaxInventory(plpc, undoPriceUpdateDateMinusOne,
							foundRentPrice.getChangesPerWeek(), foundRentPrice.getMaxInventory(), true);
		}

		if (rentPrice == null) {
			showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc
					.getSizeDefinition().getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod()
					.getCode(), foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 1);
			return 1;
		}

		// The found row's variant, inventory, invoice frequency and coefficient are copied onto
		// the row to be inserted. The restored row may come from a different record.
		rentPrice.setTypeOfRent(foundRentPrice.getTypeOfRent());
		rentPrice.setChangesPerWeek(foundRentPrice.getChangesPerWeek());
		rentPrice.setMaxInventory(foundRentPrice.getMaxInventory());
		rentPrice.setInvoiceFrequencyNumber(foundRentPrice.getInvoiceFrequencyNumber());
		rentPrice.setStartDate(startDate);
		rentPrice.setCoefficient(foundRentPrice.getCoefficient());
		// Loads the currency header for the log. newPrice is then read back from the row, which
		// covers both the computed and the restored case.
		getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
		newPrice = rentPrice.getPrice();
		try {
			pdCustomerRentPrice.createInfo(rentPrice);

			GeneralPriceList gpl = new GeneralPriceList();
			gpl.setChain(plpc.getCustomer().getChain());
			createPriceUpdateHistory(logProcessing, gpl, plpc.getCustomer(), plpc.getProduct(), plpc.getSizeDefinition(),
					plpc.getFinishingMethod(), null, null, null, oldPrice, newPrice);

		} catch (Exception ex2) {
			msg = res.getString("Error_updating_price") + " " + plpc.getProduct().getCode() + " .";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);

			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
			return 1;
		}

		showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc
				.getSizeDefinition().getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(),
				rentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 0);

		return 2;
	}

	/**
	 * Updates a customer residential rent price. The lookup key is built from customer, product,
	 * size and finishing method. The flow matches the changes-per-week rent update, and the log
	 * shows 0 changes.
	 */
	private int updatePricesCustomerResidentialRent(ScheduledProcessLogFile logProcessing,
			CustomerResidentialRentPrice foundRentPrice) throws Exception {
		CustomerResidentialRentPrice rentPrice = null;

		// The lookup takes a residential rent object, so one is filled with the found row's keys.
		// It is reused for every reload and for the history record.
		ResidentialRent residentialRent = new ResidentialRent();
		residentialRent.setCustomer(foundRentPrice.getCustomer());
		residentialRent.setProduct(foundRentPrice.getProduct());
		residentialRent.setSizedefinition(foundRentPrice.getSizeDefinition());
		residentialRent.setFinishingMethod(foundRentPrice.getFinishingMethod());

		rentPrice = (CustomerResidentialRentPrice) (Object) Main.getBean(PricesPDHelper.class).findCustomerResidentialRentPrice(
				residentialRent, startDate, false);

		if (rentPrice == null || rentPrice.getPrice() == 0.0) {
			showProductRent(proxyPL, logProcessing, foundRentPrice.getProduct(), foundRentPrice.getSizeDefinition().getID(),
					foundRentPrice.getSizeDefinition().getCode(), foundRentPrice.getFinishingMethod().getID(), foundRentPrice
							.getFinishingMethod().getCode(), 0, 0.0, 0.0, currencyDecimals, 3);
			return 1;
		}

		double newPrice = 0.0;
		Date dbStartDate = rentPrice.getStartDate();
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null ? undoPriceUpdateDate
				: startDate));

		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showProductRent(proxyPL, logProcessing, foundRentPrice.getProduct(), foundRentPrice.getSizeDefinition().getID(),
					foundRentPrice.getSizeDefinition().getCode(), foundRentPrice.getFinishingMethod().getID(), foundRentPrice
							.getFinishingMethod().getCode(), 0, rentPrice.getPrice(), newPrice, currencyDecimals, 4);
			return 1;
		}

		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);

		// If the stored price starts after startDate, the row effective at startDate is fetched
		// instead, and the start date and comparison are recomputed from it.
		if (compareResultDates > 0) {
			rentPrice = (CustomerResidentialRentPrice) (Object) Main.getBean(PricesPDHelper.class).findCustomerResidentialRentPrice(
					residentialRent, startDate, true);
			if (rentPrice == null) {
				showProductRent(proxyPL, logProcessing, foundRentPrice.getProduct(), foundRentPrice.getSizeDefinition().getID(),
						foundRentPrice.getSizeDefinition().getCode(), foundRentPrice.getFinishingMethod().getID(), foundRentPrice
								.getFinishingMethod().getCode(), 0, foundRentPrice.getPrice(), newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = rentPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		double oldPrice = rentPrice.getPrice();
		if (compareResultDates == 0) {
			showProductRent(proxyPL, logProcessing, foundRentPrice.getProduct(), foundRentPrice.getSizeDefinition().getID(),
					foundRentPrice.getSizeDefinition().getCode(), foundRentPrice.getFinishingMethod().getID(), foundRentPrice
							.getFinishingMethod().getCode(), 0, oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}

		if (undoPriceUpdateDate == null) {
			newPrice = computeNewPrice(logProcessing, residentialRent.getCustomer().getCurrency().getID(), oldPrice);
			rentPrice.setPrice(newPrice);
		} else {
			// As in the rent path, the undo restores the price valid the day before the undo date.
			rentPrice = (CustomerResidentialRentPrice) (Object) Main.getBean(PricesPDHelper.class).findCustomerResidentialRentPrice(
					residentialRent, undoPriceUpdateDateMinusOne, true);
		}

		if (rentPrice == null) {
			showProductRent(proxyPL, logProcessing, foundRentPrice.getProduct(), foundRentPrice.getSizeDefinition().getID(),
					foundRentPrice.getSizeDefinition().getCode(), foundRentPrice.getFinishingMethod().getID(), foundRentPrice
							.getFinishingMethod().getCode(), 0, oldPrice, newPrice, currencyDecimals, 1);
			return 1;
		}

		rentPrice.setStartDate(startDate);
		getCurrencyForNewPrice(logProcessing, residentialRent.getCustomer().getCurrency().getID());
		newPrice = rentPrice.getPrice();

		try {
			pdCustomerResidentialRentPrice.createInfo(rentPrice);

			GeneralPriceList gpl = new GeneralPriceList();
			gpl.setChain(rentPrice.getCustomer().getChain());
			createPriceUpdateHistory(logProcessing, gpl, residentialRent.getCustomer(), residentialRent.getProduct(),
					residentialRent.getSizedefinition(), residentialRent.getFinishingMethod(), null, null, null, oldPrice, newPrice);
		} catch (Exception ex2) {
			msg = res.getString("Error_updating_price") + " " + residentialRent.getProduct().getCode() + " .";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);

			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
			return 1;
		}

		showProductRent(proxyPL, logProcessing, foundRentPrice.getProduct(), foundRentPrice.getSizeDefinition().getID(),
				foundRentPrice.getSizeDefinition().getCode(), foundRentPrice.getFinishingMethod().getID(), foundRentPrice
						.getFinishingMethod().getCode(), 0, oldPrice, newPrice, currencyDecimals, 0);

		return 2;
	}

	/**
	 * Shared check for service event prices. Missing or zero gives reason 3. A row dated exactly
	 * on startDate in a normal run gives reason 2. A row after the reference date gives reason 4
	 * under skipProduct. Anything else may be updated.
	 */
	public boolean validateServiceEventPrice(GenericPrice serviceEventPrice) {

		if (serviceEventPrice == null || serviceEventPrice.getPrice() == 0.0) {
			showServiceEventCharge(proxyPL, logProcessing, -1, 0.0, 0.0, currencyDecimals, 3);
			return false;
		}

		// The comparison uses the undo date in undo runs. A row on the undo date therefore passes
		// and can be restored.
		int compareResultDates = getCompareResultDates(serviceEventPrice);
		if (compareResultDates == 0 && undoPriceUpdateDate == null) {
			showServiceEventCharge(proxyPL, logProcessing, serviceEventPrice.getID(), serviceEventPrice.getPrice(), 0.0,
					currencyDecimals, 2);
			return false;
		} else if (compareResultDates > 0 && skipProduct) {
			showServiceEventCharge(proxyPL, logProcessing, serviceEventPrice.getID(), serviceEventPrice.getPrice(), 0.0,
					currencyDecimals, 4);
			return false;
		}

		return true;
	}

	/**
	 * Updates a general service event price. The new price is written into the loaded row, or the
	 * day-before-undo row is loaded. A row after startDate in a normal run without skipping is
	 * updated in place; otherwise a new row dated startDate is inserted.
	 */
	public int updatePricesGeneralServiceEvent(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {

		GeneralServiceEventPrice serviceEventPrice = (GeneralServiceEventPrice) genericPrice;

		if (!validateServiceEventPrice(serviceEventPrice)) {
			return 1;
		}

		// The ID is kept because the undo lookup may replace the object, and error messages must
		// name the original row.
		long initialServiceEventPriceID = serviceEventPrice.getID();

		double oldPrice = serviceEventPrice.getPrice();
		double newPrice = 0.0;

		try {
			if (undoPriceUpdateDate == null) {
				serviceEventPrice.setPrice(computeNewPrice(logProcessing, serviceEventPrice.getGeneralPriceList().getCurrency()
						.getID(), oldPrice));
			} else {
				serviceEventPrice = getBean(PricesPDHelper.class).findGeneralServiceEventPrice(serviceEventPrice,
						undoPriceUpdateDateMinusOne);
				if (serviceEventPrice == null) {
					showServiceEventCharge(proxyPL, logProcessing, initialServiceEventPriceID, oldPrice, newPrice,
							currencyDecimals, 1);
					return 1;
				}
				getCurrencyForNewPrice(logProcessing, serviceEventPrice.getGeneralPriceList().getCurrency().getID());
			}
			newPrice = serviceEventPrice.getPrice();

			// Example: a stored row starting after startDate with skipProduct false and no undo
			// has only its PRICE column updated, so no second row is added. A row starting before
			// startDate gets a new row instead.
			if (getCompareResultDates(serviceEventPrice) > 0 && skipProduct == false && undoPriceUpdateDate == null) {
				pdGeneralServiceEventPrice.updateColumn("GENERALSERVICEEVENTPRICE", "PRICE",
						serviceEventPrice.getID(), newPrice);
			} else {
				serviceEventPrice.setStartDate(startDate);
				pdGeneralServiceEventPrice.createInfo(serviceEventPrice);
			}

			showServiceEventCharge(proxyPL, logProcessing, serviceEventPrice.getID(), oldPrice, newPrice, currencyDecimals, 0);
			createPriceUpdateHistory(logProcessing, serviceEventPrice.getGeneralPriceList(), null, null, null, null, null, null,
					null, oldPrice, newPrice);
			return 2;
		} catch (Exception exeption) {
			errorUpdatingServiceEventPrice(logProcessing, initialServiceEventPriceID, exeption);
		}
		return 1;
	}

	/**
	 * Customer variant of the service event update: rounding uses the customer's currency, the
	 * restore lookup includes the customer, and history records the customer's chain.
	 */
	public int updatePricesCustomerServiceEvent(ScheduledProcessLogFile logProcessing,
			CustomerServiceEventPrice customerServiceEventPrice, Customer customer) throws Exception {

		if (!validateServiceEventPrice(customerServiceEventPrice)) {
			return 1;
		}

		long initialCustomerServiceEventPriceID = customerServiceEventPrice.getID();

		double oldPrice = customerServiceEventPrice.getPrice();
		double newPrice = 0.0;

		try {
			if (undoPriceUpdateDate == null) {
				customerServiceEventPrice.setPrice(computeNewPrice(logProcessing, customer.getCurrency().getID(), oldPrice));
			} else {
				customerServiceEventPrice = getBean(PricesPDHelper.class).findCustomerServiceEventPrice(
						customerServiceEventPrice, customer, undoPriceUpdateDateMinusOne);
				if (customerServiceEventPrice == null) {
					showServiceEventCharge(proxyPL, logProcessing, initialCustomerServiceEventPriceID, oldPrice, newPrice,
							currencyDecimals, 1);
					return 1;
				}
				getCurrencyForNewPrice(logProcessing, customer.getCurrency().getID());
			}
			newPrice = customerServiceEventPrice.getPrice();

			if (getCompareResultDates(customerServiceEventPrice) > 0 && skipProduct == false && undoPriceUpdateDate == null) {
				pdCustomerServiceEventPrice.updateColumn("CUSTOMERSERVICEEVENTPRICE", "PRICE",
						customerServiceEventPrice.getID(), newPrice);
			} else {
				customerServiceEventPrice.setStartDate(startDate);
				pdCustomerServiceEventPrice.createInfo(customerServiceEventPrice);
			}

			GeneralPriceList gpl = new GeneralPriceList();
			gpl.setChain(customer.getChain());

			showServiceEventCharge(proxyPL, logProcessing, customerServiceEventPrice.getID(), oldPrice, newPrice,
					currencyDecimals, 0);
			createPriceUpdateHistory(logProcessing, gpl, customer, null, null, null, null, null, null, oldPrice, newPrice);

			return 2;
		} catch (Exception exeption) {
			errorUpdatingServiceEventPrice(logProcessing, initialCustomerServiceEventPriceID, exeption);
		}
		return 1;
	}

	/**
	 * Compares a row's start date with the undo date in undo runs and with startDate otherwise.
	 * The result is negative, zero or positive, as compareSQLDates returns it.
	 */
	protected int getCompareResultDates(GenericPrice serviceEventPrice) {
		return ABSDateUtils.compareSQLDates(serviceEventPrice.getStartDate(), (undoPriceUpdateDate != null ? undoPriceUpdateDate
				: startDate));
	}

	/**
	 * A log line starts with the price ID and padding, followed by the reason text or the price
	 * pair. The ID is printed only when positive.
	 */
	private void showServiceEventCharge(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw,
			long serviceEventPriceID, double oldPrice, double newPrice, int noDecimals, int reason) {
		String message = null;

		if (serviceEventPriceID > 0) {
			message = serviceEventPriceID + (ExceptionHandlerBase.isDebugWorkingMode() ? dupSP(6) : "    ");
		}

		switch (reason) {
		case 1:
			message += " " + res.getString("has_no_price");
			break;
		case 2:
			message += " " + res.getString("has_already_a_price");
			break;
		case 3:
			message += " " + res.getString("has_no_price_");
			break;
		case 4:
			message += " " + res.getString("has_already_a_price1");
			break;
		default:
			message += "                " + getFormattedPrices(oldPrice, newPrice, noDecimals);

		}

		showMessage(proxyPL, fw, message, false);
	}

	/**
	 * Reports the failing price ID to the listener and the log, then passes the exception to the
	 * central handler with the log file name.
	 */
	private void errorUpdatingServiceEventPrice(ScheduledProcessLogFile logProcessing, long priceID, Exception exeption)
			throws ServerArchipelException {
		msg = res.getString("ErrorUpdatingServiceEventPrice") + " " + priceID + " .";
		showMessage(proxyPL, logProcessing, msg + res.getString("See_server_error_log_"), true);

		ExceptionHandlerServer.handle(exeption, session.getSysUserProfile().getName(), msg + res.getString("See_log_file") + " "
				+ logFileName + ".", false, true);
	}

	/**
	 * @param undoPriceUpdateDate
	 *            the undoPriceUpdateDate to set
	 */
	public void setUndoPriceUpdateDate(Date undoPriceUpdateDate) {
		// updatePrices does not assign undoPriceUpdateDate or its day-before value. A caller that
		// wants an undo in that path sets both through these setters before calling it.
		this.undoPriceUpdateDate = undoPriceUpdateDate;
	}

	public void setUndoPriceUpdateDateMinusOne(Date undoPriceUpdateDateMinusOne) {
		this.undoPriceUpdateDateMinusOne = undoPriceUpdateDateMinusOne;
	}

	/**
	 * @param startDate
	 *            the startDate to set
	 */
	public void setStartDate(Date startDate) {
		// Overwritten by either entry point, so it matters only for direct calls to the per-item
		// methods.
		this.startDate = startDate;
	}

	/**
	 * @param currency
	 *            the currency to set
	 */
	public void setCurrency(Currency currency) {
		// updatePrices and updatePricePerChain both reset the cached currency to null at start, so
		// a value set here before those calls is discarded.
		this.currency = currency;
	}

	/**
	 * @param skipProduct
	 *            the skipProduct to set
	 */
	public void setSkipProduct(boolean skipProduct) {
		// Also reassigned by both entry points from their arguments.
		this.skipProduct = skipProduct;
	}

}
