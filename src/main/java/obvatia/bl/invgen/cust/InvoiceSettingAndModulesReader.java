/*
 * Loads the plant-level system settings and licensed modules that invoice generation consults, and
 * exposes them through getters. Spring creates a new instance per lookup because of the prototype
 * scope. The field initialisers first capture the current session and a resource bundle in that
 * session's language. The post-construct hook then derives company-code flags, reads the settings,
 * reads the modules and fetches the price messaging bean. Settings are read for the plant of the
 * session's current business unit, and module questions asked later go through an enum-keyed
 * cache, so each instance reflects the state at the moment it was built.
 */
package obvatia.bl.invgen.cust;

import obvatia.bl.ABSModules;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.invgen.InvoicePriceMessagingService;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;

import jakarta.annotation.PostConstruct;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The Invoice setting and module Reader.
 */
@Service
@Scope("prototype")
public class InvoiceSettingAndModulesReader implements MethodObject {

    /**
     * space
     */
    protected static final String SPACE = " ";

    /**
     * tab
     */
    protected static final String TAB = "\t";

    /**
     * comma
     */
    protected static final String COMMA = ",";

    /**
     * newline
     */
    protected static final String NEWLINE = "\r\n";

    /**
     * slash
     */
    protected static final String SLASH = "/";
    /**
     * colon
     */
    protected static final String POINTS = ":";

    /**
     * Fixed value handed out by the static getMonthlyStart, so callers can read it without an
     * instance.
     */
    private static final int MONTHLY_START = 100;

    /**
     * round total amount Invoice
     */
    protected int roundTotalAmntInvoice;

    /**
     * credit squeeze type
     */
    protected int creditSqueezeType;

    /**
     * DEBUG_LEVEL
     */
    private int DEBUG_LEVEL;

    /**
     * tax definition
     */
    private String taxDefinition;

    /**
     * zero lines
     */
    private boolean zeroLines;

    /**
     * delivery days US
     */
    private boolean deliveryDaysUS;

    /**
     * use legal Name bill to
     */
    private boolean useLegalNameBillTo = true;

    /**
     * use legal Name del to
     */
    private boolean useLegalNameDelTo = true;

    /**
     * only Min Amount Invoice
     */
    private boolean onlyMinAmountInvoice;

    /**
     * delete zero lines
     */
    private boolean deleteZeroLines;

    /**
     * use turnover group
     */
    private boolean useTurnoverGroup;

    /**
     * credit squeeze to AR
     */
    private boolean creditSqueezeToAR;

    /**
     * record on site Inventory
     */
    private boolean recOnSiteInventory;

    /**
     * sq on wearer level
     */
    private boolean sqOnWearerLevel;

    /**
     * setPricePerChange
     */
    private boolean setPricePerChange;

    /**
     * weightDecimals
     */
    private int weightDecimals = 1;

    /**
     * weight unit
     */
    private String weightUnit;

    /**
     * weeksWarnLossCharge
     */
    private int weeksWarnLossCharge;

    /**
     * warnLossPeriod
     */
    private int warnLossPeriod;

    /**
     * finalize zero amount
     */
    private boolean bFinalizeZeroAmount;
    /**
     * module Audit
     */
    private boolean moduleCUSTOMERAUDITREPORTS;
    /**
     * use Bill To Address
     */
    private int useBillToAddress;
    /**
     * use loss warning period end customer
     */
    private int useLossWarnPeriodEndCust;

    /**
     * client invoiced based on
     */
    private int clientInvoicedBasedOn;

    /**
     * underUse
     */
    private boolean moduleUnderUse;

    /**
     * WashChangesPerWeek
     */
    private boolean moduleWashChangesPerWeek;

    /**
     * moduleCorrectionsInvoicesInAdvance
     */
    private boolean moduleCorrectionsInvoicesInAdvance;

    /**
     * moduleVariableServices
     */
    private boolean moduleVariableServices;

    /**
     * free Of Charge In Cpl Per Date
     */
    private boolean freeOfChargeInCplPerDate;

    /**
     * delNoteAllow Negative
     */
    private boolean delNoteAllowNegative;

    /**
     * accept giro format
     */
    private int acceptGiroFormat;

    /**
     * invoice collapse models
     */
    private boolean invoiceCollapseModels;

    /**
     * invoice insurance method
     */
    private int invoiceInsuranceMethod;

    /**
     * is Customer BNL
     */
    private boolean isCustomerBNL;

    /**
     * for Company WMU
     */
    private boolean forCompanyWMU;

    /**
     * for Company ARW
     */
    private boolean forCompanyARW;

    /**
     * for Company LLG
     */
    private boolean forCompanyLLG;

    /**
     * for Company SGS
     */
    private boolean forCompanySGS;

    /**
     * for Company SMG
     */
    private boolean forCompanySMG;

    /**
     * for Company EUT
     */
    private boolean forCompanyEUT;

    /**
     * in advance price date
     */
    private int inAdvancePriceDate;

    /**
     * invoice Price Determination Method
     */
    private int invoicePriceDeterminationMethod;

    /**
     * ss cog Enabled
     */
    private boolean ssCogEnabled;

    /**
     * ss Charge Wash Changes Week
     */
    private boolean ssChargeWashChangesWeek;

    /**
     * ss Charge Wash COGChanges Week
     */
    private boolean ssChargeWashCOGChangesWeek;

    /**
     * check Invoiced BU
     */
    private boolean checkInvoicedBU;

    /**
     * NETPRICEONINVOICE
     */
    private boolean isNETPRICEONINVOICE;

    /**
     * has BDE
     */
    private boolean moduleBDE;

    /**
     * change Week related To Max
     */
    private int changesWeekRelatedToMax;

    /**
     * coefficient Calculation SS
     */
    private int coefficientCalculationSS;

    /**
     * module Master Account Management
     */
    private boolean moduleMasterAccountManagement;

    /**
     * special Charge Del PerPiece Rent
     */
    private boolean specialChargeDelPerPieceRent;

    /**
     * underUse Method
     */
    private int underUseMethod;

    /**
     * InvoiceFuturePrice
     */
    private boolean isInvoiceFuturePrice;

    /**
     * Logger
     */
    private Logger logger = LogManager.getLogger();

    /**
     * fill Cluster
     */
    private boolean fillCluster;

    /**
     * Cluster Selection
     */
    private int clusterSelection;

    /**
     * Has Module DirectInvoiceAllServices
     */
    private boolean hasModuleDirectInvoiceAllServices;

    /**
     * module PWBBASIS
     */
    private boolean modulePWBBASIS;

    /**
     * module FAKT
     */
    private boolean moduleFAKT;

    /**
     * module Export Invoices SMG
     */
    private boolean moduleExportInvoicesSMG;

    /**
     * setting Emblems on Sales Note
     */
    private int settingEmblemsOnSalesNote;

    /**
     * setting Internal Business Unit
     */
    private int settingInternalBusinessUnit;

    /**
     * no Rent on Delivery Stop
     */
    private String noRentOnDeliveryStop;

    /**
     * module trade
     */
    private boolean moduleTrade;

    /**
     * settlement Active
     */
    private boolean settlementActive;

    /**
     * module PWBBASIS
     */
    private boolean modulePWBBasis;

