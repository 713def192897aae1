package obvatia.bl.customer;

import obvatia.bl.ABSModules;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.billing.PDCustomerImageCarePrice;
import obvatia.dal.billing.PDPLPCInsurancePrice;
import obvatia.dal.contract.PDContractsPerCustomer;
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
import obvatia.dal.customer.serviceevent.PDCustomerServiceEventPrice;
import obvatia.dal.customer.serviceevent.PDGeneralServiceEventPrice;
import obvatia.dal.garment.PDDefaultWearerPrice;
import obvatia.dal.garment.PDEmblemTemplateLinePrice;
import obvatia.dal.garment.PDWearerEmpPrice;
import obvatia.dal.garment.PDWearerInvPrice;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;

import jakarta.annotation.PostConstruct;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each price update run its own instance, so one run's filter ranges,
 * counters and cached records never reach another run.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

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
     * Reason codes for whether a price record was updated. Only REASON_OK means updated; the
     * others say why it was skipped: no price before the start date, already updated the same day,
     * no price at all, or updated after the start date.
     */
    private final static int REASON_OK = 0;
    private final static int REASON_NOPRICE_PRIOR = 1;
    private final static int REASON_HASPRICEUPDATED_SAMEDAY = 2;
    private final static int REASON_NOPRICE = 3;
    private final static int REASON_HASPRICEUPDATED_AFTER = 4;

    /**
     * Outcome codes that say whether a new price row has to be inserted.
     */
    private final static int NO_PRICE_TOINSERT = 1;
    private final static int HAS_NEWPRICE = 2;

    /**
     * Lower and upper bounds for the changes range, used when no explicit changes filter is given.
     */
    private final static int MIN_CHANGES_NUMBER = -1;
    private final static int MAX_CHANGES_NUMBER = 999;

    private ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
    private ScheduledProcessLogFile logProcessing;
    ProxyCallbackProgressListener proxyPL;

    private long businessUnitID;
    private boolean updateGeneralPriceList, updateChainPriceList, updateMoreCustomerPriceListType;
    private int priceUpdateListType;
    private boolean allPriceIndexCodes;
    private String fromPriceIndexCode, toPriceIndexCode, priceIndexCode;
    private boolean allPriceList;
    private String fromPriceCode, toPriceCode;
    private boolean allMarketSegments;
    private String fromMarketSegmentCode, toMarketSegmentCode;
    private boolean allCustomers;
    private long minCustomerNumber, maxCustomerNumber;
    private boolean allChains;
    private String fromChainCode, toChainCode;

    private boolean allProductGroups, allProducts, allSizes, allFinishingMethods, allBudgetProtectionComponents,
            allWeighingCategories, allRepairTypes, allChanges,
            allSpecialCharges, allWearerFunction, setPricePerChange;
    private String fromProductGroupCode, toProductGroupCode, fromProductCode, toProductCode, fromSizeCode,
            toSizeCode;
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

    /**
     * The day before the undo date is kept separately so ranges can end just before the undo day.
     */
    private Date startDate, undoPriceUpdateDate, undoPriceUpdateDateMinusOne;
    private boolean skipProduct, excludeAniversary, includeInactive, canCommit;
    private int priceType;
    private int totalRecords;
    private int totalRecordsUpdated;
    private int totalRecordsGPLUpdated;
    private int totalRecordsCSPLUpdated;
    private int totalPLCUpdated;
    private String logFileName = "", msg, msgProductTitle, msgPriceTypeCode;

    /**
     * Taken when the instance is built, so it is the session current on the thread that asks
     * Spring for the bean.
     */
    private Session session = ServerSessionMgr.getCurrentSession();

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

    private Currency currency;
    private int currencyDecimals;
    private Language language;
    /**
     * Raw lists; callers must know the element types, because the compiler does not check them.
     */
    private ArrayList gplList = new ArrayList(), customerList = new ArrayList();
    private boolean hasCustomerInsurancePriceProduct, hasBudgetProtection;
    private String newPriceIndexCode;
    private Date newLockDate;

    private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

    /**
     * Runs after Spring injects dependencies, so it reads settings, modules and the session
     * language once per instance, before any update work starts.
     */
    @PostConstruct
    public void postConstruct() {
        // If the SETPRICEPERCHANGE lookup fails, the error is only logged and setPricePerChange
        // keeps its default of false, so a per-change price is then not set.
        try {
            setPricePerChange = systemSettingsAndModulesMgr.getBooleanSettingValue(
                    session.getCurrentBusinessUnit().getPlant(),
                    "SETPRICEPERCHANGE");
        } catch (ServerArchipelException ex) {
            logger.error(ex);
        }
        
        // Only the language code comes from the session; the country comes from the server's
        // default locale. For a session code "NL" on a server whose default country is BE, the
        // bundle is looked up for nl_BE.
        language = session.getCurrentLanguage();
        String languageCode = session.getCurrentLanguage().getCode();
        Locale defaultLocale = Locale.getDefault();
        String country = defaultLocale.getCountry();
        // Lowercased because Locale language codes are conventionally lowercase and resource
        // bundle lookup compares them that way.
        languageCode = languageCode.toLowerCase();

        // Replaces the field's default bundle, which uses the server default locale, so messages
        // follow the session language.
        res = ABSResourceBundle.getBundle("ServerMessages_Res", new Locale(languageCode, country));
        
        
        // Both module flags are read once here and stay fixed for the life of this instance; a
        // module switched on or off during a run is not seen until a new instance is created.
        hasCustomerInsurancePriceProduct = this.systemSettingsAndModulesMgr.hasModule(ABSModules.CUSTOMERINSURANCEPRICEPRODUCT);
        hasBudgetProtection = this.systemSettingsAndModulesMgr.hasModule(ABSModules.BUDGETPROTECTION);
    }

}