    /**
     * module PWBRENT
     */
    private boolean modulePWBRent;

    /**
     * module BM2 Excess
     */
    private boolean moduleBM2Excess;

    /**
     * module RELATEDLOANBILLING
     */
    private boolean moduleRELATEDLOANBILLING;

    /**
     * module heavy soil
     */
    private boolean moduleHeavySoil;

    /**
     * image care
     */
    private boolean moduleImageCare;

    /**
     * textileControlling
     */
    private boolean moduleTextileControlling;

    /**
     * BUDGETMGMTINVOICING
     */
    private boolean moduleBUDGETMGMTINVOICING;

    /**
     * databasecode URM
     */
    private boolean databasecodeURM;

    /**
     * executes special charges per delivery note printed
     */
    private int ssSpcChargePerDelNot;

    /**
     * moduleRouteAssistant
     */
    private boolean moduleRouteAssistant;

    /**
     * moduleContractPO
     */
    private boolean moduleContractPO;

    /**
     * minimum InvoiceAmt PDA
     */
    private boolean minimumInvoiceAmtPDA;

    /**
     * bm2TemporaryStopRentSetting
     */
    private int bm2TemporaryStopRentSetting;

    /**
     * isRouteObligated
     */
    private boolean isRouteObligated;

    /**
     * invoice Inactive CPL Products
     */
    private int invoiceInactiveCPLProducts;

    /**
     * loss for pool method
     */
    private int lossForPoolMethod;
    /**
     * bm3 Rent Based On RQA
     */
    private int bm3RentBasedOnRQA;

    /**
     * module CustomerInsurance PriceProduct
     */
    private boolean moduleCustomerInsurancePriceProduct;

    /**
     * Module FreeCleanChange
     */
    private boolean moduleFreeCleanChange;

    /**
     * Module Residual Value History
     */
    private boolean moduleResidualValueHistory;

    /**
     * Module MinimumResidual ValueAmount
     */
    private boolean moduleMinResidualValueAmount;
    /**
     * storeTestInvoiceJob
     */
    private boolean settingStoreTestInvoiceJob;

    /**
     * Module moduleCustomGarmentCharge
     */
    private boolean moduleCustomGarmentCharge;

    /**
     * Module moduleInvoiceCurrency
     */
    private boolean moduleInvoiceCurrency;

    /**
     * Module moduleChargeSpecialSize
     */
    private boolean moduleChargeSpecialSize;

    /**
     * Set in retrieveModules from whether the AMMCUSTOM module is present, and read through
     * isModuleAMMCustom.
     */
    private boolean moduleAMMCustom;

    /**
     * Set in retrieveModules from the AUJCUSTOM module, and read through isModuleAUJCustom.
     */
    private boolean moduleAUJCustom;

    /**
     * Set in retrieveModules from the UNFCUSTOM module, and read through isModuleUNFCustom.
     */
    private boolean moduleUNFCUSTOM;

    /**
     * Set in retrieveModules from the AUSCUSTOM module, and read through isModuleAUSCUSTOM.
     */
    private boolean moduleAUSCUSTOM;

    /**
     * Set in retrieveModules from the MERCHANDISEBUYOUTCHARGE module, and read through
     * isModuleMERCHANDISEBUYOUTCHARGE.
     */
    private boolean moduleMERCHANDISEBUYOUTCHARGE;

    /**
     * Module moduleBudgetProtection
     */
    private boolean moduleBudgetProtection;

    /**
     * moduleBudgetProtectionMLP
     */
    private boolean moduleBudgetProtectionMLP;

    /**
     * True when the company short name equals the HUE customer code, compared ignoring case in
     * postConstruct.
     */
    private boolean forCompanyHUE;

    /**
     * True when the company short name equals the PCO customer code, compared ignoring case in
     * postConstruct.
     */
    private boolean forCompanyPCO;

    /**
     * fullUseDeliveryNote
     */
    private boolean fullUseDeliveryNote;

    /**
     * split soil tickets
     */
    private boolean splitSoilTickets;

    /**
     * wash On Wearer Level
     */
    private boolean washOnWearerLevel;

    /**
     * packing Note Obligated
     */
    private boolean packingNoteObligated;

    /**
     * Set in retrieveModules from the DELIVEREDQTYPERINVENTORY module.
     */
    private boolean moduleDeliveredQtyPerInventory;

    /**
     * module SRCRENT
     */
    private boolean moduleSRCRENT;

    /**
     * replaced product
     */
    private boolean chargeReplacedProduct;

    /**
     * replacement charge
     */
    private int chargeReplacement;

    /**
     * direct Invoice HandlingCharges
     */
    private int directInvoiceHandlingCharges;

    /**
     * garment Insurance BillDay
     */
    private int garmentInsuranceBillDay;

    /**
     * soil ticket copy system setting
     */
    private int soilTicketCopySystemSetting;

    /**
     * bm4 Bill On BDay Only
     */
    private int bm4BillOnBDayOnly;

    /**
     * Changes per week Pricing type
     */
    private int changesPerWeekPricing;

    /**
     * size Special Charge Options
     */
    private int sizeSpecialChargeOptions;

    /**
     * invoice Per Activity
     */
    private boolean invoicePerActivity;

    /**
     * Rent Based On Max
     */
    private boolean rentBasedOnMax;

    /**
     * record passive truck stock
     */
    private boolean recordPassiveTruckStock;

    /**
     * soldFromTruckStockID
     */
    private long soldFromTruckStockID;

    /**
     * soldFromStockID
     */
    private long soldFromStockID;

    /**
     * charges soil on delivery date
     */
    private boolean chargeSoilOnDelDate;

    /**
     * True when the BDE module or the CORRECTIONSINVOICESINADVANCE module is present. While it is
     * false, isRentInAdvanceSubscriptions caches and returns false without looking at its
     * arguments.
     */
    private boolean hasInvoiceSubscriptions;

    /**
     * Loaded from the INSURANCELOSSWARNING setting; setInsuranceLossWarningSS can replace it for
     * this instance.
     */
    private int insuranceLossWarningSS;

    /**
     * Loaded from the LOSSCHARGEINVENTORYTYPE setting and exposed through
     * getlossChargeInventoryType.
     */
    private int lossChargeInventoryType;

    /**
     * garment emblem protection
     */
    private boolean bpGarmentEmblemProtection;

    /**
     * Loaded from the LABELLAYOUTPRICE setting; if the read fails and the handler returns, it
     * holds 0.
     */
    private int labelLayoutPrice;


    /**
     * Set in retrieveModules from the INVOICEDPRICEAUDIT module.
     */
    private boolean moduleInvoicePriceAudit;

    /**
     * linesNo per column.
     */
    private int[] lineNoForColumn;

    /**
     * description per column.
     */
    private String[] descColumn;
    /**
     * InvoicePriceMessagingService bean
     */
    protected InvoicePriceMessagingService invoicePriceMessagingService;

    /**
     * simple invoice PO setting
     */
    private int simpleInvoicePO;

    /**
     * modules
     */
    private Map<ABSModules, Boolean> modulesRead = new EnumMap<>(ABSModules.class);

    /**
     * Current session
     */
    protected Session session = ServerSessionMgr.getCurrentSession();

    /**
     * Contains all properties of a resource bundle for current locale.
     */
    protected ABSResourceBundle res = ABSResourceBundle.getBundle("InvoiceGenerator_Res",
            ABSStringUtils.getLocale(session.getCurrentLanguage().getCode()));

    /**
     * <code>systemSettingsAndModulesMgr</code>
     */
    protected SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;


    /**
     * Runs once after Spring builds the bean, after the session and resource bundle fields have
     * been set by their initialisers. If reading the settings throws ServerArchipelException, the
     * hook stops there. In that case the modules are not read and invoicePriceMessagingService
     * stays null.
     */
    @SuppressWarnings("boxing")
    @PostConstruct
    private void postConstruct() throws ServerArchipelException {
        // Every company flag below compares this one short name with one CustomerCode value,
        // ignoring case.
        String companyShortName = getCompanyShortName();
        isCustomerBNL = CustomerCode.BNL.getCode().equalsIgnoreCase(companyShortName);
        forCompanyHUE = CustomerCode.HUE.getCode().equalsIgnoreCase(companyShortName);
        forCompanyPCO = CustomerCode.PCO.getCode().equalsIgnoreCase(companyShortName);
        forCompanyWMU = CustomerCode.WMU.getCode().equalsIgnoreCase(companyShortName);
        forCompanyARW = CustomerCode.ARW.getCode().equalsIgnoreCase(companyShortName);
        forCompanyLLG = CustomerCode.LLG.getCode().equalsIgnoreCase(companyShortName);
        forCompanySGS = CustomerCode.SGS.getCode().equalsIgnoreCase(companyShortName);
        forCompanySMG = CustomerCode.SMG.getCode().equalsIgnoreCase(companyShortName);
        databasecodeURM = CustomerCode.URM.getCode().equalsIgnoreCase(companyShortName);
        // The EUT flag is also set for the EUP code and whenever the URM flag is set. So a URM
        // database makes both isDatabasecodeURM and isForCompanyEUT true.
        forCompanyEUT = CustomerCode.EUT.getCode().equalsIgnoreCase(companyShortName) || CustomerCode.EUP.getCode().equalsIgnoreCase(companyShortName) || databasecodeURM;
        // Both stock IDs start from these fixed values; setSoldFromTruckStockID and
        // setSoldFromStockID can replace them for this instance.
        soldFromTruckStockID = 450;
        soldFromStockID = 50;

        // Settings are read before modules. hasInvoiceSubscriptions, however, is derived inside
        // the settings step through the cached hasModule, not from the module fields.
        retrieveSystemSettings();
        retrieveModules();
        invoicePriceMessagingService = Main.getBean(InvoicePriceMessagingService.class);
    }

    /**
     * Holds the raw CHARGEWASHCOGCHG/WEEK setting. isSsCogEnabled is true only when this setting
     * is set and CHANGESWEEKRELATEDTOMAX is also 2.
     */
    public boolean isSsChargeWashCOGChangesWeek() {
        return ssChargeWashCOGChangesWeek;
    }

    /**
     * Comes from the INVOICEPERACTIVITY module rather than from a system setting.
     */
    public boolean isInvoicePerActivity() {
        return invoicePerActivity;
    }

    /**
     * Comes from the RENTBASEDONMAX module rather than from a system setting.
     */
    public boolean isRentBasedOnMax() {
        return rentBasedOnMax;
    }

    /**
     * Reads an integer setting for the plant of the session's current business unit. Any exception
     * is passed to the server handler with a localised message built from the setting name.
     */
    public int getIntSystemSetting(String settingName) throws ServerArchipelException {
        try {
            return systemSettingsAndModulesMgr.getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, res.getString("Invoice_Generator"),
                    res.getString("Error_getting") + SPACE + settingName + SPACE + res.getString("systemsetting_"), false, true);
        }
        // Reached only when the handler returns instead of throwing. Callers then see 0, which the
        // derived flags treat like any other value: for example, 0 makes zeroLines true and
        // deleteZeroLines false.
        return 0;
    }

    /**
     * Same lookup and error path as getIntSystemSetting, but for text settings. The fallback after
     * a handled failure is null, so callers such as getTaxDefinition can return null.
     */
    @SuppressWarnings("boxing")
    public String getStringSystemSetting(String settingName) throws ServerArchipelException {
        try {
            return systemSettingsAndModulesMgr.getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, res.getString("Invoice_Generator"),
                    res.getString("Error_getting") + SPACE + settingName + SPACE + res.getString("systemsetting_"), false, true);
        }
        return null;
    }

    /**
     * Same lookup and error path, for flag settings. The fallback is false, which also replaces
     * fields that default to true, such as useLegalNameBillTo.
     */
    @SuppressWarnings("boxing")
    public boolean getBooleanSystemSetting(String settingName) throws ServerArchipelException {
        try {
            return systemSettingsAndModulesMgr.getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), settingName);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex, res.getString("Invoice_Generator"),
                    res.getString("Error_getting") + SPACE + settingName + SPACE + res.getString("systemsetting_"), false, true);
        }
        return false;
    }

    /**
     * Cached answer for the UNDERUSE module, valid only once underUseModuleRead is true.
     */
    private boolean hasUnderuse = false;
    private boolean underUseModuleRead = false;

    /**
     * The first call asks hasModule, which itself caches in modulesRead, and then marks the answer
     * as read. Later calls return the stored flag without any lookup. moduleUnderUse holds the
     * same module, but it is read directly from the manager at construction.
     */
    public boolean hasUnderUseModule() {
        if (!underUseModuleRead) {
            hasUnderuse = hasModule(ABSModules.UNDERUSE);
            underUseModuleRead = true;
        }
        return hasUnderuse;
    }

    /**
     * A missing map entry means the module has never been asked for. In that case the manager is
     * queried once and its answer, including false, is stored. Each module therefore costs at most
     * one manager call per instance, unless the map is changed through getModulesRead.
     */
    @Override
    public boolean hasModule(ABSModules module) {
        Boolean b = modulesRead.get(module);
        if (b == null) {
            b = systemSettingsAndModulesMgr.hasModule(module);
            modulesRead.put(module, b);
        }
        return b;
    }

    public boolean isSettlementActive() {
        return settlementActive;
    }

    public boolean isFullUseDeliveryNote() {
        return fullUseDeliveryNote;
    }

    public int getInvoiceInactiveCPLProducts() {
        return invoiceInactiveCPLProducts;
    }

    /**
     * Loaded from the DEBUG_LEVEL setting; 0 when the read fails and the handler returns.
     */
    public int getDEBUG_LEVEL() {
        return DEBUG_LEVEL;
    }

    public String getTaxDefinition() {
        return taxDefinition;
    }

    /**
     * Derived from ZEROAMOUNTINVOICELINES together with deleteZeroLines. With value 2, zero lines
     * are kept (this flag is true) and deleteZeroLines is also true, so callers must check both
     * flags.
     */
    public boolean isZeroLines() {
        return zeroLines;
    }

    public boolean isDeliveryDaysUS() {
        return deliveryDaysUS;
    }

    /**
     * The field starts true, but retrieveSystemSettings overwrites it with USELEGALNAMEBILLTO, and
     * with false if that read fails and the handler returns.
     */
    public boolean isUseLegalNameBillTo() {
        return useLegalNameBillTo;
    }

    /**
     * Same rule as the bill-to flag, using USELEGALNAMEDELTO.
     */
    public boolean isUseLegalNameDelTo() {
        return useLegalNameDelTo;
    }

    public boolean isOnlyMinAmountInvoice() {
        return onlyMinAmountInvoice;
    }

    /**
     * True only when ZEROAMOUNTINVOICELINES is exactly 2. For example, 1 gives false, 2 gives true
     * and 3 gives false.
     */
    public boolean isDeleteZeroLines() {
        return deleteZeroLines;
    }

    public boolean isUseTurnoverGroup() {
        return useTurnoverGroup;
    }

    public boolean isCreditSqueezeToAR() {
        return creditSqueezeToAR;
    }

    public boolean isRecOnSiteInventory() {
        return recOnSiteInventory;
    }

    public boolean isSqOnWearerLevel() {
        return sqOnWearerLevel;
    }

    public int getRoundTotalAmntInvoice() {
        return roundTotalAmntInvoice;
    }

    public boolean isSetPricePerChange() {
        return setPricePerChange;
    }

    /**
     * Starts at 1 but is replaced by WEIGHTDECIMALSMANUALINPUT; a failed read leaves 0.
     */
    public int getWeightDecimals() {
        return weightDecimals;
    }

    public int getWeeksWarnLossCharge() {
        return weeksWarnLossCharge;
    }

    public int getWarnLossPeriod() {
        return warnLossPeriod;
    }

    public boolean isbFinalizeZeroAmount() {
        return bFinalizeZeroAmount;
    }

    public boolean isModuleCUSTOMERAUDITREPORTS() {
        return moduleCUSTOMERAUDITREPORTS;
    }

    /**
     * Returns useBillToAddress, which is loaded from the USBILLTOADDRESS setting despite the
     * differing getter name.
     */
    public int getUSBillToAddress() {
        return useBillToAddress;
    }

    public int getUseLossWarnPeriodEndCust() {
        return useLossWarnPeriodEndCust;
    }

    public boolean isModuleUnderUse() {
        return moduleUnderUse;
    }

    public boolean isModuleWashChangesPerWeek() {
        return moduleWashChangesPerWeek;
    }

    public boolean isModuleCorrectionsInvoicesInAdvance() {
        return moduleCorrectionsInvoicesInAdvance;
    }

    public boolean isModuleVariableServices() {
        return moduleVariableServices;
    }

    public int getAcceptGiroFormat() {
        return acceptGiroFormat;
    }

    public boolean isInvoiceCollapseModels() {
        return invoiceCollapseModels;
    }

    public int getInvoiceInsuranceMethod() {
        return invoiceInsuranceMethod;
    }

    public boolean isCustomerBNL() {
        return isCustomerBNL;
    }

    public boolean isForCompanyWMU() {
        return forCompanyWMU;
    }

    public boolean isForCompanyARW() {
        return forCompanyARW;
    }

    public boolean isForCompanyLLG() {
        return forCompanyLLG;
    }

    public boolean isForCompanySGS() {
        return forCompanySGS;
    }

    public boolean isForCompanySMG() {
        return forCompanySMG;
    }

    /**
     * True for the EUT or EUP codes, or whenever isDatabasecodeURM is true.
     */
    public boolean isForCompanyEUT() {
        return forCompanyEUT;
    }

    public int getInvoicePriceDeterminationMethod() {
        return invoicePriceDeterminationMethod;
    }

    /**
     * Combines two settings. For example, CHARGEWASHCOGCHG/WEEK true with CHANGESWEEKRELATEDTOMAX
     * 2 gives true, while the same flag with 1 gives false.
     */
    public boolean isSsCogEnabled() {
        return ssCogEnabled;
    }

    public boolean isSsChargeWashChangesWeek() {
        return ssChargeWashChangesWeek;
    }

    public boolean isCheckInvoicedBU() {
        return checkInvoicedBU;
    }

    public boolean isNETPRICEONINVOICE() {
        return isNETPRICEONINVOICE;
    }

    public boolean isModuleBDE() {
        return moduleBDE;
    }

    /**
     * Returns the MASTERACCOUNTMANAGEMENT module flag read at construction.
     */
    public boolean isModuleModuleMasterAccountManagement() {
        return moduleMasterAccountManagement;
    }

    public int getUnderUseMethod() {
        return underUseMethod;
    }

    public boolean isInvoiceFuturePrice() {
        return isInvoiceFuturePrice;
    }

    public Logger getLogger() {
        return logger;
    }

    public boolean isFillCluster() {
        return fillCluster;
    }

    public int getClusterSelection() {
        return clusterSelection;
    }

    public boolean hasModuleDirectInvoiceAllServices() {
        return hasModuleDirectInvoiceAllServices;
    }

    public boolean isModulePWBBASIS() {
        return modulePWBBASIS;
    }

    public boolean isModuleFAKT() {
        return moduleFAKT;
    }

    public boolean isModuleExportInvoicesSMG() {
        return moduleExportInvoicesSMG;
    }

    public int getSettingEmblemsOnSalesNote() {
        return settingEmblemsOnSalesNote;
    }

    public boolean isModuleTrade() {
        return moduleTrade;
    }

    public boolean isModulePWBBasis() {
        return modulePWBBasis;
    }

    public boolean isModulePWBRent() {
        return modulePWBRent;
    }

    public boolean isModuleBM2Excess() {
        return moduleBM2Excess;
    }

    public boolean isModuleRELATEDLOANBILLING() {
        return moduleRELATEDLOANBILLING;
    }

    public boolean isModuleHeavySoil() {
        return moduleHeavySoil;
    }

    /**
     * Also true when only BUDGETMGMTINVOICING is present, because retrieveModules ORs the two
     * modules together.
     */
    public boolean isModuleTextileControlling() {
        return moduleTextileControlling;
    }

    public boolean isModuleBUDGETMGMTINVOICING() {
        return moduleBUDGETMGMTINVOICING;
    }

    /**
     * True when the short name equals the URM code; it also forces the EUT flag on.
     */
    public boolean isDatabasecodeURM() {
        return databasecodeURM;
    }

    public int getSsSpcChargePerDelNot() {
        return ssSpcChargePerDelNot;
    }

    /**
     * True when either the ROUTEASSISTANT module or the ROUTEASSISTANTANDROID module is present.
     */
    public boolean isModuleRouteAssistant() {
        return moduleRouteAssistant;
    }

    public boolean isModuleContractPO() {
        return moduleContractPO;
    }

    /**
     * True only when MINIMUMINVOICEAMTPDA equals 2; any other integer gives false.
     */
    public boolean isMinimumInvoiceAmtPDA() {
        return minimumInvoiceAmtPDA;
    }

    public int getBm2TemporaryStopRentSetting() {
        return bm2TemporaryStopRentSetting;
    }

    public boolean isRouteObligated() {
        return isRouteObligated;
    }

    public int getLossForPoolMethod() {
        return lossForPoolMethod;
    }

    public int getBm3RentBasedOnRQA() {
        return bm3RentBasedOnRQA;
    }

    public boolean isModuleCustomerInsurancePriceProduct() {
        return moduleCustomerInsurancePriceProduct;
    }

    public boolean isModuleFreeCleanChange() {
        return moduleFreeCleanChange;
    }

    public boolean isModuleResidualValueHistory() {
        return moduleResidualValueHistory;
    }

    public boolean isModuleMinResidualValueAmount() {
        return moduleMinResidualValueAmount;
    }

    public boolean isSettingStoreTestInvoiceJob() {
        return settingStoreTestInvoiceJob;
    }

    public boolean isModuleInvoiceCurrency() {
        return moduleInvoiceCurrency;
    }

    public boolean isModuleBudgetProtection() {
        return moduleBudgetProtection;
    }


    public boolean isForCompanyHUE() {
        return forCompanyHUE;
    }


    public boolean isForCompanyPCO() {
        return forCompanyPCO;
    }

    public boolean isSplitSoilTickets() {
        return splitSoilTickets;
    }

    public boolean isWashOnWearerLevel() {
        return washOnWearerLevel;
    }

    public boolean isPackingNoteObligated() {
        return packingNoteObligated;
    }

    public boolean isModuleDeliveredQtyPerInventory() {
        return moduleDeliveredQtyPerInventory;

    }

    public boolean isModuleSRCRENT() {
        return moduleSRCRENT;
    }

    public boolean isChargeReplacedProduct() {
        return chargeReplacedProduct;
    }

    public int getChargeReplacement() {
        return chargeReplacement;
    }

    public int getDirectInvoiceHandlingCharges() {
        return directInvoiceHandlingCharges;
    }

    public int getGarmentInsuranceBillDay() {
        return garmentInsuranceBillDay;
    }

    public int getSoilTicketCopySystemSetting() {
        return soilTicketCopySystemSetting;
    }

    public int getBm4BillOnBDayOnly() {
        return bm4BillOnBDayOnly;
    }

    /**
     * True only when the setting is exactly 1 and the billing method passed in is 4. For example,
     * setting 1 with bm 4 gives true, and setting 2 with bm 4 gives false.
     */
    public boolean isBM4AndSSBm4BillOnBDayOnly(int bm) {
        return getBm4BillOnBDayOnly() == 1 && bm == 4;
    }

    public int getChangesPerWeekPricing() {
        return changesPerWeekPricing;
    }

    /**
     * Returns the array itself, so changes made by a caller are seen by everyone using this
     * instance. Slots 1 to 5 hold GARMENTRENTCOLUMNLINE1 to 5, and slot 0 stays 0.
     */
    public int[] getLineNoForColumn() {
        return lineNoForColumn;
    }

    /**
     * Returns the shared array; slots 1 to 5 hold GARMENTRENTCOLUMN1 to 5, and slot 0 stays null.
     */
    public String[] getDescColumn() {
        return descColumn;
    }

    public static int getMonthlyStart() {
        return MONTHLY_START;
    }

    public Session getSession() {
        return session;
    }

    public ABSResourceBundle getRes() {
        return res;
    }

    /**
     * Tells whether hasUnderUseModule has already cached its answer in this instance.
     */
    public boolean isUnderUseModuleRead() {
        return underUseModuleRead;
    }

    /**
     * Returns the live cache map. Entries a caller puts or removes change what hasModule answers
     * afterwards.
     */
    public Map<ABSModules, Boolean> getModulesRead() {
        return modulesRead;
    }

    public boolean isModuleCustomGarmentCharge() {
        return moduleCustomGarmentCharge;
    }

    public boolean isModuleImageCare() {
        return moduleImageCare;
    }

    public boolean isSpecialChargeDelPerPieceRent() {
        return specialChargeDelPerPieceRent;
    }

    public boolean isModuleChargeSpecialSize() {
        return moduleChargeSpecialSize;
    }

    /**
     * Replaces the CHARGESPECIALSIZE module flag read at construction, for this instance only.
     */
    public void setHasChargeSpecialSize(boolean hasChargeSpecialSize) {
        this.moduleChargeSpecialSize = hasChargeSpecialSize;
    }

    public int getSizeSpecialChargeOptions() {
        return sizeSpecialChargeOptions;
    }

    /**
     * Replaces the SIZESPECIALCHARGEOPTIONS value loaded at construction.
     */
    public void setSizeSpecialChargeOptions(int sizeSpecialChargeOptions) {
        this.sizeSpecialChargeOptions = sizeSpecialChargeOptions;
    }

    public int getClientInvoicedBasedOn() {
        return clientInvoicedBasedOn;
    }

    /**
     * Also used by retrieveSystemSettings to store CLIENTINVOICEDBASEDON, so a later call
     * overrides the loaded value.
     */
    public void setClientInvoicedBasedOn(int clientInvoicedBasedOn) {
        this.clientInvoicedBasedOn = clientInvoicedBasedOn;
    }

    public int getSettingInternalBusinessUnit() {
        return settingInternalBusinessUnit;
    }

    public boolean isRecordPassiveTruckStock() {
        return recordPassiveTruckStock;
    }

    /**
     * Replaces the RECORDPASSIVETRUCKSTOCK value loaded at construction.
     */
    public void setRecordPassiveTruckStock(boolean recordPassiveTruckStock) {
        this.recordPassiveTruckStock = recordPassiveTruckStock;
    }

    public boolean isChargeSoilOnDelDate() {
        return chargeSoilOnDelDate;
    }

    /**
     * Replaces the CHARGESOILWGHTONDELDATE value loaded at construction.
     */
    public void setChargeSoilOnDelDate(boolean isChargeSoilOnDelDate) {
        this.chargeSoilOnDelDate = isChargeSoilOnDelDate;
    }

    public int getInAdvancePriceDate() {
        return inAdvancePriceDate;
    }

    /**
     * @return weightUnit
     */
    public String getWeightUnit() {
        return weightUnit;
    }

    /**
     * @param weightUnit weight unit
     */
    public void setWeightUnit(String weightUnit) {
        this.weightUnit = weightUnit;
    }

    public int getCreditSqueezeType() {
        return creditSqueezeType;
    }

    public String getNoRentOnDeliveryStop() {
        return noRentOnDeliveryStop;
    }

    public int getChangesWeekRelatedToMax() {
        return changesWeekRelatedToMax;
    }

    /**
     * Null until isRentInAdvanceSubscriptions first runs; after that it holds the answer for the
     * life of the instance.
     */
    private Boolean rentInAdvanceSubscriptions;

    /**
     * Returns true if one of the given lines is rented in advance by subscription; the result is cached after the
     * first call.
     *
     * @param plpcLines list of {@link ProductListPerCustomer}
     * @return true if rent in advance applies for subscriptions
     */
    public boolean isRentInAdvanceSubscriptions(ArrayList helperDates, InvoiceHeader previousIH, ArrayList plpcLines, InvoiceHeader invoiceHeader) {
        // Once cached, the answer ignores the arguments of later calls. A second call with
        // different lines or headers still gets the first result.
        if (rentInAdvanceSubscriptions != null) {
            return rentInAdvanceSubscriptions;
        }
        // Pre-set to false, so every early return below leaves false in the cache.
        rentInAdvanceSubscriptions = false;
        // A null list is replaced by a local one. A date added to it below is then not visible to
        // the caller, whereas a list the caller passed in does receive the date.
        if (helperDates == null) {
            helperDates = new ArrayList<>();
        }
        // The check runs only when no helper dates were passed in and a subscription module is
        // present. Otherwise control falls to the final return false.
        if (helperDates.isEmpty() && hasInvoiceSubscriptions) {
            // This path needs all of the following: the BDE module; a previous header that has a
            // next-period start; a current header that lacks one; a one-day period whose end falls
            // on or after the ABS day converted from Java day 5. When all hold, the last day of
            // the end date's week becomes a helper date and the line scan still runs.
            if (isHasBDE() && previousIH != null && previousIH.getNextPeriodStartDate() != null
                    && invoiceHeader.getNextPeriodStartDate() == null
                    && ABSDateUtils.getABSDayOfWeek(invoiceHeader.getEndDate()) >= ABSDateUtils.fromJavaToABSDayOfWeek(5)
                    && ABSDateUtils.compareSQLDates(invoiceHeader.getStartDate(), invoiceHeader.getEndDate()) == 0) {
                helperDates.add(ABSDateUtils.getDateLastDayOfWeek(invoiceHeader.getEndDate()));
            } else {
                // Outside the BDE case, the current header must have a next-period start; without
                // one the result is false.
                if (invoiceHeader.getNextPeriodStartDate() == null) {
                    rentInAdvanceSubscriptions = false;
                    return rentInAdvanceSubscriptions;
                }
            }
            // With no lines to inspect, nothing can qualify, so false is cached.
            if (plpcLines == null || plpcLines.isEmpty()) {
                rentInAdvanceSubscriptions = false;
                return rentInAdvanceSubscriptions;
            }
            Iterator<?> itBDE = plpcLines.iterator();
            ProductListPerCustomer plpcBDE = null;
            // Scans the lines in order. The first line that qualifies stores true and returns, so
            // any later lines are not examined.
            while (itBDE.hasNext() && !rentInAdvanceSubscriptions) {
                plpcBDE = (ProductListPerCustomer) itBDE.next();
                // A line qualifies when its product's type of merchandise is 1, its billing method
                // is 1, and it is not flagged as changes per week.
                if (plpcBDE.getProduct().getTypeOfMerchandise() == 1
                        && plpcBDE.getBillingMethod() == 1
                        && !plpcBDE.isChangesPerWeek()) {
                    rentInAdvanceSubscriptions = true;
                    return rentInAdvanceSubscriptions;
                }
            }
        }
        // Reached when the subscription modules are absent or helper dates were already supplied.
        // The cache then holds false.
        return false;
    }

    /**
     * Queries the manager directly for each module instead of going through hasModule, so none of
     * these answers go into modulesRead. Protected, so subclasses can replace or extend it.
     */
    protected void retrieveModules() {
        moduleDeliveredQtyPerInventory = systemSettingsAndModulesMgr.hasModule(ABSModules.DELIVEREDQTYPERINVENTORY);
        moduleCUSTOMERAUDITREPORTS = systemSettingsAndModulesMgr.hasModule(ABSModules.CUSTOMERAUDITREPORTS);
        moduleMasterAccountManagement = systemSettingsAndModulesMgr.hasModule(ABSModules.MASTERACCOUNTMANAGEMENT);
        moduleExportInvoicesSMG = systemSettingsAndModulesMgr.hasModule(ABSModules.EXPORTINVOICESSMG);
        moduleBudgetProtection = systemSettingsAndModulesMgr.hasModule(ABSModules.BUDGETPROTECTION);
        moduleBudgetProtectionMLP = systemSettingsAndModulesMgr.hasModule(ABSModules.BUDGETPROTECTIONMLP);
        moduleBDE = systemSettingsAndModulesMgr.hasModule(ABSModules.BDE);
        moduleFAKT = systemSettingsAndModulesMgr.hasModule(ABSModules.FAKT);
        moduleSRCRENT = systemSettingsAndModulesMgr.hasModule(ABSModules.SRCRENT);
        modulePWBBasis = systemSettingsAndModulesMgr.hasModule(ABSModules.PWBBASIS);
        modulePWBRent = systemSettingsAndModulesMgr.hasModule(ABSModules.PWBRENT);
        moduleBM2Excess = systemSettingsAndModulesMgr.hasModule(ABSModules.BM2EXCESS);
        moduleRELATEDLOANBILLING = systemSettingsAndModulesMgr.hasModule(ABSModules.RELATEDLOANBILLING);
        moduleHeavySoil = systemSettingsAndModulesMgr.hasModule(ABSModules.HEAVYSOIL);
        moduleUnderUse = systemSettingsAndModulesMgr.hasModule(ABSModules.UNDERUSE);
        moduleCustomGarmentCharge = systemSettingsAndModulesMgr.hasModule(ABSModules.CUSTOMGARMENTCHARGE);
        moduleWashChangesPerWeek = systemSettingsAndModulesMgr.hasModule(ABSModules.WASHCHANGESPERWEEK);
        moduleCorrectionsInvoicesInAdvance = systemSettingsAndModulesMgr.hasModule(ABSModules.CORRECTIONSINVOICESINADVANCE);
        moduleTrade = systemSettingsAndModulesMgr.hasModule(ABSModules.TRADE);
        moduleVariableServices = systemSettingsAndModulesMgr.hasModule(ABSModules.VARIABLESERVICES);
        moduleImageCare = systemSettingsAndModulesMgr.hasModule(ABSModules.IMAGECARE);
        moduleCustomerInsurancePriceProduct = systemSettingsAndModulesMgr.hasModule(ABSModules.CUSTOMERINSURANCEPRICEPRODUCT);
        moduleTextileControlling = systemSettingsAndModulesMgr.hasModule(ABSModules.TEXTILECONTROLLING);
        moduleBUDGETMGMTINVOICING = systemSettingsAndModulesMgr.hasModule(ABSModules.BUDGETMGMTINVOICING);
        // Textile controlling is treated as present when either module is present. For example,
        // only BUDGETMGMTINVOICING licensed still gives true.
        moduleTextileControlling = moduleTextileControlling || moduleBUDGETMGMTINVOICING;
        hasModuleDirectInvoiceAllServices = systemSettingsAndModulesMgr.hasModule(ABSModules.DIRECTINVOICEALLSERVICES);
        // One check covers both route assistant variants; either module being present is enough.
        moduleRouteAssistant = systemSettingsAndModulesMgr.hasOneOfModules(ABSModules.ROUTEASSISTANT, ABSModules.ROUTEASSISTANTANDROID);
        moduleContractPO = systemSettingsAndModulesMgr.hasModule(ABSModules.CONTRACTPO);
        moduleFreeCleanChange = systemSettingsAndModulesMgr.hasModule(ABSModules.FREECLEANCHANGE);
        moduleResidualValueHistory = systemSettingsAndModulesMgr.hasModule(ABSModules.RESIDUALVALUEHISTORY);
        moduleMinResidualValueAmount = systemSettingsAndModulesMgr.hasModule(ABSModules.MINRESIDUALVALUEAMOUNT);
        moduleInvoiceCurrency = systemSettingsAndModulesMgr.hasModule(ABSModules.INVOICECURRENCY);
        moduleBudgetProtection = systemSettingsAndModulesMgr.hasModule(ABSModules.BUDGETPROTECTION);
        moduleCustomGarmentCharge = systemSettingsAndModulesMgr.hasModule(ABSModules.CUSTOMGARMENTCHARGE);
        moduleChargeSpecialSize = systemSettingsAndModulesMgr.hasModule(ABSModules.CHARGESPECIALSIZE);
        rentBasedOnMax = systemSettingsAndModulesMgr.hasModule(ABSModules.RENTBASEDONMAX);
        invoicePerActivity = systemSettingsAndModulesMgr.hasModule(ABSModules.INVOICEPERACTIVITY);
        moduleAMMCustom = systemSettingsAndModulesMgr.hasModule(ABSModules.AMMCUSTOM);
        moduleAUJCustom = systemSettingsAndModulesMgr.hasModule(ABSModules.AUJCUSTOM);
        moduleUNFCUSTOM = systemSettingsAndModulesMgr.hasModule(ABSModules.UNFCUSTOM);
        moduleAUSCUSTOM = systemSettingsAndModulesMgr.hasModule(ABSModules.AUSCUSTOM);
        moduleMERCHANDISEBUYOUTCHARGE = systemSettingsAndModulesMgr.hasModule(ABSModules.MERCHANDISEBUYOUTCHARGE);
        moduleInvoicePriceAudit = systemSettingsAndModulesMgr.hasModule(ABSModules.INVOICEDPRICEAUDIT);
    }

    /**
     * Most values go through the wrapper methods, which pass errors to the handler and fall back
     * to 0, null or false. The lines that call systemSettingsAndModulesMgr directly have no such
     * wrapper, so an exception from them leaves this method at once and the remaining fields keep
     * their defaults.
     */
    @SuppressWarnings("boxing")
    protected void retrieveSystemSettings() throws ServerArchipelException {

        acceptGiroFormat = getIntSystemSetting("ACCEPTGIROFORMAT");
        bm3RentBasedOnRQA = getIntSystemSetting("BM3RENTBASEDONRQA");

        bFinalizeZeroAmount = getBooleanSystemSetting("FINALIZEZEROAMTINVOICES");

        chargeReplacement = getIntSystemSetting("CHARGEREPLACEMENT");
        chargeReplacedProduct = getBooleanSystemSetting("CHARGEREPLACEDPRODUCT");
        changesPerWeekPricing = getIntSystemSetting("CHANGESPERWEEKPRICING");
        // Direct manager read with no handler wrapping, as are the cluster, fill-cluster,
        // weight-unit and later direct reads.
        checkInvoicedBU = systemSettingsAndModulesMgr.getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "CHECKINVOICEBUSINESSUNIT");

        // Stored through the public setter, which has the same effect as assigning the field.
        setClientInvoicedBasedOn(getIntSystemSetting("CLIENTINVOICEDBASEDON"));
        noRentOnDeliveryStop = getStringSystemSetting("NORENTONDELIEVERYSTOP");

        // Uses the cached hasModule, so the BDE and CORRECTIONSINVOICESINADVANCE answers are
        // stored in modulesRead here.
        hasInvoiceSubscriptions = hasModule(ABSModules.BDE) || hasModule(ABSModules.CORRECTIONSINVOICESINADVANCE);

        clusterSelection = systemSettingsAndModulesMgr.getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "CLUSTERSELECTION");

        creditSqueezeToAR = getBooleanSystemSetting("CREDITSQUEEZETOAR");

        DEBUG_LEVEL = getIntSystemSetting("DEBUG_LEVEL");

        deliveryDaysUS = getBooleanSystemSetting("DELIVERYDAYS_US");

        // Only value 2 turns deletion on; the same setting is read again further down to derive
        // zeroLines.
        deleteZeroLines = getIntSystemSetting("ZEROAMOUNTINVOICELINES") == 2;

        directInvoiceHandlingCharges = getIntSystemSetting("DIRECTINVHANDLINGCHARGES");

        fullUseDeliveryNote = getBooleanSystemSetting("FULLUSEDELIVERYNOTE");

        garmentInsuranceBillDay = getIntSystemSetting("GARMENTINSURANCEBILLDAY");

        creditSqueezeType = getIntSystemSetting("CREDITSQUEEZETYPE");

        underUseMethod = getIntSystemSetting("UNDERUSEMETHOD");

        specialChargeDelPerPieceRent = systemSettingsAndModulesMgr.getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "SPECIALCHARGEDELPIECERENT");

        invoiceInactiveCPLProducts = getIntSystemSetting("INVOICEINACTIVECPLPRODUCT");

        lossForPoolMethod = getIntSystemSetting("LOSSFORPOOLMETHOD");

        invoiceCollapseModels = getBooleanSystemSetting("INVCOLLAPSEMODELS");

        invoiceInsuranceMethod = getIntSystemSetting("INVOICEINSURANCEMETHOD");

        isInvoiceFuturePrice = getBooleanSystemSetting("INVOICEFUTUREPRICE");

        invoicePriceDeterminationMethod = getIntSystemSetting("INVPRICEDETERMMETHOD");

        inAdvancePriceDate = getIntSystemSetting("INADVANCEPRICEDATE");

        isNETPRICEONINVOICE = getBooleanSystemSetting("NETPRICEONINVOICE");

        recordPassiveTruckStock = getBooleanSystemSetting("RECORDPASSIVETRUCKSTOCK");

        chargeSoilOnDelDate = getBooleanSystemSetting("CHARGESOILWGHTONDELDATE");

        fillCluster = systemSettingsAndModulesMgr.getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "FILLCLUSTER");

        onlyMinAmountInvoice = getBooleanSystemSetting("ONLYMINAMOUNTINVOICE");

        recOnSiteInventory = getBooleanSystemSetting("RECORDONSITEINVENTORY");

        roundTotalAmntInvoice = getIntSystemSetting("ROUNDTOTALINVOICEAMNT");

        packingNoteObligated = getBooleanSystemSetting("PACKINGNOTEOBLIGATED");

        setPricePerChange = getBooleanSystemSetting("SETPRICEPERCHANGE");

        settlementActive = getBooleanSystemSetting("SETTLEMENTACTIVE");

        sqOnWearerLevel = getBooleanSystemSetting("SQONWEARERLEVEL");

        soilTicketCopySystemSetting = getIntSystemSetting("SOILTICKETCOPY");

        bm4BillOnBDayOnly = getIntSystemSetting("BM4BILLONBDAYONLY");

        splitSoilTickets = getBooleanSystemSetting("SPLITSOILTICKETS");

        // Both conditions must hold: CHARGEWASHCOGCHG/WEEK must be true and
        // CHANGESWEEKRELATEDTOMAX must equal 2. The same two settings are read again below into
        // their own fields.
        ssCogEnabled = getBooleanSystemSetting("CHARGEWASHCOGCHG/WEEK") && getIntSystemSetting("CHANGESWEEKRELATEDTOMAX") == 2;

        ssChargeWashChangesWeek = getBooleanSystemSetting("CHARGEWASHCHG/WEEK");

        changesWeekRelatedToMax = getIntSystemSetting("CHANGESWEEKRELATEDTOMAX");

        ssChargeWashCOGChangesWeek = getBooleanSystemSetting("CHARGEWASHCOGCHG/WEEK");

        settingEmblemsOnSalesNote = getIntSystemSetting("EMBLEMSONSALESNOTE");

        settingInternalBusinessUnit = getIntSystemSetting("INTERNALBUSINESSUNIT");

        washOnWearerLevel = getBooleanSystemSetting("WASHONWEARERLEVEL");

        weightDecimals = getIntSystemSetting("WEIGHTDECIMALSMANUALINPUT");

        weightUnit = systemSettingsAndModulesMgr.getStringSettingValue(session.getCurrentBusinessUnit().getPlant(), "WEIGHTUNIT");

        weeksWarnLossCharge = getIntSystemSetting("WEEKSWARNLOSSCHARGE");

        warnLossPeriod = getIntSystemSetting("WARNLOSSPERIOD");

        taxDefinition = getStringSystemSetting("TAXDEFINITION");

        useLegalNameBillTo = getBooleanSystemSetting("USELEGALNAMEBILLTO");

        useLegalNameDelTo = getBooleanSystemSetting("USELEGALNAMEDELTO");

        useBillToAddress = getIntSystemSetting("USBILLTOADDRESS");

        useLossWarnPeriodEndCust = getIntSystemSetting("USELOSSWARNPERIODENDCUST");

        useTurnoverGroup = getBooleanSystemSetting("USETURNOVERGROUP");

        freeOfChargeInCplPerDate = getBooleanSystemSetting("FREEOFCHARGEINCPLPERDATE");

        delNoteAllowNegative = getBooleanSystemSetting("DELNOTEALLOWNEGATIVE");

        ssSpcChargePerDelNot = systemSettingsAndModulesMgr.getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "SPECCHARGEPRINTEDNOTE");

        // An integer setting reduced to a flag; only 2 gives true.
        minimumInvoiceAmtPDA = systemSettingsAndModulesMgr.getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "MINIMUMINVOICEAMTPDA") == 2;

        bm2TemporaryStopRentSetting = systemSettingsAndModulesMgr.getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "BM2TEMPORARYSTOPRENT");

        isRouteObligated = systemSettingsAndModulesMgr.getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "ROUTEOBLIGATED");

        settingStoreTestInvoiceJob = systemSettingsAndModulesMgr.getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "STORETESTINVINVOICEJOB");
        settingStoreTestInvoiceJob = false;
        sizeSpecialChargeOptions = systemSettingsAndModulesMgr.getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "SIZESPECIALCHARGEOPTIONS");
        // Sized 6 so that column numbers 1 to 5 can be used directly as indexes; index 0 is never
        // filled.
        lineNoForColumn = new int[6];
        descColumn = new String[6];
        // Builds keys by appending the column number. Column 3, for example, reads
        // GARMENTRENTCOLUMNLINE3 and GARMENTRENTCOLUMN3.
        for (int i = 1; i <= 5; i++) {
            lineNoForColumn[i] = getIntSystemSetting("GARMENTRENTCOLUMNLINE" + i);
            descColumn[i] = getStringSystemSetting("GARMENTRENTCOLUMN" + i);

        }
        // zero amount lines are kept unless the setting is 3
        zeroLines = getIntSystemSetting("ZEROAMOUNTINVOICELINES") != 3;

        coefficientCalculationSS = getIntSystemSetting("COEFFICIENTCALCULATION");
        insuranceLossWarningSS = getIntSystemSetting("INSURANCELOSSWARNING");
        lossChargeInventoryType = getIntSystemSetting("LOSSCHARGEINVENTORYTYPE");
        bpGarmentEmblemProtection = getBooleanSystemSetting("BPGARMENTEMBLEMPROTECTION");

        labelLayoutPrice = getIntSystemSetting("LABELLAYOUTPRICE");

        simpleInvoicePO = getIntSettingValue("SIMPLEINVOICEPO");
    }

    /**
     * Asks the manager on every call, bypassing the modulesRead cache used by hasModule.
     */
    private boolean isHasBDE() {
        return systemSettingsAndModulesMgr.hasModule(ABSModules.BDE);
    }

    public boolean isDelNoteAllowNegative() {
        return delNoteAllowNegative;
    }

    public boolean isFreeOfChargeInCplPerDate() {
        return freeOfChargeInCplPerDate;
    }

    public long getSoldFromStockID() {
        return soldFromStockID;
    }

    /**
     * Replaces the starting value 50 for this instance.
     */
    public void setSoldFromStockID(long soldFromStockID) {
        this.soldFromStockID = soldFromStockID;
    }

    public long getSoldFromTruckStockID() {
        return soldFromTruckStockID;
    }

    /**
     * Replaces the starting value 450 for this instance.
     */
    public void setSoldFromTruckStockID(long soldFromTruckStockID) {
        this.soldFromTruckStockID = soldFromTruckStockID;
    }

    /**
     * @return coefficientCalculationSS
     */
    public int getCoefficientCalculationSS() {
        return coefficientCalculationSS;
    }


    public int getInsuranceLossWarningSS() {
        return insuranceLossWarningSS;
    }

    /**
     * Replaces the INSURANCELOSSWARNING value loaded at construction.
     */
    public void setInsuranceLossWarningSS(int insuranceLossWarningSS) {
        this.insuranceLossWarningSS = insuranceLossWarningSS;
    }

    /**
     * @return moduleAMMCustom
     */
    public boolean isModuleAMMCustom() {
        return moduleAMMCustom;
    }

    /**
     * @return the moduleAUJCustom
     */
    public boolean isModuleAUJCustom() {
        return moduleAUJCustom;
    }

    public int getlossChargeInventoryType() {
        return lossChargeInventoryType;
    }


    /**
     * @return the bpGarmentEmblemProtection
     */
    public boolean isBpGarmentEmblemProtection() {
        return bpGarmentEmblemProtection;
    }

    /**
     * @param bpGarmentEmblemProtection the bpGarmentEmblemProtection to set
     */
    public void setBpGarmentEmblemProtection(boolean bpGarmentEmblemProtection) {
        this.bpGarmentEmblemProtection = bpGarmentEmblemProtection;
    }

    /**
     * @return the labelLayoutPrice
     */
    public int getLabelLayoutPrice() {
        return labelLayoutPrice;
    }


    public boolean isModuleBudgetProtectionMLP() {
        return moduleBudgetProtectionMLP;
    }

    /**
     * @return moduleUNFCustom
     */
    public boolean isModuleUNFCustom() {
        return moduleUNFCUSTOM;
    }

    public boolean isModuleMERCHANDISEBUYOUTCHARGE() {
        return moduleMERCHANDISEBUYOUTCHARGE;
    }

    /**
     * @return moduleAUSCustom
     */
    public boolean isModuleAUSCUSTOM() {
        return moduleAUSCUSTOM;
    }


    /**
     * @return the moduleInvoicePriceAudit
     */
    public boolean isModuleInvoicePriceAudit() {
        return moduleInvoicePriceAudit;
    }

    public int getSimpleInvoicePO() {
        return simpleInvoicePO;
    }
}
