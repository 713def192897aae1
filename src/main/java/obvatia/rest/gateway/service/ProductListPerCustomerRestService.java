/*
 * Creates or updates one customer product-list entry (a customer, product, size and finishing
 * method over a date range) from a REST request, checking every field against system settings,
 * licensed modules, the customer and the product before storing it with its prices, discounts,
 * delivery days and mat ordering data. processProductListPerCustomer is the single path for add
 * and update: it finds or builds the entity, fills fields in a fixed order because later rules
 * read values set earlier (billing method, price usage, delayed even exchange, replacement
 * method), runs the price and discount builders, and only then calls contractServiceUpdate. Every
 * rule failure is thrown as a RestPreconditionFailedException carrying a code. completePlpc maps a
 * loaded entity back into the request DTO, and getProductListPerCustomer serves paged reads
 * through a separate data-access class. The fields hold only collaborators; per-request state
 * lives in local variables and in the entity being filled.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.ABSModules;
import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.Main;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.billing.PLPCBM6;
import obvatia.bl.billing.bm6.FactorsBM6;
import obvatia.bl.contract.Competitor;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerRentDiscount;
import obvatia.bl.customer.CustomerRentPrice;
import obvatia.bl.customer.CustomerReplacementPrice;
import obvatia.bl.customer.CustomerSalesPrice;
import obvatia.bl.customer.CustomerWashDiscount;
import obvatia.bl.customer.CustomerWashPrice;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DefResidualValueScheme;
import obvatia.bl.customer.DeliveryDay;
import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.GainLostReason;
import obvatia.bl.customer.GenericDiscount;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.MatColor;
import obvatia.bl.customer.MatOrderingInfo;
import obvatia.bl.customer.MyDummyGroup;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.bl.customer.SeasonType;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.FinishingCode;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.plant.BusinessUnitActivities;
import obvatia.bl.plant.Employee;
import obvatia.bl.product.Color;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Supplier;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.session.AppServerCache;
import obvatia.dal.billing.PDCustomerImageCarePrice;
import obvatia.dal.billing.bm6.PDPLPCBM6;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDDefResidualValueScheme;
import obvatia.dal.customer.PDGainLostReason;
import obvatia.dal.customer.PDMatColor;
import obvatia.dal.customer.PDMatOrderingInfo;
import obvatia.dal.customer.PDProductListPerCustomer;
import obvatia.dal.customer.PDStandardDeliveryLine;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.PDEmblemTemplate;
import obvatia.dal.plant.PDBusinessUnitActivities;
import obvatia.dal.plant.PDEmployee;
import obvatia.dal.product.PDProductFinishingMethod;
import obvatia.dal.product.PDProductGroup;
import obvatia.dal.rest.PDProductListPerCustomerRest;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.dtos.MatColorTypeDTO;
import obvatia.rest.gateway.dtos.PaginableList;
import obvatia.rest.gateway.dtos.PaginationRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductDeliveryDayTypeDTO;
import obvatia.rest.gateway.dtos.ProductListPerCustomerRequestDTO;
import obvatia.rest.gateway.dtos.ProductListPerCustomerRequestParamDTO;
import obvatia.rest.gateway.dtos.ProductListPerCustomerResponseDTO;
import obvatia.rest.gateway.dtos.RentDiscountTypeDTO;
import obvatia.rest.gateway.dtos.RentPriceTypeDTO;
import obvatia.rest.gateway.dtos.ReplacementPriceTypeDTO;
import obvatia.rest.gateway.dtos.SalesPriceTypeDTO;
import obvatia.rest.gateway.dtos.WashDiscountTypeDTO;
import obvatia.rest.gateway.dtos.WashPriceTypeDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ProductListPerCustomerRestService
    extends GenericService
{
  private AppServerCache appServerCache;
  private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
  private PDCustomerImageCarePrice pdCustomerImageCarePrice;
  private PDPLPCBM6 pdPLPCbm6;
  private PDProductListPerCustomer pdProductListPerCustomer;
  private PDStandardDeliveryLine pdStandardDeliveryLine;
  private PDCustomer pdCustomer;
  private PDEmployee pdEmployee;
  private PDMatColor pdMatColor;
  private PDProductGroup pdProductGroup;
  private PDBusinessUnitActivities pdBusinessUnitActivities;
  private PDEmblemTemplate pdEmblemTemplate;
  private PDGainLostReason pdGainLossReason;
  private PDMatOrderingInfo pdMatOrderingInfo;
  private PDUniqueItem pdUniqueItem;
  private PDDefResidualValueScheme pdDefResidualValueScheme;
  private PDProductFinishingMethod pdProductFinishingMethod;
  private RestServicesCommonMethods servicesUtils;
  private PDProductListPerCustomerRest pdProductListPerCustomerRest;

  /**
   * Each module helper asks the settings manager on every call whether a licensed module is
   * switched on; this class keeps no copy of the answer, so the rules below may query the same
   * module several times in one request.
   */
  private boolean hasUnderuse()
  {
    return this.systemSettingsAndModulesMgr.hasModule(ABSModules.UNDERUSE);
  }

  private boolean hasModuleAutoReplaceDifference()
  {
    return this.systemSettingsAndModulesMgr.hasModule(ABSModules.AUTOREPLACEDIFFERENCE);
  }

  private boolean hasModuleWashChangesPerWeek()
  {
    return this.systemSettingsAndModulesMgr.hasModule(ABSModules.WASHCHANGESPERWEEK);
  }

  private boolean hasModuleInvoicePerActivity()
  {
    return this.systemSettingsAndModulesMgr.hasModule(ABSModules.INVOICEPERACTIVITY);
  }

  private boolean hasMatStorage()
  {
    return this.systemSettingsAndModulesMgr.hasModule(ABSModules.MATSTORAGE);
  }

  private boolean hasPackers()
  {
    return this.systemSettingsAndModulesMgr.hasModule(ABSModules.PACKERS);
  }

  private boolean hasBudgetControl()
  {
    return this.systemSettingsAndModulesMgr.hasModule(ABSModules.BUDGETCONTROL);
  }

  private boolean hasWearerGarmentsBudget()
  {
    return this.systemSettingsAndModulesMgr.hasModule(ABSModules.WEARERGARMENTSBUDGET);
  }

  private boolean hasSrcRent()
  {
    return this.systemSettingsAndModulesMgr.hasModule(ABSModules.SRCRENT);
  }

  private boolean hasDepositStock()
  {
    return this.systemSettingsAndModulesMgr.hasModule(ABSModules.DEPOSITSTOCK);
  }

  private boolean hasBillingMethod6()
  {
    return this.systemSettingsAndModulesMgr.hasModule(ABSModules.BILLINGMETHOD6);
  }

  private boolean hasImageCare()
  {
    return this.systemSettingsAndModulesMgr.hasModule(ABSModules.IMAGECARE);
  }

  /**
   * The setting helpers from here on read named system settings by key. Int settings come back as
   * codes that callers compare with literal numbers, and a failed read surfaces as
   * ServerArchipelException, which processProductListPerCustomer lets propagate to its caller.
   */
  private int ssGarmentRentSpecification()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getIntSettingValue("GARMENTRENTSPECIFICATION");
  }

  private boolean hasAllowPastEndDate()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getBooleanSettingValue("ALLOWPASTENDDATE");
  }

  private boolean hasBill1FlatRatedRent()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getBooleanSettingValue("BILL1FLATRATEDRENT");
  }

  private boolean hasBill2RentBasedOnMin()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getBooleanSettingValue("BILL2RENTBASEDONMIN");
  }

  private boolean hasBill3CircInv()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getBooleanSettingValue("BILL3CIRCULATINGINV");
  }

  private boolean hasBill4PieceRentOnly()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getBooleanSettingValue("BILL4PIECERENTONLY");
  }

  private boolean hasBill5Lease()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getBooleanSettingValue("BILL5LEASE");
  }

  private int ssAllowFreqRelatedPrice()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getIntSettingValue("ALLOWFREQRELATEDPRICE");
  }

  private boolean hasChargeWashCogChgWeek()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getBooleanSettingValue("CHARGEWASHCOGCHG/WEEK");
  }

  private int ssChangesWeekRelatedToMax()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getIntSettingValue("CHANGESWEEKRELATEDTOMAX");
  }

  private int ssBill3PriceType()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getIntSettingValue("BILL3PRICETYPE");
  }

  private boolean hasRecordOnsiteInventory()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getBooleanSettingValue("RECORDONSITEINVENTORY");
  }

  /**
   * The float setting is truncated toward zero, so 12.9 becomes 12, and a missing value yields 0;
   * the result is the default percentage after depreciation for circulating-inventory entries and
   * for new entries outside that method.
   */
  private int ssPercAfterDepreciation()
      throws ServerArchipelException
  {
    Float f = this.systemSettingsAndModulesMgr.getFloatSettingValue("PERCAFTERDEPRECIATION");
    return f != null ? f.intValue() : 0;
  }

  private boolean hasInvWashOnSoilCount()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getBooleanSettingValue("INVWASHBASEDONSOILCOUNT");
  }

  private boolean hasDeliveryDaysUs()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getBooleanSettingValue("DELIVERYDAYS_US");
  }

  private boolean hasFreeOfChargeInCplPerDate()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getBooleanSettingValue("FREEOFCHARGEINCPLPERDATE");
  }

  private boolean hasKeepSalesPerson()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getBooleanSettingValue("KEEPSALESPERSON");
  }

  private int ssReplacementMethod()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getIntSettingValue("REPLACEMENTMETHOD");
  }

  private int ssSrcFrequency()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getIntSettingValue("SRCFREQUENCY");
  }

  private boolean hasDefaultOnSiteInvCount()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getBooleanSettingValue("DEFAULTONSITEINVCOUNT");
  }

  private int ssChargeResValueForGrade()
      throws ServerArchipelException
  {
    return this.systemSettingsAndModulesMgr.getIntSettingValue("CHARGERESVALUEFORGRADE");
  }

  /**
   * Single entry for add and update; addMode and updateMode choose which existence check applies
   * and may be switched inside. The method resolves customer, product, size and finishing method,
   * finds or creates the entity, then derives each field from the request value, defaults and
   * rules, throwing RestPreconditionFailedException with a code at the first violation.
   * Persistence happens only in the final contractServiceUpdate call, after every field, price and
   * discount list has been built, and success is reported with the error code "OK".
   */
  public GatewayResponseDTO processProductListPerCustomer(ProductListPerCustomerRequestDTO plpcType, boolean addMode, boolean updateMode, boolean getMode)
          throws RestWebServicesException, ServerArchipelException
  {
    // The price helper is fetched from the bean container once per call and handed to every price
    // and discount builder and to contractServiceUpdate, so the lookups and saves of one request
    // share the same instance.
    PricesPDHelper pdPrices = Main.getBean(PricesPDHelper.class);

    // Today's date is the fallback start date, the reference for the past-end-date check and the
    // master-account lookup, and the start date given to price and discount entries that carry
    // none.
    java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

    Customer customer = null;
    ProductListPerCustomer plpc = null;
    boolean wasDateActiveNull = false;
    Date plpcDateActive = null;
    // A supplied start date is validated and then converted through LocalDate, so the resulting
    // java.sql.Date carries no time of day and compares cleanly with stored dates.
    if (plpcType.getDateActive() != null) {
      this.servicesUtils.validateDate(plpcType.getDateActive());
      
      plpcDateActive = java.sql.Date.valueOf(ABSDateUtils.fromLongToLocalDate(plpcType.getDateActive().longValue()));
    } else {
      plpcDateActive = currentDate;
      wasDateActiveNull = true;
    }
    
    long customerNumber = plpcType.getCustomerNumber();
    // Through the overload chain this demands an active customer: the customer's end date must lie
    // after plpcDateActive, otherwise CUS002, and an unknown customer number fails with CUS001.
    customer = validateCustomer(customerNumber, plpcDateActive, false);
    
    // Argument 2 fills the garment delivery days and 1 the linen ones. Both lists must be present
    // before billingMethodCheck counts the customer's linen 'B' days and before requested delivery
    // days are matched against the customer's.
    customer.setGarmentDeliveryDays(this.pdCustomer.loadDeliveryDays(customer.getID(), 2));
    customer.setLinenDeliveryDays(this.pdCustomer.loadDeliveryDays(customer.getID(), 1));

    Product product = this.servicesUtils.retrieveProductFromRequest(plpcType.getProductCode(), true, -1L);
    // Products of merchandise type 5 cannot be placed on a customer's list and are refused with
    // PRD109 before any size or finishing method is resolved.
    if (product.getTypeOfMerchandise() == 5) {
      throw new RestPreconditionFailedException("PRD109");
    }

    // The size is resolved against this product's ID, while the finishing method is looked up on
    // its own; whether the two belong together is checked next.
    SizeDefinition size = this.servicesUtils.retrieveSizeDefinitionFromRequest(plpcType
            .getSizeDefinitionCode(), true, false, product.getID());

    FinishingMethod finishingMethod = this.servicesUtils.retrieveFinishingMethodFromRequest(plpcType
            .getFinishingMethodCode(), true, true);

    // The product and finishing method must be linked; PRD113 rejects a pair without such a link,
    // and the ID guard skips the check for a product without a positive ID.
    if ((product.getID() > 0L) && 
      (!this.pdProductFinishingMethod.existsFinMethodSize(product
      .getID(), finishingMethod.getID()))) {
      throw new RestPreconditionFailedException("PRD113");
    }

    // The two lookups differ only in their final flag: true when the caller gave a start date,
    // false when today was filled in.
    if (!wasDateActiveNull) {
      plpc = this.pdProductListPerCustomer.getProductListPerCustomer(plpcDateActive, customer
              .getID(), product
              .getID(), size
              .getID(), finishingMethod
              .getID(), -1, 
              false, 
              false, true);
    }
    else {
      plpc = this.pdProductListPerCustomer.getProductListPerCustomer(plpcDateActive, customer
              .getID(), product
              .getID(), size
              .getID(), finishingMethod
              .getID(), -1, 
              false, 
              false, false);

      // When an add arrives without a start date and an entry already exists, the request is
      // handled as an update; for example, sending the same add twice without dates updates the
      // entry the second time instead of failing with ABS001.
      if ((addMode) && (plpc != null)) {
        addMode = false;
        updateMode = true;
      }

    }

    // An add that finds an entry fails with ABS001, an update that finds none fails with ABS002.
    // Because of the switch above, ABS001 can only be raised when the add carried a start date.
    if ((addMode) && (!updateMode) && (plpc != null)) {
      throw new RestPreconditionFailedException("ABS001");
    }
    if ((!addMode) && (updateMode) && (plpc == null)) {
      throw new RestPreconditionFailedException("ABS002");
    }


    // An existing entry is loaded in full and then bound to the customer validated above, so later
    // rules read the customer object that also carries the freshly loaded delivery days.
    if (plpc != null) {
      this.pdProductListPerCustomer.loadInfo(plpc);
      plpc.setCustomer(customer);
    }

    // plpcNeedsToBeCreated drives a pattern used for almost every field below: a value is written
    // when the entry is new or when the request carries it. On update an absent field keeps its
    // stored value, and a boolean request flag counts as present only when true, so for those
    // flags an update can switch them on but not off.
    boolean plpcNeedsToBeCreated = false;

    if (plpc == null) {
      plpcNeedsToBeCreated = true;
      // The new entity starts with ID -1; the real ID is copied in only when contractServiceUpdate
      // has stored it.
      plpc = new ProductListPerCustomer(-1L);
      plpc.setCustomer(customer);
      plpc.setProduct(product);
      plpc.setSizeDefinition(size);
      plpc.setFinishingMethod(finishingMethod);
      plpc.setDateActive(plpcDateActive);

      // The billing-method-6 sub-record, with an empty delivery-day list, is created only for a
      // new entry on an add and only when that module is on; its weekly usage is filled later in
      // depositStockAction.
      if ((hasBillingMethod6()) && (addMode)) {
        plpc.setPlpcBM6(new PLPCBM6(plpc.getID()));
        plpc.getPlpcBM6().setPlpcBM6DelDays(new ArrayList<>());
      }
    }
    else if (plpcType.getDateActive() != null) {
      plpc.setDateActive(plpcDateActive);
    }

    // An omitted end date becomes the ABS maximum date. It is written only for a new entry, yet
    // the two checks below then compare that maximum date and not an existing entry's stored end
    // date.
    java.sql.Date plpcDateInactive = null;
    if (plpcType.getDateInactive() != null) {
      this.servicesUtils.validateDate(plpcType.getDateInactive());
      
      plpcDateInactive = java.sql.Date.valueOf(ABSDateUtils.fromLongToLocalDate(plpcType.getDateInactive().longValue()));
      plpc.setDateInactive(plpcDateInactive);
    } else {
      plpcDateInactive = ABSDateUtils.getABSMaxDate();
      if (plpcNeedsToBeCreated) {
        plpc.setDateInactive(plpcDateInactive);
      }

    }

    // PLC015 requires the end date not to precede the start date; equal dates pass, so an entry
    // starting and ending on day 10 is accepted.
    if (ABSDateUtils.compareSQLDates(plpcDateInactive, plpcDateActive) < 0) {
      throw new RestPreconditionFailedException("PLC015");
    }

    // Unless ALLOWPASTENDDATE is set, an end date before today fails with PLC016; an end date of
    // today still passes because only a negative comparison is refused.
    if (!hasAllowPastEndDate() && (ABSDateUtils.compareSQLDates(plpcDateInactive, currentDate) < 0)) {
      throw new RestPreconditionFailedException("PLC016");
    }

    // Any lifespan failure reported by the data layer is replaced by PLC043, so the caller sees
    // only that code and not the underlying message.
    try
    {
      this.pdProductListPerCustomer.checkLifespan(plpc);
    }
    catch (ServerArchipelException sae) {
      throw new RestPreconditionFailedException("PLC043");
    }

    // Loading the product group fills its activity and ID, which the business-unit lookup, the
    // residual value scheme default and the billing-method-6 setup check below all read.
    this.pdProductGroup.loadInfo(product.getProductGroup());

    // The product group's activity must be offered by the customer's default business unit; PLC004
    // rejects products with no such pairing.
    BusinessUnitActivities bua = this.pdBusinessUnitActivities.loadBUA(product.getProductGroup().getActivity()
            .getID(), customer
            .getDefaultBU()
            .getID());

    if (bua == null) {
      throw new RestPreconditionFailedException("PLC004");
    }
    // Applies only to a customer whose master account is a different customer with product
    // restriction switched on: the master must hold an entry for the same product, size and
    // finishing method valid today, not on the requested start date, else PLC014.
    if (customer.getMasterAccount() != null) {
      if (customer.getMasterAccount().getID() != customer.getID()) {
        Customer masterAccount = new Customer(customer.getMasterAccount().getID());
        this.pdCustomer.loadInfo(masterAccount);
        if (masterAccount.isRestrictOnMAProducts()) {
          ProductListPerCustomer maPlpc = this.pdProductListPerCustomer.getProductListPerCustomer(currentDate, masterAccount
                  .getID(), product
                  .getID(), size
                  .getID(), finishingMethod
                  .getID(), -1, 
                  false);

          if (maPlpc == null) {
            throw new RestPreconditionFailedException("PLC014");
          }
        }
      }
    }


    // Returns the billing method from the request, or -1 when none was sent. The rules below read
    // this local value in some places and the entity's billing method in others; on update that is
    // the stored value, which billingMethodCheck has required to match any sent one.
    int billingMethod = billingMethodCheck(plpcType, customer, plpc, product, size, plpcNeedsToBeCreated);

    boolean changesPerWeek = plpcType.isChangesPerWeek();
    // Changes per week survives only when requested, the product has merchandise type 2 and the
    // requested billing method is 1 or 5; for example an update that omits the billing method
    // passes -1 here and so stores false when it asks for true.
    if ((!changesPerWeek) || (product.getTypeOfMerchandise() != 2) || (
            (billingMethod != 1) && (billingMethod != 5))) {
      changesPerWeek = false;
    }
    if ((plpcNeedsToBeCreated) || (plpcType.isChangesPerWeek())) {
      plpc.setChangesPerWeek(changesPerWeek);
    }

    int delayedEvenExchange = (plpcType.getDelayedEvenExchange() != null) ? plpcType
            .getDelayedEvenExchange().intValue() : 0;
    // The delayed-even-exchange value from before this request is kept so the delivery-scheme rule
    // further down can tell whether it changed.
    int plpcDEEDExistent = plpc.getDelayedEvenExchange();
    // For merchandise types 1 and 2 the value must lie in 0..7 (PLC055), and with billing method 1
    // plus changes per week it may not be 0 (PLC027); an omitted value counts as 0 in both checks,
    // before any customer default is applied.
    if ((product.getTypeOfMerchandise() == 2) || (product.getTypeOfMerchandise() == 1)) {
      if ((delayedEvenExchange < 0) || (delayedEvenExchange > 7)) {
        throw new RestPreconditionFailedException("PLC055");
      }

      if ((plpc.getBillingMethod() == 1) && (plpc.isChangesPerWeek()) && (delayedEvenExchange == 0)) {
        throw new RestPreconditionFailedException("PLC027");
      }

      // A new entry without a value takes the customer's return setting: the garment one for type
      // 2, the linen one for type 1.
      if (plpcType.getDelayedEvenExchange() == null) {
        if (plpcNeedsToBeCreated) {
          delayedEvenExchange = (product.getTypeOfMerchandise() == 2) ? customer.getReturnGarments() : customer.getReturnLinen();
          plpc.setDelayedEvenExchange(delayedEvenExchange);
        }

      }
      else
        plpc.setDelayedEvenExchange(delayedEvenExchange);
    }
    else
    {
      // Other merchandise types get 0 on a new entry and never take a supplied value.
      if (plpcNeedsToBeCreated) {
        plpc.setDelayedEvenExchange(0);
      }
    }

    rentPricePerFrequencyAction(plpcType, plpc, plpcNeedsToBeCreated, billingMethod);
    
    priceUsageAction(plpcType, plpc, plpcNeedsToBeCreated);

    // The default used when the charge-washes value is omitted is 3 only when washes are charged
    // per change per week, CHANGESWEEKRELATEDTOMAX is 2 and the entry uses changes per week;
    // otherwise it is 0.
    int intDefaultVal = 0;
    if ((this.hasChargeWashCogChgWeek()) && (this.ssChangesWeekRelatedToMax() == 2) && 
      (plpc.isChangesPerWeek())) {
      intDefaultVal = 3;
    }

    // Must follow priceUsageAction, because the circulating-inventory branch of this rule reads
    // the price usage just set.
    chargeWashesOnlyForCOGAction(plpcType, customer, plpc, product, plpcNeedsToBeCreated, intDefaultVal);
    

    // Billing method 2 keeps a minimum quantity or a minimum turn-around, never both non-zero
    // (PLC019). A supplied turn-around must lie in 0..100 and writes both values, an omitted
    // quantity becoming 0; for example turn-around 10 with quantity 5 fails, while turn-around 10
    // alone stores 10 and 0.
    if (plpc.getBillingMethod() == 2) {
      int minimumQuantity = 0;
      if (plpcType.getMinimumQuantity() != null) {
        minimumQuantity = plpcType.getMinimumQuantity().intValue();
      }
      int minTurnAround = product.getMinimumTurnAround();
      if (plpcType.getMinTurnAround() != null) {
        if ((plpcType.getMinTurnAround().intValue() < 0) || (plpcType.getMinTurnAround().intValue() > 100)) {
          throw new RestPreconditionFailedException("PLC056");
        }
        minTurnAround = plpcType.getMinTurnAround().intValue();
        if ((minimumQuantity != 0) && (minTurnAround != 0)) {
          throw new RestPreconditionFailedException("PLC019");
        }
        plpc.setMinimumTurnAround(minTurnAround);
        plpc.setMinimumQuantity(minimumQuantity);
      }
      else {
        // Without a turn-around, an update that explicitly sends quantity 0 fails with PLC019; a
        // new entry takes the product's minimum turn-around and the given or zero quantity.
        if ((minimumQuantity == 0) && (plpcType.getMinimumQuantity() != null) && (!plpcNeedsToBeCreated)) {
          throw new RestPreconditionFailedException("PLC019");
        }
        if (plpcNeedsToBeCreated) {
          plpc.setMinimumTurnAround(minTurnAround);
          plpc.setMinimumQuantity(minimumQuantity);
        }
      }

      // Minimum frequency defaults to 1 and must lie in 1..5 (PLC057); an explicit 5 also requires
      // delayed even exchange 7 (PLC058), checked against the value settled above.
      int minimumFrequency = (plpcType.getMinimumFrequency() != null) ? plpcType
              .getMinimumFrequency().intValue() : 1;

      if ((minimumFrequency < 1) || (minimumFrequency > 5)) {
        throw new RestPreconditionFailedException("PLC057");
      }
      if ((plpcType.getMinimumFrequency() != null) && (minimumFrequency == 5) && 
        (plpc.getDelayedEvenExchange() != 7)) {
        throw new RestPreconditionFailedException("PLC058");
      }

      if ((plpcNeedsToBeCreated) || (plpcType.getMinimumFrequency() != null)) {
        plpc.setMinFrequency(minimumFrequency);
      }
    }
    boolean autoReplacementDifference = plpcType.isAutoReplacementDifference();
    // Auto replacement difference is accepted only with its module, billing method 2, minimum
    // frequency 2 and merchandise type 1; the frequency is read after being set above. Otherwise a
    // new entry gets false and an existing one keeps its value.
    if ((plpcType.isAutoReplacementDifference()) && (hasModuleAutoReplaceDifference()) && 
            (plpc.getBillingMethod() == 2) && (plpc.getMinFrequency() == 2) && (product.getTypeOfMerchandise() == 1))
    {
      plpc.setAutoReplacementDifference(autoReplacementDifference);
    }
    else if (plpcNeedsToBeCreated) {
      plpc.setAutoReplacementDifference(false);
    }

    // For circulating inventory not using price usage 3, inventory billing type defaults to 1 and
    // must be 0..3; 0 is refused for the "*" size (PLC060), 2 outside merchandise type 2 (PLC061),
    // and 3 without RECORDONSITEINVENTORY (PLC062).
    if ((plpc.getBillingMethod() == 3) && (plpc.getPriceUsage() != 3)) {
      int inventoryBillingType = (plpcType.getInventoryBillingType() != null) ? plpcType
              .getInventoryBillingType().intValue() : 1;
      if ((inventoryBillingType < 0) || (inventoryBillingType > 3)) {
        throw new RestPreconditionFailedException("PLC059");
      }

      if ((size.getCode().equals("*")) && (inventoryBillingType == 0)) {
        throw new RestPreconditionFailedException("PLC060");
      }

      if ((product.getTypeOfMerchandise() != 2) && (inventoryBillingType == 2)) {
        throw new RestPreconditionFailedException("PLC061");
      }

      if ((!hasRecordOnsiteInventory()) && (inventoryBillingType == 3))
      {
        throw new RestPreconditionFailedException("PLC062");
      }

      if ((plpcNeedsToBeCreated) || (plpcType.getInventoryBillingType() != null)) {
        plpc.setInventoryBillingType(inventoryBillingType);
      }
    }

    // Overuse charging applies to circulating inventory outside price usage 3, or to billing
    // method 5 with changes per week and the matching module; in every other case a new entry
    // starts with false.
    if (((plpc.getBillingMethod() == 3) && (plpc.getPriceUsage() != 3)) || (
            (plpc.getBillingMethod() == 5) && (plpc.isChangesPerWeek()) && (hasModuleWashChangesPerWeek())))
    {
      boolean chargeOverUse = plpcType.isChargeOveruse();
      if ((plpcNeedsToBeCreated) || (plpcType.isChargeOveruse())) {
        plpc.setChargeOverUse(chargeOverUse);
      }
    }

    else if (plpcNeedsToBeCreated) {
      plpc.setChargeOverUse(false);
    }


    // The percentage after depreciation comes from the request or the PERCAFTERDEPRECIATION
    // setting and must lie in 0..100 (PLC063); outside circulating inventory a new entry still
    // receives the setting value.
    if ((plpc.getBillingMethod() == 3) && (plpc.getPriceUsage() != 3)) {
      int percAfterDepreciation = (plpcType.getPercAfterDepreciation() != null) ? plpcType
              .getPercAfterDepreciation().intValue() : ssPercAfterDepreciation();
      if ((percAfterDepreciation < 0) || (percAfterDepreciation > 100)) {
        throw new RestPreconditionFailedException("PLC063");
      }

      if ((plpcNeedsToBeCreated) || (plpcType.getPercAfterDepreciation() != null)) {
        plpc.setPercentageAfterDepreciation(percAfterDepreciation);
      }
    }

    else if (plpcNeedsToBeCreated) {
      plpc.setPercentageAfterDepreciation(ssPercAfterDepreciation());
    }

    // For billing methods 3 and 4 the pack charging mode defaults to 1 and must be 1..3, with 2
    // and 3 reserved for pack products; both violations share PLC064. Other methods give a new
    // entry 1.
    if ((plpc.getBillingMethod() == 3) || (plpc.getBillingMethod() == 4)) {
      int chargeWashesPack = (plpcType.getChargeWashesPack() != null) ? plpcType
              .getChargeWashesPack().intValue() : 1;
      if ((chargeWashesPack < 1) || (chargeWashesPack > 3)) {
        throw new RestPreconditionFailedException("PLC064");
      }
      if ((!product.isPack()) && ((chargeWashesPack == 2) || (chargeWashesPack == 3))) {
        throw new RestPreconditionFailedException("PLC064");
      }
      if ((plpcNeedsToBeCreated) || (plpcType.getChargeWashesPack() != null)) {
        plpc.setChargeWashesPack(chargeWashesPack);
      }
    }

    else if (plpcNeedsToBeCreated) {
      plpc.setChargeWashesPack(1);
    }

    // Invoice-frequency-related rent price needs the per-activity invoicing module, a customer
    // splitting invoices per activity, circulating inventory with inventory billing type 0 and
    // price usage other than 3.
    if ((hasModuleInvoicePerActivity()) && (customer.isSplitInvoicesPerActivity()) && 
      (plpc.getBillingMethod() == 3) && (plpc.getInventoryBillingType() == 0) && (plpc
      .getPriceUsage() != 3)) {
      boolean invoiceFrequencyRelatedPrice = plpcType.isInvoiceFrequencyRelatedRentPrice();
      if ((plpcNeedsToBeCreated) || (plpcType.isInvoiceFrequencyRelatedRentPrice())) {
        plpc.setInvoiceFreqRelatedRentPrice(invoiceFrequencyRelatedPrice);
      }
    }
    else if (plpcNeedsToBeCreated) {
      plpc.setInvoiceFreqRelatedRentPrice(false);
    }

    // Return stock is taken from the request only for billing method 5; any other method gives a
    // new entry false and leaves an existing value untouched.
    boolean returnStockAllowed = plpcType.isReturnStockAllowed();
    if (plpc.getBillingMethod() == 5) {
      if ((plpcNeedsToBeCreated) || (plpcType.isReturnStockAllowed()))
        plpc.setReturnStockAllowed(returnStockAllowed);
    }
    else if (plpcNeedsToBeCreated) {
      plpc.setReturnStockAllowed(false);
    }

    // Clean count ends up false for the "*" size and true for every other size whatever the
    // request says; on update it is written only when the request sends true.
    boolean cleanCount = plpcType.isCleanCount();
    if (size.getCode().equals("*")) {
      cleanCount = false;
    }
    else if (!plpcType.isCleanCount()) {
      cleanCount = true;
    }


    if ((plpcNeedsToBeCreated) || (plpcType.isCleanCount())) {
      plpc.setCleanCount(cleanCount);
    }

    // Unique coding applies to merchandise types 1 and 2 only: type 1 follows the request, type 2
    // without the flag inherits the customer's garment setting, and billing method 5 forces it on.
    // depositStockAction reads the stored result later.
    boolean codeUniquely = plpcType.isCodeUniquely();
    if ((product.getTypeOfMerchandise() != 1) && (product.getTypeOfMerchandise() != 2)) {
      codeUniquely = false;
    } else {
      if ((product.getTypeOfMerchandise() == 1) && (!plpcType.isCodeUniquely())) {
        codeUniquely = false;
      }
      if ((product.getTypeOfMerchandise() == 2) && (!plpcType.isCodeUniquely())) {
        codeUniquely = customer.isCodeGarmentsUniquely();
      }

      if (plpc.getBillingMethod() == 5) {
        if (!codeUniquely) {
          codeUniquely = true;
        }
      }
    }

    if ((plpcNeedsToBeCreated) || (plpcType.isCodeUniquely())) {
      plpc.setCodeUniquely(codeUniquely);
    }

    // Automatic sales requires a customer that allows it; billing method 4 with charge-washes
    // value 4 forces it on.
    boolean automaticSales = plpcType.isAutomaticSales();
    if (customer.isAllowAutomaticSales()) {
      if (!plpcType.isAutomaticSales()) {
        automaticSales = false;
      }
      if ((plpc.getBillingMethod() == 4) && (plpc
        .getChargeWashesOnlyForCOG() == 4)) {
        automaticSales = true;
      }
    }
    else {
      automaticSales = false;
    }

    if ((plpcNeedsToBeCreated) || (plpcType.isAutomaticSales())) {
      plpc.setAutomaticSales(automaticSales);
    }

    // Checks the stored result, so an existing entry with automatic sales off, billing method 4
    // and value 4 fails with PLC105 when the request does not send the flag as true, because the
    // forced value is then not written.
    if ((plpc.getBillingMethod() == 4) && (plpc
      .getChargeWashesOnlyForCOG() == 4) && (!plpc.isAutomaticSales())) {
      throw new RestPreconditionFailedException("PLC105");
    }

    // Customer relation needs a customer with a positive related setting; billing method 5 forces
    // it on, otherwise the request decides.
    boolean customerRelated = plpcType.isCustomerRelated();
    if (customer.getCustomerRelated() > 0) {
      if (!plpcType.isCustomerRelated()) {
        customerRelated = false;
      }
      if (plpc.getBillingMethod() == 5) {
        customerRelated = true;
      }
    } else {
      customerRelated = false;
    }
    if ((plpcNeedsToBeCreated) || (plpcType.isCustomerRelated())) {
      plpc.setCustomerRelated(customerRelated);
    }

    if ((plpcNeedsToBeCreated) || (plpcType.isAutoReplAfterLifeTime())) {
      plpc.setAutoReplAfterLifeTime(plpcType.isAutoReplAfterLifeTime());
    }

    // Custom code, description and location are checked after assignment, so the limits of 12, 30
    // and 6 characters apply to the resulting value, including one kept from the stored entry; a
    // new entry without them stores null.
    if ((plpcNeedsToBeCreated) || (plpcType.getCustomCode() != null)) {
      plpc.setCustomCode(plpcType.getCustomCode());
    }
    if ((plpc.getCustomCode() != null) && (plpc.getCustomCode().length() > 12)) {
      throw new RestPreconditionFailedException("PLC106");
    }

    if ((plpcNeedsToBeCreated) || (plpcType.getCustomDescription() != null)) {
      plpc.setCustomDescription(plpcType.getCustomDescription());
    }
    if ((plpc.getCustomDescription() != null) && (plpc.getCustomDescription().length() > 30)) {
      throw new RestPreconditionFailedException("PLC107");
    }

    if ((plpcNeedsToBeCreated) || (plpcType.getLocation() != null))
    {
      plpc.setLocation(plpcType.getLocation());
    }
    if ((plpc.getLocation() != null) && (plpc.getLocation().length() > 6)) {
      throw new RestPreconditionFailedException("PLC108");
    }

    // Bundle quantity, maximum washes and special-treatment washes each default to 0 and must stay
    // in 0..9999, failing with PLC065, PLC066 and PLC067 respectively.
    int customBundleQuantity = (plpcType.getCustomBundleQuantity() != null) ? plpcType
            .getCustomBundleQuantity().intValue() : 0;
    if ((customBundleQuantity < 0) || (customBundleQuantity > 9999)) {
      throw new RestPreconditionFailedException("PLC065");
    }
    

    if ((plpcNeedsToBeCreated) || (plpcType.getCustomBundleQuantity() != null)) {
      plpc.setCustomBundleSize(customBundleQuantity);
    }

    int maxWashes = (plpcType.getMaxWashes() != null) ? plpcType.getMaxWashes().intValue() : 0;
    if ((maxWashes < 0) || (maxWashes > 9999)) {
      throw new RestPreconditionFailedException("PLC066");
    }

    if ((plpcNeedsToBeCreated) || (plpcType.getMaxWashes() != null)) {
      plpc.setMaxWashes(maxWashes);
    }

    int numberWashesSpecialTreatment = (plpcType.getNumberWashesSpecialTreatment() != null) ? plpcType
            .getNumberWashesSpecialTreatment().intValue() : 0;
    if ((numberWashesSpecialTreatment < 0) || (numberWashesSpecialTreatment > 9999)) {
      throw new RestPreconditionFailedException("PLC067");
    }

    if ((plpcNeedsToBeCreated) || (plpcType.getNumberWashesSpecialTreatment() != null)) {
      plpc.setNumberWashesSpecialTreatment(numberWashesSpecialTreatment);
    }

    // Soil weight is stored as 0 on a new entry that does not send one.
    if ((plpcNeedsToBeCreated) || (plpcType.getSoilWeight() != null)) {
      plpc.setSoilWeight((plpcType.getSoilWeight() != null) ? plpcType
              .getSoilWeight().floatValue() : 0.0F);
    }

    // The season type is resolved only for merchandise types 1 and 2 with a non-empty code; a code
    // sent for another type still reaches the setter below and stores null.
    SeasonType seasonType = null;
    String seasonTypeCode = plpcType.getSeasonTypeCode();
    if ((((product.getTypeOfMerchandise() == 2) || (product.getTypeOfMerchandise() == 1))) && 
            (plpcType.getSeasonTypeCode() != null) && (!ABSStringUtils.isEmpty(seasonTypeCode))) {
      seasonType = this.servicesUtils.retrieveSeasonType(seasonTypeCode);
    }

    if ((plpcNeedsToBeCreated) || (plpcType.getSeasonTypeCode() != null)) {
      plpc.setSeasonType(seasonType);
    }

    // Charging rent in the inactive season requires a season type resolved in this request, so an
    // update that sends the flag without a season code stores false.
    boolean chargeRentInActiveSeason = plpcType.isChargeRentInActiveSeason();
    if ((seasonType == null) || (!plpcType.isChargeRentInActiveSeason())) {
      chargeRentInActiveSeason = false;
    }

    if ((plpcNeedsToBeCreated) || (plpcType.isChargeRentInActiveSeason())) {
      plpc.setChargeRentInactiveSeason(chargeRentInActiveSeason);
    }

    // Straight even exchange starts from the request when true, else from the stored value. With
    // delayed even exchange 0 and a product exchange method of 2 a new entry defaults to true; any
    // non-zero delayed even exchange turns it off.
    boolean straightEvenExchange = plpcType.isStraightEvenExchange() ? plpcType
            .isStraightEvenExchange() : plpc.isStraightEvenExchange();
    if ((plpc.getDelayedEvenExchange() == 0) && (plpc.getProduct().getExchangeMethod() == 2)) {
      if ((plpcNeedsToBeCreated) && (!plpcType.isStraightEvenExchange())) {
        straightEvenExchange = true;
      }
    } else if (plpc.getDelayedEvenExchange() != 0) {
      straightEvenExchange = false;
    }

    if ((plpcNeedsToBeCreated) || (plpcType.isStraightEvenExchange())) {
      plpc.setStraightEvenExchange(straightEvenExchange);
    }

    // Soil count method defaults to the product's. It is evaluated only when the customer uses
    // soil counts, the product has a non-zero method and merchandise is type 1 or 2, otherwise a
    // new entry gets 0. Method 3 conflicts with straight even exchange and method 2 requires it,
    // both PLC069, read from the stored flag set above.
    int soilCountMethod = (plpcType.getSoilCountMethod() != null) ? plpcType
            .getSoilCountMethod().intValue() : product.getSoilCountMethod();
    if ((!customer.isSoilCount()) || (product.getSoilCountMethod() == 0) || (
            (product.getTypeOfMerchandise() != 1) && (product.getTypeOfMerchandise() != 2))) {

      if (plpcNeedsToBeCreated) {
        plpc.setSoilCountMethod(0);
      }
    }
    else {
      if ((soilCountMethod < 0) || (soilCountMethod > 3)) {
        throw new RestPreconditionFailedException("PLC068");
      }

      if ((soilCountMethod == 3) && (plpc.isStraightEvenExchange())) {
        throw new RestPreconditionFailedException("PLC069");
      }
      if ((soilCountMethod == 2) && (!plpc.isStraightEvenExchange())) {
        throw new RestPreconditionFailedException("PLC069");
      }

      if ((plpcNeedsToBeCreated) || (plpcType.getSoilCountMethod() != null)) {
        plpc.setSoilCountMethod(soilCountMethod);
      }
    }

    // Washing invoiced on soil count applies only to circulating inventory with a soil count
    // method for types 1 and 2; an unset flag falls back to INVWASHBASEDONSOILCOUNT, and PLC020
    // rejects it when the data layer reports another finishing method of the same customer,
    // product and size using it for these dates.
    boolean invWashOnSoilCount = plpcType.isInvWashOnSoilCount();
    if ((plpc.getBillingMethod() != 3) || 
            (((product.getTypeOfMerchandise() != 1) && (product.getTypeOfMerchandise() != 2))) || (
            (plpc.getSoilCountMethod() == 0) || (!customer
            .isSoilCount()))) {
      invWashOnSoilCount = false;
    } else {
      if (!plpcType.isInvWashOnSoilCount()) {
        invWashOnSoilCount = hasInvWashOnSoilCount();
      }
      if ((invWashOnSoilCount) && 
              (this.pdProductListPerCustomer.existsAnotherFinMethodForInvWashBasedOnSoil(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc
              .getSizeDefinition().getID(), plpc
              .getFinishingMethod().getID(), plpc
              .getDateActive(), plpc
              .getDateInactive(), plpc
              .getID())))
      {

        throw new RestPreconditionFailedException("PLC020");
      }
    }

    if ((plpcNeedsToBeCreated) || (plpcType.isInvWashOnSoilCount())) {
      plpc.setInvWashBasedOnSoil(invWashOnSoilCount);
    }

    // Outside billing method 5, a default scheme for the customer's market segment and product
    // group takes precedence when it exists, has a scheme and is not marked use-as-default;
    // otherwise the request code is used, and billing method 6 without a code fails with ABS007.
    ResidualValueScheme residualValueScheme = null;
    String resiualValueSchemeCode = plpcType.getResidualValueSchemeCode();
    if (plpc.getBillingMethod() != 5) {
      DefResidualValueScheme def = this.pdDefResidualValueScheme.getDefaultResidualValueScheme(customer
              .getMarketSegment().getID(), product
              .getProductGroup().getID());
      if ((def != null) && (!def.isUseAsDefault()) && (def
              .getResidualValueScheme() != null)) {
        residualValueScheme = def.getResidualValueScheme();
      }
      else if ((plpcType.getResidualValueSchemeCode() != null) && (!ABSStringUtils.isEmpty(resiualValueSchemeCode))) {
        residualValueScheme = this.servicesUtils.retrieveResidualValueScheme(resiualValueSchemeCode);
      }
      else if ((hasBillingMethod6()) && (billingMethod == 6) && 
              (plpcType.getResidualValueSchemeCode() == null))
      {
        throw new RestPreconditionFailedException("ABS007");
      }

    }

    if ((plpcNeedsToBeCreated) || (plpcType.getResidualValueSchemeCode() != null)) {
      plpc.setResidualValueScheme(residualValueScheme);
    }

    // A delivery scheme is required when delayed even exchange is 7 and either the entry is new or
    // that value changed in this request (PLC103). In every other case the local is null, so an
    // update that sends a code while keeping 7 clears the stored scheme.
    DeliveryScheme deeDeliveryScheme = null;
    String deeDeliverySchemeCode = plpcType.getDeeDeliverySchemeCode();
    if ((plpc.getDelayedEvenExchange() == 7) && 
            ((plpcNeedsToBeCreated) || (plpcDEEDExistent != plpc
            .getDelayedEvenExchange()))) {
      if (ABSStringUtils.isEmpty(deeDeliverySchemeCode)) {
        throw new RestPreconditionFailedException("PLC103");
      }
      deeDeliveryScheme = this.servicesUtils.retrieveDeliveryScheme(deeDeliverySchemeCode, customer
              .getID());
    }
    else {
      deeDeliveryScheme = null;
    }

    if ((plpcNeedsToBeCreated) || (plpcType.getDeeDeliverySchemeCode() != null)) {
      plpc.setDeeDeliveryScheme(deeDeliveryScheme);
    }

    // Customer delivery days come from the garment list for type 2 and the linen list otherwise,
    // with an empty list when none were loaded.
    List<DeliveryDay> custDeliveryDays = (product.getTypeOfMerchandise() == 2) ? customer.getGarmentDeliveryDays() : customer.getLinenDeliveryDays();
    if (custDeliveryDays == null) {
      custDeliveryDays = new ArrayList<>();
    }
    List<DeliveryDay> deliveryDays = null;

    List<ProductDeliveryDayTypeDTO> days = plpcType.getProductDeliveryDayType();

    // Explicit days are read only when DELIVERYDAYS_US is on and delayed even exchange is
    // non-zero; in all other cases the entry receives the customer's days, written when the entry
    // is new or days were sent.
    if ((hasDeliveryDaysUs()) && (plpc.getDelayedEvenExchange() != 0)) {
      deliveryDays = new ArrayList<DeliveryDay>();

      if (days != null) {
        for (ProductDeliveryDayTypeDTO pddt : plpcType.getProductDeliveryDayType()) {
          // Each requested day needs a number and a type of "B" or "D"; PLC070 reports a missing
          // number and PLC071 a missing or other type.
          if (pddt.getDayNumber() == null) {
            throw new RestPreconditionFailedException("PLC070");
          }
          if (pddt.getDeliveryType() == null) {
            throw new RestPreconditionFailedException("PLC071");
          }
          if (!("B".equals(pddt.getDeliveryType())) && (!("D".equals(pddt.getDeliveryType())))) {
            throw new RestPreconditionFailedException("PLC071");
          }

          // the requested day must be one of the customer's delivery days
          boolean custDelDayFound = false;
          if (!custDelDayFound) {
            for (DeliveryDay dd : custDeliveryDays) {
              if (dd.getDayNumber() == pddt.getDayNumber().intValue()) {
                custDelDayFound = true;
                break;
              }
            }
          }
          if (!custDelDayFound) {
            throw new RestPreconditionFailedException("PLC032");
          }

          // A day already stored with type 'P' may only be resent as "P", and since only "B" and
          // "D" pass the check above, resending such a day fails with PLC033.
          boolean isTypeValid = true;
          boolean delDayFound = false;
          if ((!plpcNeedsToBeCreated) && (plpc.getDeliveryDays() != null) && 
                  (!delDayFound)) {
            for (DeliveryDay dd : plpc.getDeliveryDays()) {
              if (dd.getDayNumber() == pddt.getDayNumber().intValue()) {
                isTypeValid = (dd.getDeliveryType() != 'P') || 
                        ("P".equals(pddt.getDeliveryType()));
                delDayFound = true;
              }

            }
          }

          if ((delDayFound) && (!isTypeValid)) {
            throw new RestPreconditionFailedException("PLC033");
          }

          // The day number is narrowed to a byte, which completePlpc reads back with
          // Byte.toUnsignedInt. Days already stored are flagged for update and all others for
          // insert.
          DeliveryDay delDay = new DeliveryDay(new Day(pddt.getDayNumber()
                  .intValue()));
          delDay.setDeliveryType(pddt.getDeliveryType().charAt(0));
          delDay.setDayNumber((byte)pddt.getDayNumber().intValue());
          delDay.setDbFlag(delDayFound ? 'U' : 'I');
          deliveryDays.add(delDay);
        }

        // With the billing-method-6 module, an empty result falls back to the customer's days;
        // without the module it stays empty and a new entry stores no days.
        if ((deliveryDays.isEmpty()) && (hasBillingMethod6())) {
          deliveryDays = custDeliveryDays;
        }

      }

    }
    else {
      deliveryDays = custDeliveryDays;
    }

    if ((plpcNeedsToBeCreated) || (plpcType.getProductDeliveryDayType() != null))
    {
      plpc.setDeliveryDays(deliveryDays);
    }

    // Put-up type defaults to 0 and must be 0..5; type 4 needs mat storage and a product that does
    // not store an active stock location (PLC073), and type 5 needs the packers module (PLC074).
    int specificPutUpType = (plpcType.getSpecificPutUpType() != null) ? plpcType
            .getSpecificPutUpType().intValue() : 0;
    if ((specificPutUpType < 0) || (specificPutUpType > 5)) {
      throw new RestPreconditionFailedException("PLC072");
    }

    if ((specificPutUpType == 4) && ((!hasMatStorage()) || (product
      .isStoreActiveStockLocation()))) {
      throw new RestPreconditionFailedException("PLC073");
    }
    if ((specificPutUpType == 5) && (!hasPackers())) {
      throw new RestPreconditionFailedException("PLC074");
    }

    if ((plpcNeedsToBeCreated) || (plpcType.getSpecificPutUpType() != null)) {
      plpc.setSpecificPutUpType(specificPutUpType);
    }

    // The washing process is resolved only for a non-empty code; an empty code sent on update
    // clears the stored process.
    String washingProcessCode = plpcType.getWashingProcessCode();
    WashingProcess washingProcess = null;
    if (!ABSStringUtils.isEmpty(washingProcessCode)) {
      washingProcess = this.servicesUtils.retrieveWashingProcess(washingProcessCode);
    }

    if ((plpcNeedsToBeCreated) || (plpcType.getWashingProcessCode() != null)) {
      plpc.setWashProcess(washingProcess);
    }

    String finishingCodeStr = plpcType.getFinishingCode();
    FinishingCode finishingCode = null;
    // Finishing codes are resolved only for garments (type 2) with a non-blank code; for other
    // types a sent code stores null.
    if ((product.getTypeOfMerchandise() == 2) && (finishingCodeStr != null) && 
      (!"".equalsIgnoreCase(finishingCodeStr.trim()))) {
      finishingCode = this.servicesUtils.retrieveFinishingCode(finishingCodeStr, true, true);
    }

    if ((plpcNeedsToBeCreated) || (plpcType.getFinishingCode() != null)) {
      plpc.setFinishingCode(finishingCode);
    }

    // Free-of-charge quantity is not taken from the request when the customer's split invoices
    // setting is 2 or FREEOFCHARGEINCPLPERDATE is on; otherwise it must be 0..99999 (PLC075).
    if ((customer.getSplitInvoices() == 2) || (hasFreeOfChargeInCplPerDate())) {
      if (plpcNeedsToBeCreated)
        plpc.setQtyFreeOfCharge(0);
    }
    else {
      int qtyFreeOfCharge = (plpcType.getQtyFreeOfCharge() != null) ? plpcType
              .getQtyFreeOfCharge().intValue() : 0;
      if ((qtyFreeOfCharge < 0) || (qtyFreeOfCharge > 99999)) {
        throw new RestPreconditionFailedException("PLC075");
      }

      if ((plpcNeedsToBeCreated) || (plpcType.getQtyFreeOfCharge() != null)) {
        plpc.setQtyFreeOfCharge(qtyFreeOfCharge);
      }
    }
    // The free-quantity frequency is evaluated only when a positive free quantity is now stored,
    // and must then be 0 or 1 (PLC076).
    if ((customer.getSplitInvoices() == 2) || (hasFreeOfChargeInCplPerDate()) || 
            (plpc.getQtyFreeOfCharge() <= 0)) {
      if (plpcNeedsToBeCreated)
        plpc.setFreeQtyFrequency(0);
    }
    else {
      int freeQtyFrequency = (plpcType.getFreeQtyFrequency() != null) ? plpcType
              .getFreeQtyFrequency().intValue() : 0;
      if ((freeQtyFrequency < 0) || (freeQtyFrequency > 1)) {
        throw new RestPreconditionFailedException("PLC076");
      }

      if ((plpcNeedsToBeCreated) || (plpcType.getFreeQtyFrequency() != null)) {
        plpc.setFreeQtyFrequency(freeQtyFrequency);
      }
    }
    String emblemTemplateCode = plpcType.getEmblemTemplateCode();
    EmblemTemplate emblemTemplate = null;
    // Emblem templates apply to garments only and are looked up by the customer together with the
    // code; a non-positive ID from getUnique means no match and fails with PLC034.
    if ((product.getTypeOfMerchandise() == 2) && (emblemTemplateCode != null) && 
            (!"".equals(emblemTemplateCode.trim()))) {
      emblemTemplate = new EmblemTemplate();
      emblemTemplate.setCustomer(customer);
      emblemTemplate.setCode(emblemTemplateCode);
      long emblemTemplateID = this.pdEmblemTemplate.getUnique(emblemTemplate);
      if (emblemTemplateID <= 0L) {
        throw new RestPreconditionFailedException("PLC034");
      }

      emblemTemplate.setID(emblemTemplateID);
    }

    if ((plpcNeedsToBeCreated) || (plpcType.getEmblemTemplateCode() != null)) {
      plpc.setEmblemTemplate(emblemTemplate);
    }

    // -1 marks an absent employee number. Without KEEPSALESPERSON no lookup happens, so a supplied
    // number stores a null sales person.
    long salesEmployeeNumber = -1L;
    if (plpcType.getSalesEmployeeNumber() != null) {
      salesEmployeeNumber = plpcType.getSalesEmployeeNumber().longValue();
    }

    Employee salesEmployee = null;
    if ((hasKeepSalesPerson()) && (plpcType.getSalesEmployeeNumber() != null)) {
      // The employee must be found for that number in the plant of the customer's default business
      // unit, else PLC035.
      salesEmployee = this.pdEmployee.getEmployeeForNumberAndPlantOfBU(salesEmployeeNumber, customer
              .getDefaultBU().getID(), true);

      if (salesEmployee == null) {
        throw new RestPreconditionFailedException("PLC035");
      }
    }

    if ((plpcNeedsToBeCreated) || (plpcType.getSalesEmployeeNumber() != null)) {
      plpc.setSalesPerson(salesEmployee);
    }

    // Budget relevance ends up true only when the budget control module is on and the request
    // sends true.
    boolean budgetRelevant = plpcType.isBudgetRelevant();
    if (!hasBudgetControl()) {
      budgetRelevant = false;
    } else if (!plpcType.isBudgetRelevant()) {
      budgetRelevant = false;
    }

    if ((plpcNeedsToBeCreated) || (plpcType.isBudgetRelevant())) {
      plpc.setBudgetRelevant(budgetRelevant);
    }

    // The wearer garments budget value is read only when both the module and the customer enable
    // it, and must lie in 0..9999 (PLC077).
    if ((hasWearerGarmentsBudget()) && (customer.isWearerGarmentsBudget())) {
      int wearerGarmentBudgetValue = (plpcType.getWearerGarmentsBudgetValue() != null) ? plpcType
              .getWearerGarmentsBudgetValue().intValue() : 0;
      if ((wearerGarmentBudgetValue < 0) || (wearerGarmentBudgetValue > 9999)) {
        throw new RestPreconditionFailedException("PLC077");
      }

      if ((plpcNeedsToBeCreated) || (plpcType.getWearerGarmentsBudgetValue() != null)) {
        plpc.setWearerGarmentsBudgetValue(wearerGarmentBudgetValue);
      }

    }

    // A new entry without an EAN number stores -999.
    if ((plpcNeedsToBeCreated) || (plpcType.getEanNumber() != null)) {
      plpc.setEANNumber((plpcType.getEanNumber() != null) ? plpcType
              .getEanNumber().intValue() : -999);
    }

    // Replacement method applies to merchandise type 1 only; its default is 0 when the product has
    // no auto-replacement value and the REPLACEMENTMETHOD setting otherwise.
    if (product.getTypeOfMerchandise() == 1) {
      int defaultSrcMethod;
      if (product.getAutoReplacement() == 0.0D)
        defaultSrcMethod = 0;
      else {
            defaultSrcMethod = ssReplacementMethod();
      }
      

      int srcMethod = plpcType.getSrcMethod() != null ? plpcType.getSrcMethod().intValue() : defaultSrcMethod;

      // Outside billing method 6 the method must be 0..3 (PLC078), auto replacement difference
      // forces 0, and method 1 conflicts with any soil count method (PLC079).
      if ((!hasBillingMethod6()) || (plpc.getBillingMethod() != 6))
      {
        if ((srcMethod < 0) || (srcMethod > 3)) {
          throw new RestPreconditionFailedException("PLC078");
        }

        if ((plpc.isAutoReplacementDifference()))
          srcMethod = 0;
        if ((srcMethod == 1) && (plpc.getSoilCountMethod() != 0)) {
          throw new RestPreconditionFailedException("PLC079");
        }
        if ((plpcNeedsToBeCreated) || (plpcType.getSrcMethod() != null)) {
          plpc.setSrcMethod(srcMethod);
        }


      }
      else if (plpcNeedsToBeCreated) {
        plpc.setSrcMethod(0);
      }
      else
      {
        determineInventoryMaintPercUsingBM6Factors(plpc, plpcType);

      }
    }
    else if (plpcNeedsToBeCreated) {
      plpc.setSrcMethod(0);
    }

    // Method 1 stores a soil-count percentage, method 2 an inventory percentage defaulting to the
    // product's auto-replacement value, method 3 a quantity; percentages must lie in 0..100
    // (PLC080, PLC081) and the quantity may not exceed the inventory in circulation (PLC082).
    if (plpc.getSrcMethod() == 1) {
      float srcPercSoilCount = plpcType.getSrcPercSoilCount() != null ? plpcType
              .getSrcPercSoilCount().floatValue() : 0.0F;
      if ((srcPercSoilCount < 0.0F) || (srcPercSoilCount > 100.0F)) {
        throw new RestPreconditionFailedException("PLC080");
      }

      if ((plpcNeedsToBeCreated) || (plpcType.getSrcPercSoilCount() != null)) {
        plpc.setSrcPercentageSoilCount(srcPercSoilCount);
      }

    }

    if (plpc.getSrcMethod() == 2) {
      float srcPercInventory = plpcType.getSrcPercInventory() != null ? plpcType
              .getSrcPercInventory().floatValue() : Double.valueOf(
              product.getAutoReplacement()).floatValue();
      if ((srcPercInventory < 0.0F) || (srcPercInventory > 100.0F)) {
        throw new RestPreconditionFailedException("PLC081");
      }

      if ((plpcNeedsToBeCreated) || (plpcType.getSrcPercInventory() != null)) {
        plpc.setSrcPercentageInventory(srcPercInventory);
      }

    }

    if (plpc.getSrcMethod() == 3) {
      int srcQuantity = plpcType.getSrcQuantity() != null ? plpcType
              .getSrcQuantity().intValue() : 0;
      if ((srcQuantity < 0) || (srcQuantity > plpc.getInventoryInCirc())) {
        throw new RestPreconditionFailedException("PLC082");
      }

      if ((plpcNeedsToBeCreated) || (plpcType.getSrcQuantity() != null)) {
        plpc.setSrcQuantity(srcQuantity);
      }

    }

    boolean deliverReplacementQty = (!plpcType.isDeliverReplacementQty()) || (plpcType
      .isDeliverReplacementQty());
    // Without a replacement method the deliver-replacement flag is forced off.
    if (plpc.getSrcMethod() == 0) {
      deliverReplacementQty = false;
    }
    if ((plpcNeedsToBeCreated) || (plpcType.isDeliverReplacementQty())) {
      plpc.setDeliverReplaceQty(deliverReplacementQty);
    }


    // Methods 2 and 3 need a frequency from the request or the SRCFREQUENCY setting, limited to
    // 1..3 (PLC083).
    if ((plpc.getSrcMethod() == 2) || (plpc.getSrcMethod() == 3)) {
      int srcFrequency = plpcType.getSrcFrequency() != null ? plpcType
              .getSrcFrequency().intValue() : ssSrcFrequency();
      if ((srcFrequency < 1) || (srcFrequency > 3)) {
        throw new RestPreconditionFailedException("PLC083");
      }

      if ((plpcNeedsToBeCreated) || (plpcType.getSrcFrequency() != null)) {
        plpc.setSrcFrequency(srcFrequency);
      }

    }

    // Rent charging for replacements requires the SRC rent module and a replacement method, and
    // must be 0 or 1 (PLC084); otherwise a new entry gets 0.
    if ((hasSrcRent()) && (plpc.getSrcMethod() != 0)) {
      int srcChargeRent = plpcType.getSrcChargeRent() != null ? plpcType
              .getSrcChargeRent().intValue() : 0;
      if ((srcChargeRent < 0) || (srcChargeRent > 1)) {
        throw new RestPreconditionFailedException("PLC084");
      }

      if ((plpcNeedsToBeCreated) || (plpcType.getSrcChargeRent() != null)) {
        plpc.setSrcChargeRent(srcChargeRent);
      }

    }
    else if (plpcNeedsToBeCreated) {
      plpc.setSrcChargeRent(0);
    }

    // On-site inventory counting uses the request when true, else DEFAULTONSITEINVCOUNT, and is
    // forced off without a soil count method or outside types 1 and 2.
    boolean onSiteInventoryCount = plpcType.isOnSiteInventoryCount() ? plpcType
            .isOnSiteInventoryCount() : hasDefaultOnSiteInvCount();
    if ((plpc.getSoilCountMethod() == 0) || (
            (product.getTypeOfMerchandise() != 1) && (product.getTypeOfMerchandise() != 2))) {

      onSiteInventoryCount = false;
    }

    if ((plpcNeedsToBeCreated) || (plpcType.isOnSiteInventoryCount())) {
      plpc.setOnSiteInventoryCount(onSiteInventoryCount);
    }

    // CHARGERESVALUEFORGRADE 1 makes true the default; 0, or a customer not charging residual
    // value, forces false. Unlike most fields above this one is written on every call, so an
    // update without the flag resets it to that default, e.g. setting 1 with a charging customer
    // stores true.
    boolean defaultChargeResValueNewOnly = ssChargeResValueForGrade() == 1;
    boolean chargeResValueNewOnly = plpcType.isChargeResValueNewOnly() ? plpcType
            .isChargeResValueNewOnly() : defaultChargeResValueNewOnly;
    if ((ssChargeResValueForGrade() == 0) || (!customer
            .isChargeResidualValue())) {
      chargeResValueNewOnly = false;
    }
    plpc.setChargeResValueNewOnly(chargeResValueNewOnly);

    String gainReasonCode = plpcType.getGainReasonCode();
    // The gain reason is resolved from whatever code was sent and written when the entry is new or
    // a code is present.
    GainLostReason gainLostReason = this.servicesUtils.retrieveGainReasonCodeFromRequest(gainReasonCode, true);

    if ((plpcNeedsToBeCreated) || (plpcType.getGainReasonCode() != null)) {
      plpc.setGainReason(gainLostReason);
    }

    String gainCompetitorCode = plpcType.getGainCompetitorCode();
    Competitor gainCompetitor = null;
    // A blank competitor code counts as none, so sending one on update clears the stored
    // competitor.
    if ((gainCompetitorCode != null) && (!"".equals(gainCompetitorCode.trim()))) {
      gainCompetitor = this.servicesUtils.retrieveCompetitorCodeFromRequest(gainCompetitorCode);

    }

    if ((plpcNeedsToBeCreated) || (plpcType.getGainCompetitorCode() != null)) {
      plpc.setGainedFrom(gainCompetitor);
    }

    // Loss reason and loss competitor are processed only when the resulting end date differs from
    // the ABS maximum date; an open-ended entry leaves both unchanged.
    if (ABSDateUtils.compareSQLDates(plpc.getDateInactive(), ABSDateUtils.getABSMaxDate()) != 0) {
      gainLossReasonAction(plpcType, plpc, plpcNeedsToBeCreated);
      lossCompetitorAction(plpcType, plpc, plpcNeedsToBeCreated);
    }
    // Runs after unique coding and the season type are settled, since deposit stock reads the
    // coding flag and the seasonal rental rule inside it reads the season type.
    depositStockAction(plpcType, addMode, updateMode, customer, plpc, product, size, finishingMethod, plpcNeedsToBeCreated, billingMethod);

    imageCareAction(plpcType, plpc);

    // Mat ordering data applies to merchandise type 1 with a size other than "*", and only when
    // the request carries a mat ordering info type; an existing entry reuses its stored record,
    // otherwise a new one is bound to the entry's current ID, -1 for a new entry.
    boolean isMatApplicable = (product.getTypeOfMerchandise() == 1) && (!size.getCode().equals("*"));
    boolean isMatProvided = (isMatApplicable) && (plpcType.getMatOrderingInfoType() != null);
    MatOrderingInfo matOrderingInfo = null;
    List<MatColor> matColors = null;
    boolean matOrderingInfoNeedsToBeCreated = false;

    if (isMatProvided) {
      matOrderingInfoNeedsToBeCreated = true;
      if (!plpcNeedsToBeCreated) {
        matOrderingInfo = this.pdMatOrderingInfo.getMatOrderingInfo(plpc.getID(), false);
        matOrderingInfoNeedsToBeCreated = matOrderingInfo == null;
      }

      if (matOrderingInfoNeedsToBeCreated) {
        matOrderingInfo = new MatOrderingInfo(plpc.getID());
      }

      matOrderingInfo.setProductListPerCustomer(plpc);

      int matOrderingInfoType = plpcType.getMatOrderingInfoType() != null ? plpcType
              .getMatOrderingInfoType().intValue() : 0;
      // The mat ordering info type has no usable default here and must be 1..3 (PLC085).
      if ((matOrderingInfoType < 1) || (matOrderingInfoType > 3)) {
        throw new RestPreconditionFailedException("PLC085");
      }

      matOrderingInfo.setMatOrderingInfoType(matOrderingInfoType);

      int matCustomizationReason = plpcType.getMatCustomizationReason() != null ? plpcType
              .getMatCustomizationReason().intValue() : 1;
      if ((matCustomizationReason < 1) || (matCustomizationReason > 3)) {
        throw new RestPreconditionFailedException("PLC086");
      }

      if ((matOrderingInfoNeedsToBeCreated) || (plpcType.getMatCustomizationReason() != null)) {
        matOrderingInfo.setCustomizationReason(matCustomizationReason);
      }

      // Without a grade code the default grade for new garments is resolved anyway and must exist
      // (PLC087), but it is written only to a new mat record.
      String matGradeCode = plpcType.getMatGradeCode();
      QualityGrade matQualityGrade = null;
      if ((plpcType.getMatGradeCode() != null) && (matGradeCode != null) && 
              (!"".equalsIgnoreCase(matGradeCode))) {
        matQualityGrade = this.servicesUtils.retrieveQualityGradeFromRequest(matGradeCode, false);
      }
      else {
        matQualityGrade = getDefaultMatQualityGrade();
        if (matQualityGrade == null) {
          throw new RestPreconditionFailedException("PLC087");
        }

      }

      if ((matOrderingInfoNeedsToBeCreated) || (plpcType.getMatGradeCode() != null)) {
        matOrderingInfo.setQualityGrade(matQualityGrade);
      }

      long matSupplierNumber = plpcType.getMatSupplierNumber() != null ? plpcType
              .getMatSupplierNumber().longValue() : 0L;
      Supplier matSupplier = null;
      // A positive supplier number is looked up; otherwise the product's own supplier is used.
      if (matSupplierNumber > 0L) {
        matSupplier = this.servicesUtils.retrieveSupplier(matSupplierNumber);
      }
      else {
        matSupplier = product.getSupplier();
      }

      if ((matOrderingInfoNeedsToBeCreated) || (plpcType.getMatSupplierNumber() != null)) {
        matOrderingInfo.setSupplier(matSupplier);
      }

      // Backing 1..3, border width 1..2, border material up to 30 characters, thickness 1..4,
      // shape 1..4 and direction 1..2 each default to 1 where numeric and fail with their own
      // code; actual width and length accept any value.
      int matBacking = plpcType.getMatBacking() != null ? plpcType
              .getMatBacking().intValue() : 1;
      if ((matBacking < 1) || (matBacking > 3)) {
        throw new RestPreconditionFailedException("PLC088");
      }

      if ((matOrderingInfoNeedsToBeCreated) || (plpcType.getMatBacking() != null)) {
        matOrderingInfo.setBacking(matBacking);
      }

      int matBorderWidth = plpcType.getMatBorderWidth() != null ? plpcType
              .getMatBorderWidth().intValue() : 1;
      if ((matBorderWidth < 1) || (matBorderWidth > 2)) {
        throw new RestPreconditionFailedException("PLC089");
      }

      if ((matOrderingInfoNeedsToBeCreated) || (plpcType.getMatBorderWidth() != null)) {
        matOrderingInfo.setBorderWidth(matBorderWidth);
      }

      String matBorderMaterial = plpcType.getMatBorderMaterial();
      if ((matOrderingInfoNeedsToBeCreated) || (matBorderMaterial != null)) {
        if ((matBorderMaterial != null) && (matBorderMaterial.length() > 30)) {
          throw new RestPreconditionFailedException("PLC104");
        }
        matOrderingInfo.setBorderMaterial(matBorderMaterial);
      }

      int matThickness = plpcType.getMatThickness() != null ? plpcType
              .getMatThickness().intValue() : 1;
      if ((matThickness < 1) || (matThickness > 4)) {
        throw new RestPreconditionFailedException("PLC098");
      }

      if ((matOrderingInfoNeedsToBeCreated) || (plpcType.getMatThickness() != null)) {
        matOrderingInfo.setThickness(matThickness);
      }

      double matActualWidth = plpcType.getMatActualWidth() != null ? plpcType
              .getMatActualWidth().doubleValue() : 0.0D;
      if ((matOrderingInfoNeedsToBeCreated) || (plpcType.getMatActualWidth() != null)) {
        matOrderingInfo.setActualWidth(matActualWidth);
      }

      double matActualLength = plpcType.getMatActualLength() != null ? plpcType
              .getMatActualLength().doubleValue() : 0.0D;
      if ((matOrderingInfoNeedsToBeCreated) || (plpcType.getMatActualLength() != null)) {
        matOrderingInfo.setActualLength(matActualLength);
      }

      int matShape = plpcType.getMatShape() != null ? plpcType
              .getMatShape().intValue() : 1;
      if ((matShape < 1) || (matShape > 4)) {
        throw new RestPreconditionFailedException("PLC090");
      }

      if ((matOrderingInfoNeedsToBeCreated) || (plpcType.getMatShape() != null)) {
        matOrderingInfo.setShape(matShape);
      }

      if ((matOrderingInfoNeedsToBeCreated) || (plpcType.getMatLogoFilePathOriginal() != null)) {
        matOrderingInfo.setLogoFilePathOriginal(plpcType.getMatLogoFilePathOriginal());
      }

      if ((matOrderingInfoNeedsToBeCreated) || (plpcType.getMatLogoFilePathProduction() != null)) {
        matOrderingInfo.setLogoFilePathProduction(plpcType.getMatLogoFilePathProduction());
      }

      int matDirection = plpcType.getMatDirection() != null ? plpcType
              .getMatDirection().intValue() : 1;
      if ((matDirection < 1) || (matDirection > 2)) {
        throw new RestPreconditionFailedException("PLC091");
      }

      if ((matOrderingInfoNeedsToBeCreated) || (plpcType.getMatDirection() != null)) {
        matOrderingInfo.setDirection(matDirection);
      }

      if ((matOrderingInfoNeedsToBeCreated) || (plpcType.getMatColorPaletteLogo() != null)) {
        matOrderingInfo.setColorPaletteLogo(plpcType.getMatColorPaletteLogo());
      }

      if ((matOrderingInfoNeedsToBeCreated) || (plpcType.getMatColorPaletteBackground() != null))
      {
        matOrderingInfo.setColorPaletteBackground(plpcType.getMatColorPaletteBackground());
      }

      // Returns the null passed in when no colors were sent, so for a new entry
      // contractServiceUpdate then stores no colors.
      matColors = matColorTypeAction(plpcType, plpc, matOrderingInfo, matColors, matOrderingInfoNeedsToBeCreated);
    }

    // The six builders run after every field is settled because they read billing method, price
    // usage, the charge-washes value and the date range; each replaces the entity's list of its
    // type with the entries sent and leaves it untouched when none are sent.
    rentPriceTypeAction(plpcType, pdPrices, currentDate, plpc);
    washPriceTypeAction(plpcType, pdPrices, currentDate, plpc);
    replacementPriceTypeAction(plpcType, pdPrices, currentDate, plpc);
    salesPriceTypeAction(plpcType, pdPrices, currentDate, plpc);
    rentDiscountTypeAction(plpcType, pdPrices, currentDate, plpc);
    washDiscountTypeAction(plpcType, pdPrices, currentDate, plpc);

    // Persistence happens here, after all validation and after every price and discount list has
    // been built.
    contractServiceUpdate(pdPrices, currentDate, customer, plpc, product, size, finishingMethod, plpcNeedsToBeCreated, matOrderingInfo, matColors, matOrderingInfoNeedsToBeCreated);

    // Failures never reach this point; they leave the method as exceptions carrying their codes.
    GatewayResponseDTO response = new GatewayResponseDTO();
    response.setErrorCode("OK");
    return response;
  }

  /**
   * Maps a loaded entity and its mat data back into a request DTO, the reverse of the processing
   * above: missing references become empty codes, -1 and 0 mark absent employees and suppliers,
   * and each price or discount entry yields one DTO entry. matColors is a raw list expected to
   * hold MatColor objects.
   */
  public static ProductListPerCustomerRequestDTO completePlpc(ProductListPerCustomer plpc, MatOrderingInfo matOrderingInfo, ArrayList matColors)
  {
    ProductListPerCustomerRequestDTO plpcType = new ProductListPerCustomerRequestDTO();
    plpcType.setRentPriceType(new ArrayList<>());
    plpcType.setWashPriceType(new ArrayList<>());
    plpcType.setReplacementPriceType(new ArrayList<>());
    plpcType.setSalesPriceType(new ArrayList<>());
    plpcType.setRentDiscountType(new ArrayList<>());
    plpcType.setWashDiscountType(new ArrayList<>());
    plpcType.setProductDeliveryDayType(new ArrayList<>());
    plpcType.setMatColorType(new ArrayList<>());

    plpcType.setProductCode(plpc.getProduct() != null ? plpc.getProduct().getCode() : "");
    plpcType.setSizeDefinitionCode(plpc.getSizeDefinition() != null ? plpc.getSizeDefinition().getCode() : "");
    plpcType.setFinishingMethodCode(plpc.getFinishingMethod() != null ? plpc.getFinishingMethod().getCode() : "");
    
    plpcType.setDateActive(Long.valueOf(ABSDateUtils.fromDateToLong(plpc.getDateActive())));
    plpcType.setDateInactive(Long.valueOf(ABSDateUtils.fromDateToLong(plpc.getDateInactive())));
    plpcType.setBillingMethod(plpc.getBillingMethod());
    plpcType.setChangesPerWeek(plpc.isChangesPerWeek());
    plpcType.setRentPricePerFrequency(plpc.isRentPriceFrequency());
    plpcType.setChargeWashOnlyForCOG(plpc.getChargeWashesOnlyForCOG());
    // The turn-around is truncated to int through a double, so 12.7 becomes 12, while the
    // percentage after depreciation is rounded, so 12.7 becomes 13.
    plpcType.setMinTurnAround(Integer.valueOf((int)Double.valueOf(plpc.getMinimumTurnAround()).doubleValue()));
    plpcType.setMinimumQuantity(plpc.getMinimumQuantity());
    plpcType.setMinimumFrequency(plpc.getMinFrequency());
    plpcType.setAutoReplacementDifference(plpc.isAutoReplacementDifference());
    plpcType.setPriceUsage(plpc.getPriceUsage());
    plpcType.setInventoryBillingType(plpc.getInventoryBillingType());
    plpcType.setChargeOveruse(plpc.isChargeOverUse());
    plpcType.setPercAfterDepreciation(Math.round(plpc.getPercentageAfterDepreciation()));
    plpcType.setChargeWashesPack(plpc.getChargeWashesPack());
    plpcType.setInvoiceFrequencyRelatedRentPrice(plpc.isInvoiceFreqRelatedRentPrice());
    plpcType.setInvWashOnSoilCount(plpc.isInvWashBasedOnSoil());
    plpcType.setReturnStockAllowed(plpc.isReturnStockAllowed());
    

    // The type numbers match those used when saving: 2 rent, 1 wash, 3 replacement, 4 sales; an
    // element of another class still adds an empty DTO entry.
    List pricesRent = plpc.getAllPrices(2);
    if ((pricesRent != null) && (!pricesRent.isEmpty())) {
      Iterator itPrices = pricesRent.iterator();
      while (itPrices.hasNext()) {
        RentPriceTypeDTO rentPriceType = new RentPriceTypeDTO();
        Object price = itPrices.next();
        if ((price instanceof CustomerRentPrice)) {
          CustomerRentPrice priceRent = (CustomerRentPrice)price;
          rentPriceType.setRentPrice((float)priceRent.getPrice());
          rentPriceType.setTypeOfRent(Integer.valueOf(priceRent.getTypeOfRent()));
          // Only rent type 8 carries an invoice frequency number.
          if (priceRent.getTypeOfRent() == 8) {
            rentPriceType.setInvoiceFrequencyNumber(Integer.valueOf(priceRent.getInvoiceFrequencyNumber()));
          }
          rentPriceType.setChangesPerWeek(priceRent.getChangesPerWeek());
          rentPriceType.setStartDate(Long.valueOf(ABSDateUtils.fromDateToLong(priceRent.getStartDate())));
        }
        plpcType.getRentPriceType().add(rentPriceType);
      }
    }

    List pricesWash = plpc.getAllPrices(1);
    if ((pricesWash != null) && (!pricesWash.isEmpty())) {
      Iterator itPrices = pricesWash.iterator();
      while (itPrices.hasNext()) {
        WashPriceTypeDTO priceWashType = new WashPriceTypeDTO();
        Object price = itPrices.next();
        if ((price instanceof CustomerWashPrice)) {
          CustomerWashPrice priceWash = (CustomerWashPrice)price;
          priceWashType.setWashPrice((float)priceWash.getPrice());
          priceWashType.setTypeOfWash(Integer.valueOf(priceWash.getPriceType()));
          priceWashType.setStartDate(Long.valueOf(ABSDateUtils.fromDateToLong(priceWash.getStartDate())));
        }
        plpcType.getWashPriceType().add(priceWashType);
      }
    }

    List pricesReplacement = plpc.getAllPrices(3);
    if ((pricesReplacement != null) && (!pricesReplacement.isEmpty())) {
      Iterator itPrices = pricesReplacement.iterator();
      while (itPrices.hasNext()) {
        ReplacementPriceTypeDTO priceReplacementType = new ReplacementPriceTypeDTO();
        Object price = itPrices.next();
        if ((price instanceof CustomerReplacementPrice)) {
          CustomerReplacementPrice priceReplacement = (CustomerReplacementPrice)price;
          priceReplacementType.setReplacementPrice((float)priceReplacement.getPrice());
          priceReplacementType.setStartDate(Long.valueOf(ABSDateUtils.fromDateToLong(priceReplacement.getStartDate())));
        }
        plpcType.getReplacementPriceType().add(priceReplacementType);
      }
    }
    List pricesSales = plpc.getAllPrices(4);
    if ((pricesSales != null) && (!pricesSales.isEmpty())) {
      Iterator itPrices = pricesSales.iterator();
      while (itPrices.hasNext()) {
        SalesPriceTypeDTO priceSalesType = new SalesPriceTypeDTO();
        Object price = itPrices.next();
        if ((price instanceof CustomerSalesPrice)) {
          CustomerSalesPrice priceSales = (CustomerSalesPrice)price;
          priceSalesType.setSalesPrice((float)priceSales.getPrice());
          priceSalesType.setStartDate(Long.valueOf(ABSDateUtils.fromDateToLong(priceSales.getStartDate())));
        }
        plpcType.getSalesPriceType().add(priceSalesType);
      }
    }
    // Discount lists use 2 for rent and 1 for wash, the same numbers contractServiceUpdate saves
    // with.
    List rentsDiscout = plpc.getAllDiscounts(2);
    if ((rentsDiscout != null) && (!rentsDiscout.isEmpty())) {
      Iterator itPrices = rentsDiscout.iterator();
      while (itPrices.hasNext()) {
        RentDiscountTypeDTO rentDiscountType = new RentDiscountTypeDTO();
        Object price = itPrices.next();
        if ((price instanceof CustomerRentDiscount)) {
          CustomerRentDiscount discountRent = (CustomerRentDiscount)price;
          rentDiscountType.setRentDiscount(Float.valueOf((float)discountRent.getDiscount()));
          rentDiscountType.setStartDate(Long.valueOf(ABSDateUtils.fromDateToLong(discountRent.getStartDate())));
        }
        plpcType.getRentDiscountType().add(rentDiscountType);
      }
    }

    List washsDiscout = plpc.getAllDiscounts(1);
    if ((washsDiscout != null) && (!washsDiscout.isEmpty())) {
      Iterator itPrices = washsDiscout.iterator();
      while (itPrices.hasNext()) {
        WashDiscountTypeDTO washDiscountType = new WashDiscountTypeDTO();
        Object price = itPrices.next();
        if ((price instanceof CustomerWashDiscount)) {
          CustomerWashDiscount discountWash = (CustomerWashDiscount)price;
          washDiscountType.setWashDiscount(Float.valueOf((float)discountWash.getDiscount()));
          washDiscountType.setStartDate(Long.valueOf(ABSDateUtils.fromDateToLong(discountWash.getStartDate())));
        }
        plpcType.getWashDiscountType().add(washDiscountType);
      }
    }
    

    plpcType.setDelayedEvenExchange(plpc.getDelayedEvenExchange());
    plpcType.setSeasonTypeCode(plpc.getSeasonType() != null ? plpc.getSeasonType().getCode() : "");
    plpcType.setChargeRentInActiveSeason(plpc.isChargeRentInactiveSeason());
    plpcType.setStraightEvenExchange(plpc.isStraightEvenExchange());
    plpcType.setResidualValueSchemeCode(plpc.getResidualValueScheme() != null ? plpc.getResidualValueScheme().getCode() : "");
    plpcType.setDeeDeliverySchemeCode(plpc.getDeeDeliveryScheme() != null ? plpc.getDeeDeliveryScheme().getCode() : "");
    List<DeliveryDay> deliveryDays = plpc.getDeliveryDays();
    if ((deliveryDays != null) && (!deliveryDays.isEmpty())) {
      Iterator<DeliveryDay> itDelivery = deliveryDays.iterator();
      while (itDelivery.hasNext()) {
        ProductDeliveryDayTypeDTO prDeliveryDayType = new ProductDeliveryDayTypeDTO();
        DeliveryDay day = itDelivery.next();
        // Byte.toUnsignedInt reverses the byte narrowing done when delivery days are built,
        // keeping numbers above 127 positive.
        prDeliveryDayType.setDayNumber(Byte.toUnsignedInt(day.getDayNumber()));
        prDeliveryDayType.setDeliveryType(String.valueOf(day.getDeliveryType()));
        plpcType.getProductDeliveryDayType().add(prDeliveryDayType);
      }
    }
    plpcType.setSoilCountMethod(plpc.getSoilCountMethod());
    plpcType.setCleanCount(plpc.isCleanCount());
    plpcType.setCodeUniquely(plpc.isCodeUniquely());
    plpcType.setAutomaticSales(plpc.isAutomaticSales());
    plpcType.setCustomerRelated(plpc.isCustomerRelated());
    plpcType.setAutoReplAfterLifeTime(plpc.isAutoReplAfterLifeTime());
    plpcType.setCustomCode(plpc.getCustomCode());
    plpcType.setCustomDescription(plpc.getCustomDescription());
    plpcType.setLocation(plpc.getLocation());
    plpcType.setCustomBundleQuantity(Integer.valueOf(plpc.getCustomBundleSize()));
    plpcType.setMaxWashes(Integer.valueOf(plpc.getMaxWashes()));
    plpcType.setSpecificPutUpType(plpc.getSpecificPutUpType());
    plpcType.setWashingProcessCode(plpc.getWashProcess() != null ? plpc.getWashProcess().getCode() : "");
    plpcType.setFinishingCode(plpc.getFinishingCode() != null ? plpc.getFinishingCode().getCode() : "");
    plpcType.setNumberWashesSpecialTreatment(Integer.valueOf(plpc.getNumberWashesSpecialTreatment()));
    plpcType.setQtyFreeOfCharge(Integer.valueOf(plpc.getQtyFreeOfCharge()));
    plpcType.setFreeQtyFrequency(Integer.valueOf(plpc.getFreeQtyFrequency()));
    plpcType.setSoilWeight(plpc.getSoilWeight());
    plpcType.setEmblemTemplateCode(plpc.getEmblemTemplate() != null ? plpc.getEmblemTemplate().getCode() : "");
    plpcType.setSalesEmployeeNumber(plpc.getSalesPerson() != null ? Long.valueOf(plpc.getSalesPerson().getEmployeeNumber()) : Long.valueOf(-1L));
    plpcType.setBudgetRelevant(plpc.isBudgetRelevant());
    plpcType.setWearerGarmentsBudgetValue(Integer.valueOf(plpc.getWearerGarmentsBudgetValue()));
    plpcType.setEanNumber(Long.valueOf(plpc.getEANNumber()));
    plpcType.setSrcMethod(plpc.getSrcMethod());
    plpcType.setSrcPercSoilCount(Float.valueOf(plpc.getSrcPercentageSoilCount()));
    plpcType.setSrcPercInventory(Float.valueOf(plpc.getSrcPercentageInventory()));
    plpcType.setSrcQuantity(Integer.valueOf(plpc.getSrcQuantity()));
    plpcType.setDeliverReplacementQty(plpc.isDeliverReplaceQty());
    plpcType.setSrcFrequency(plpc.getSrcFrequency());
    plpcType.setSrcChargeRent(plpc.getSrcChargeRent());
    plpcType.setOnSiteInventoryCount(plpc.isOnSiteInventoryCount());
    plpcType.setChargeResValueNewOnly(plpc.isChargeResValueNewOnly());
    plpcType.setGainReasonCode(plpc.getGainReason() != null ? plpc.getGainReason().getCode() : "");
    plpcType.setGainCompetitorCode(plpc.getGainedFrom() != null ? plpc.getGainedFrom().getCode() : "");
    plpcType.setLossReasonCode(plpc.getLostReason() != null ? plpc.getLostReason().getCode() : "");
    plpcType.setLossCompetitorCode(plpc.getLostTo() != null ? plpc.getLostTo().getCode() : "");
    plpcType.setDepositStockAllowed(plpc.isDepositStockAllowed());
    plpcType.setDepositStockLocation(plpc.getDepositStockLocation());
    plpcType.setDepositStockChargePercentage(Integer.valueOf((int)plpc.getDepositStockChargePercentage()));
    plpcType.setRemark(plpc.getRemark());

    if (matOrderingInfo != null) {
      plpcType.setMatOrderingInfoType(matOrderingInfo.getMatOrderingInfoType());
      plpcType.setMatCustomizationReason(matOrderingInfo.getCustomizationReason());
      plpcType.setMatGradeCode(matOrderingInfo.getQualityGrade() != null ? matOrderingInfo.getQualityGrade().getCode() : "");
      plpcType.setMatSupplierNumber(matOrderingInfo.getSupplier() != null ? Long.valueOf(matOrderingInfo.getSupplier().getSupplierNumber()) : Long.valueOf(0L));
      plpcType.setMatBacking(matOrderingInfo.getBacking());
      plpcType.setMatBorderWidth(matOrderingInfo.getBorderWidth());
      plpcType.setMatBorderMaterial(matOrderingInfo.getBorderMaterial());
      plpcType.setMatThickness(matOrderingInfo.getThickness());
      // Width and length are truncated to whole numbers for the DTO.
      plpcType.setMatActualWidth((int)matOrderingInfo.getActualWidth());
      plpcType.setMatActualLength((int)matOrderingInfo.getActualLength());
      plpcType.setMatShape(matOrderingInfo.getShape());
      plpcType.setMatLogoFilePathOriginal(matOrderingInfo.getLogoFilePathOriginal());
      plpcType.setMatLogoFilePathProduction(matOrderingInfo.getLogoFilePathProduction());
      plpcType.setMatDirection(matOrderingInfo.getDirection());
      plpcType.setMatColorPaletteLogo(matOrderingInfo.getColorPaletteLogo());
      plpcType.setMatColorPaletteBackground(matOrderingInfo.getColorPaletteBackground());

      if ((matColors != null) && (!matColors.isEmpty())) {
        MatColor matColor = null;
        Iterator matColorIt = matColors.iterator();
        while (matColorIt.hasNext()) {
          MatColorTypeDTO matColorType = new MatColorTypeDTO();
          matColor = (MatColor)matColorIt.next();
          matColorType.setSequenceNumber(Integer.valueOf(matColor.getSequenceNumber()));
          matColorType.setMatColor(Integer.valueOf(matColor.getMatColorType()));
          matColorType.setColorCode(matColor.getColor() != null ? matColor.getColor().getCode() : "");
          plpcType.getMatColorType().add(matColorType);
        }
      }
    }
    
    return plpcType;
  }

  /**
   * Validates the charge-washes value by the entity's billing method: methods 1 and 5 go through
   * bm5Lease, 2 forces 0, 3 computes the value from price usage, and 4 checks the range. The value
   * is written when the entry is new or the request carries one.
   */
  private void chargeWashesOnlyForCOGAction(ProductListPerCustomerRequestDTO plpcType, Customer customer, ProductListPerCustomer plpc, Product product, boolean plpcNeedsToBeCreated, int intDefaultVal)
          throws ServerArchipelException, RestPreconditionFailedException
  {
    int chargeWashesOnlyForCOG = plpcType.getChargeWashOnlyForCOG() != null ? plpcType
            .getChargeWashOnlyForCOG().intValue() : intDefaultVal;
    
    
    switch (plpc.getBillingMethod()) {
      case 1:
      case 5:  
        bm5Lease(plpc, chargeWashesOnlyForCOG);
        break;
      case 2:
        chargeWashesOnlyForCOG = 0;
        
        break;
      case 3:  
        chargeWashesOnlyForCOG = bm3CirculatingInventory(plpcType, plpc);
        
        break;
      case 4:  
        bm4PieceRentOnly(customer, product, chargeWashesOnlyForCOG);
        break;
      default:
        break;
    }
    
    
    if ((plpcNeedsToBeCreated) || (plpcType.getChargeWashOnlyForCOG() != null)) {
      plpc.setChargeWashesOnlyForCOG(chargeWashesOnlyForCOG);
    }
  }

  /**
   * For merchandise types 1 and 2 the value must be 0..4, and 4 needs a customer allowing
   * automatic sales; other types pass unchecked.
   */
  private static void bm4PieceRentOnly(Customer customer, Product product, int chargeWashesOnlyForCOG)
      throws RestPreconditionFailedException
  {
    if ((product.getTypeOfMerchandise() == 1) || (product.getTypeOfMerchandise() == 2)) {
      if ((chargeWashesOnlyForCOG < 0) || (chargeWashesOnlyForCOG > 4)) {
        throw new RestPreconditionFailedException("ABS005", "<ChargeWashesOnlyForCOG> !");
      }

      if ((!customer.isAllowAutomaticSales()) && 
              (chargeWashesOnlyForCOG == 4)) {
        throw new RestPreconditionFailedException("ABS005", "<Billing Method> !, <ChargeWashesOnlyForCOG> !, <Customer.AllowAutomaticSales = 'Y'> !");
      }
    }
  }

  /**
   * With price usage 0 or 3 the requested value is returned and only 0 or 1 are accepted; any
   * other price usage returns 0 whatever was sent, e.g. price usage 2 with a request of 1 yields
   * 0.
   */
  private static int bm3CirculatingInventory(ProductListPerCustomerRequestDTO plpcType, ProductListPerCustomer plpc)
      throws RestPreconditionFailedException
  {
    int chargeWashesOnlyForCOG = 0;
    if ((plpc.getPriceUsage() == 0) || (plpc.getPriceUsage() == 3)) {
      if ((plpcType.getChargeWashOnlyForCOG() != null) && 
              (plpcType.getChargeWashOnlyForCOG().intValue() != 0) && 
              (plpcType.getChargeWashOnlyForCOG().intValue() != 1)) {
        throw new RestPreconditionFailedException("ABS005", null, "<ChargeWashesOnlyForCOG> !, <PriceUsage> !");
      }
      chargeWashesOnlyForCOG = plpcType.getChargeWashOnlyForCOG() != null ? plpcType
              .getChargeWashOnlyForCOG().intValue() : 0;
    }
    return chargeWashesOnlyForCOG;
  }

  /**
   * Only 0 and 3 get through: 0 returns from the first branch, 3 returns there only when all three
   * conditions hold and otherwise reaches the final throw, and any other value fails inside the
   * first branch.
   */
  private void bm5Lease(ProductListPerCustomer plpc, int chargeWashesOnlyForCOG) throws ServerArchipelException, RestPreconditionFailedException
  {
    // value 3 is only accepted when washes are charged per changes per week
    if (((hasChargeWashCogChgWeek()) && (ssChangesWeekRelatedToMax() == 2) && (plpc.isChangesPerWeek()))
            || (chargeWashesOnlyForCOG != 3))
    {
      if ((chargeWashesOnlyForCOG != 0) && 
              (chargeWashesOnlyForCOG != 3)) {
        throw new RestPreconditionFailedException("ABS005", "<ChargeWashesOnlyForCOG> !");
      }
      return;
    }
    throw new RestPreconditionFailedException("ABS005", "<ChargeWashesOnlyForCOG> !");
  }

  /**
   * Price usage is handled only when BILL3PRICETYPE is non-zero and the billing method is 3;
   * otherwise it is left untouched. An explicit value must be 0..3 and is always written, while an
   * omitted one takes the setting value 1, 2 or 3, else 0, for new entries only.
   */
  private void priceUsageAction(ProductListPerCustomerRequestDTO plpcType, ProductListPerCustomer plpc, boolean plpcNeedsToBeCreated)
      throws ServerArchipelException, RestPreconditionFailedException
  {
    int priceUsage = plpcType.getPriceUsage() != null ? plpcType.getPriceUsage().intValue() : 0;
    if ((ssBill3PriceType() != 0) && (plpc.getBillingMethod() == 3)) {
      if ((priceUsage < 0) || (priceUsage > 3)) {
        throw new RestPreconditionFailedException("ABS005", " <PriceUsage> !");
      }

      if (plpcType.getPriceUsage() == null) {
        switch (ssBill3PriceType()) {
          case 1:
            priceUsage = 1;
            break;
          case 2:
            priceUsage = 2;
            break;
          case 3:
            priceUsage = 3;
            break;

          default:
            priceUsage = 0;
        }

        if (plpcNeedsToBeCreated) {
          plpc.setPriceUsage(priceUsage);
        }
      }
      else
        plpc.setPriceUsage(priceUsage);
    }
  }

  /**
   * The flag survives only with requested billing method 1, and when ALLOWFREQRELATEDPRICE is 0 it
   * is refused for entries whose delayed even exchange, settled earlier, is non-zero.
   */
  private void rentPricePerFrequencyAction(ProductListPerCustomerRequestDTO plpcType, ProductListPerCustomer plpc, boolean plpcNeedsToBeCreated, int billingMethod)
      throws ServerArchipelException, RestPreconditionFailedException
  {
    boolean rentPricePerFrequency = plpcType.isRentPricePerFrequency();
    if ((rentPricePerFrequency) && (billingMethod != 1)) {
      rentPricePerFrequency = false;
    }
    if ((ssAllowFreqRelatedPrice() == 0) && (rentPricePerFrequency)) {
      if (plpc.getDelayedEvenExchange() != 0)
        throw new RestPreconditionFailedException("ABS005", " <RentPricePerFrequency, DelayedEvenExchange> !");
    }
    if ((plpcNeedsToBeCreated) || (plpcType.isRentPricePerFrequency())) {
      plpc.setRentPriceFrequency(rentPricePerFrequency);
    }
  }

  /**
   * Deposit stock needs its module, a customer allowing it, unique coding and merchandise type 2.
   * On update, when the request asks for it, the entry already has it, but those conditions no
   * longer hold, it is turned off only if no unique items of that customer, product, size and
   * finishing method remain in deposit stock, else PLC042.
   */
  private void depositStockAction(ProductListPerCustomerRequestDTO plpcType, boolean addMode, boolean updateMode, Customer customer, ProductListPerCustomer plpc, Product product, SizeDefinition size, FinishingMethod finishingMethod, boolean plpcNeedsToBeCreated, int billingMethod)
          throws ServerArchipelException, RestPreconditionFailedException
  {
    boolean depositStockAllowed = plpcType.isDepositStockAllowed();
    if ((!hasDepositStock()) || (!customer.isDepositStockAllowed()) || (
            (!plpc.isCodeUniquely()) || (product
            .getTypeOfMerchandise() != 2)))
    {
      depositStockAllowed = false;
    }
    if ((plpcNeedsToBeCreated) || (plpcType.isDepositStockAllowed())) {
      if ((!plpcNeedsToBeCreated) && (plpcType.isDepositStockAllowed()) && (plpc.isDepositStockAllowed()) && 
              (!depositStockAllowed)) {
        long noOfUniqueItems = this.pdUniqueItem.countUniqueItemsInDepositStock(customer.getID(), product
                .getID(), size
                .getID(), finishingMethod
                .getID());
        if (noOfUniqueItems != 0L) {
          throw new RestPreconditionFailedException("PLC042");
        }
      }
      plpc.setDepositStockAllowed(depositStockAllowed);
    }
    // The location is taken only while deposit stock is allowed and is limited to 6 characters
    // (PLC109); the charge percentage applies to circulating inventory and must be 0..100
    // (PLC101).
    if ((plpc.isDepositStockAllowed()) && (
            (plpcNeedsToBeCreated) || (plpcType.getDepositStockLocation() != null))) {
      plpc.setDepositStockLocation(plpcType.getDepositStockLocation());
    }
    if ((plpc.getDepositStockLocation() != null) && 
            (plpc.getDepositStockLocation().length() > 6)) {
      throw new RestPreconditionFailedException("PLC109");
    }
    if ((plpc.isDepositStockAllowed()) && (plpc.getBillingMethod() == 3)) {
      double depositStockChargePercentage = plpcType.getDepositStockChargePercentage() != null ? plpcType
              .getDepositStockChargePercentage().doubleValue() : 0.0D;
      if ((depositStockChargePercentage < 0.0D) || (depositStockChargePercentage > 100.0D))
      {
        throw new RestPreconditionFailedException("PLC101");
      }
      if ((plpcNeedsToBeCreated) || (plpcType.getDepositStockChargePercentage() != null)) {
        plpc.setDepositStockChargePercentage(depositStockChargePercentage);
      }
    }
    if ((plpcNeedsToBeCreated) || (plpcType.getRemark() != null)) {
      plpc.setRemark(plpcType.getRemark());
    }
    seasonalRentalAction(plpcType, addMode, updateMode, plpc, product);

    // For requested billing method 6 the weekly usage is mandatory; a differing value is copied
    // into the sub-record and flagged as changed.
    if (hasBillingMethod6()) {
      if ((billingMethod == 6) && 
              (plpcType.getWeeklyUsage() == null)) {
        throw new RestPreconditionFailedException("ABS007", null, "WeeklyUsage is mandatory for BillingMethod 6.");
      }
      
      if ((plpc.getPlpcBM6() != null) && (plpcType.getWeeklyUsage() != null) && 
              (plpc.getPlpcBM6().getWeeklyUsage() != plpcType.getWeeklyUsage().intValue())) {
        plpc.getPlpcBM6().setWeeklyUsage(plpcType.getWeeklyUsage().intValue());
        plpc.getPlpcBM6().setChangedWeeklyUsage(true);
      }
    }
  }

  /**
   * Looks the code up in the competitor table; a missing row and a non-positive ID both end in
   * PLC041 with the code in the message. A blank code sent clears the stored competitor.
   */
  private static void lossCompetitorAction(ProductListPerCustomerRequestDTO plpcType, ProductListPerCustomer plpc, boolean plpcNeedsToBeCreated) throws ServerArchipelException, RestPreconditionFailedException
  {
    String lossCompetitorCode = plpcType.getLossCompetitorCode();
    Competitor lossCompetitor = null;
    if ((lossCompetitorCode != null) && (!"".equals(lossCompetitorCode.trim()))) {
      long competitorID = -1L;
      try {
        competitorID = HelperService.getIDByCode("COMPETITOR", "CODE", "COMPETITOR_ID", lossCompetitorCode);
      } catch (ExhaustedResultSetException erse) {
                competitorID = -1L;
      }
      
      if (competitorID <= 0L) {
        throw new RestPreconditionFailedException("PLC041", null, "LossCompetitorCode not found! Code " + lossCompetitorCode);
      }
      
      lossCompetitor = new Competitor(competitorID);
    }
    if ((plpcNeedsToBeCreated) || (plpcType.getLossCompetitorCode() != null))
    {
      plpc.setLostTo(lossCompetitor);
    }
  }

  /**
   * The code must exist and the loaded reason must be flagged as a lost reason; both failures use
   * PLC040, the second adding the flag value to the message.
   */
  private void gainLossReasonAction(ProductListPerCustomerRequestDTO plpcType, ProductListPerCustomer plpc, boolean plpcNeedsToBeCreated) throws ServerArchipelException, RestPreconditionFailedException
  {
    String lossReasonCode = plpcType.getLossReasonCode();
    GainLostReason lossReason = null;
    if ((lossReasonCode != null) && (!"".equalsIgnoreCase(lossReasonCode.trim()))) {
      long lossReasonCodeID = -1L;
      try {
        lossReasonCodeID = HelperService.getIDByCode("GAINLOSTREASON", "CODE", "GAINLOSTREASON_ID", lossReasonCode);
      } catch (ExhaustedResultSetException erse) {
                lossReasonCodeID = -1L;
      }
      
      if (lossReasonCodeID <= 0L) {
        throw new RestPreconditionFailedException("PLC040", null, "LossReasonCode not found! Code " + lossReasonCode);
      }
      
      lossReason = new GainLostReason(lossReasonCodeID);
      this.pdGainLossReason.loadInfo(lossReason);
      if (lossReason.isLostReason() != true) {
        throw new RestPreconditionFailedException("PLC040", null, "LossReasonCode not found! Code " + lossReasonCode + " LossReason " + lossReason.isLostReason());
      }
    }
    if ((plpcNeedsToBeCreated) || (plpcType.getLossReasonCode() != null))
    {
      plpc.setLostReason(lossReason);
    }
  }

  /**
   * Builds the mat color list from the request, returning the argument unchanged when no colors
   * are sent. Each entry needs sequence 0..999 and color type 1 or 2, and each pair must be
   * unique: sending type 1 with sequence 5 twice produces the key "1;5" twice and fails with
   * PLC037.
   */
  private List<MatColor> matColorTypeAction(ProductListPerCustomerRequestDTO plpcType, ProductListPerCustomer plpc, MatOrderingInfo matOrderingInfo, List<MatColor> matColors, boolean matOrderingInfoNeedsToBeCreated)
          throws RestPreconditionFailedException, ServerArchipelException
  {
    if ((plpcType.getMatColorType() == null) || (plpcType.getMatColorType().isEmpty())) {
      return matColors;
    }

    MatColor matColor = null;
    matColors = new ArrayList<>();
    HashMap combinationsOfSeqNrAndColorType = new HashMap<>();

    for (MatColorTypeDTO matColorType : plpcType.getMatColorType()) {
      int sequenceNumber = matColorType.getSequenceNumber() != null ? matColorType
              .getSequenceNumber().intValue() : 0;
      if ((sequenceNumber < 0) || (sequenceNumber > 999)) {
        throw new RestPreconditionFailedException("PLC092");
      }

      int colorType = matColorType.getMatColor() != null ? matColorType
              .getMatColor().intValue() : 0;
      if ((colorType < 1) || (colorType > 2)) {
        throw new RestPreconditionFailedException("PLC093");
      }

      String key = colorType + ";" + sequenceNumber;
      if (combinationsOfSeqNrAndColorType.containsKey(key)) {
        throw new RestPreconditionFailedException("PLC037");
      }
      combinationsOfSeqNrAndColorType.put(key, String.valueOf("-"));

      boolean matColorNeedsToBeCreated = false;
      // For a new mat record every color is inserted; otherwise the stored color with the same
      // type and sequence is updated and any not found is inserted.
      if (matOrderingInfoNeedsToBeCreated) {
        matColorNeedsToBeCreated = true;
      } else {
        matColor = this.pdMatColor.getUnique(matOrderingInfo.getID(), colorType, sequenceNumber);
        matColorNeedsToBeCreated = matColor == null;
      }

      if (matColorNeedsToBeCreated) {
        matColor = new MatColor();
        matColor.setProductListPerCustomer(plpc);
        matColor.setSequenceNumber(sequenceNumber);
        matColor.setMatColorType(colorType);
        matColor.setDbFlag('I');
      } else {
        matColor.setDbFlag('U');
      }

      String colorCode = matColorType.getColorCode();
      Color color = null;
      if ((colorCode != null) && (!"".equals(colorCode.trim()))) {
        long colorID = -1L;
        try {
          // An unknown color code fails with PRD044; a blank code stores no color.
          colorID = HelperService.getIDByCode("COLOR", "CODE", "COLOR_ID", colorCode);
        } catch (ExhaustedResultSetException erse) {
          throw new RestPreconditionFailedException("PRD044");
        }

        color = new Color(colorID);
      }
      if ((matColorNeedsToBeCreated) || (matColorType.getColorCode() != null)) {
        matColor.setColor(color);
      }

      matColors.add(matColor);
    }

    return matColors;
  }

  /**
   * Persists the assembled entry. A new entry goes through the contract service together with its
   * mat record, and the returned ID is copied back before colors are stored and billing-method-6
   * weekly usage is created. An existing entry is updated, then its price and discount lists are
   * saved and mat data is created or stored.
   */
  private void contractServiceUpdate(PricesPDHelper pdPrices, java.sql.Date currentDate, Customer customer, ProductListPerCustomer plpc, Product product, SizeDefinition size, FinishingMethod finishingMethod, boolean plpcNeedsToBeCreated, MatOrderingInfo matOrderingInfo, List<MatColor> matColors, boolean matOrderingInfoNeedsToBeCreated)
          throws ServerArchipelException
  {
    if (plpcNeedsToBeCreated) {
      plpc.setID(this.contractService.addProductListPerCustomerAndSDL(plpc, null, matOrderingInfo, -1L, false, false).getID());
     
      if (matColors != null) {
        this.pdMatColor.storeAll(plpc.getID(), matColors);
      }

      if (hasBillingMethod6()) {
        this.pdProductListPerCustomer.callRecalculationDeliveryVariations(plpc.getPlpcBM6(), "createWeeklyUsage");
      }

    }
    else {
      // The underlying standard delivery lines must have their end date moved when any of them
      // ends after the entry's new end date; e.g. a line ending on day 30 against a new end on day
      // 20 sets the flag.
      boolean updateUnderlyingSDLEndDate = false;

      DTOStandardDeliveryLineLoadParameters sdlLoadDTO = new DTOStandardDeliveryLineLoadParameters();
      sdlLoadDTO.setId(plpc.getID());
      sdlLoadDTO.setLine(true);
      sdlLoadDTO.setLoadAditional(true);

      List<StandardDeliveryLine> sdLines = this.pdStandardDeliveryLine.loadAll(sdlLoadDTO);

      if (!updateUnderlyingSDLEndDate) {
        for (StandardDeliveryLine sdl : sdLines) {
          if (ABSDateUtils.compareSQLDates(sdl.getDateInactive(), plpc.getDateInactive()) > 0) {
            updateUnderlyingSDLEndDate = true;
          }
        }
      }

      boolean quitMat = false;

      // The end date still stored is read before the update so the mat and reactivation rules can
      // compare old and new.
      Date prevPlpcEndDate = this.pdProductListPerCustomer.loadPLPCminInfo(plpc.getID()).getDateInactive();

      // The quit-mat flag is raised only with mat storage, auto flag 13 present, a product storing
      // an active stock location, an end date changed to something other than the maximum date,
      // and at least one unique item flagged for quitting.
      if ((hasMatStorage()) && (this.appServerCache.getAutoFlag(13) != null) && 
              (product.isStoreActiveStockLocation()) && 
              (ABSDateUtils.compareSQLDates(prevPlpcEndDate, plpc
              .getDateInactive()) != 0) && 
              (ABSDateUtils.compareSQLDates(ABSDateUtils.getABSMaxDate(), plpc
              .getDateInactive()) != 0))
      {



        long noOfMatItems = this.pdUniqueItem.countUniqueItemFlagForQuitMat(customer
                .getID(), plpc
                .getDateInactive(), product
                .getID(), size
                .getID(), finishingMethod
                .getID());
        if (noOfMatItems > 0L) {
          quitMat = true;
        }

      }

      // An entry whose old end date lies before today and whose new end date lies after today is
      // reactivated with its returned quantity reset; for example old end day 10, today day 15,
      // new end day 20.
      if ((ABSDateUtils.compareSQLDates(prevPlpcEndDate, plpc.getDateInactive()) < 0) && 
              (ABSDateUtils.compareSQLDates(prevPlpcEndDate, currentDate) < 0) && 
              (ABSDateUtils.compareSQLDates(currentDate, plpc.getDateInactive()) < 0)) {
        plpc.setQuantityReturned(0);
        plpc.setReactivate(true);
      }

      this.contractService.updateProductListPerCustomer(plpc, updateUnderlyingSDLEndDate, quitMat, false);

      // Type numbers 2, 1, 3, 4 and 9 cover rent, wash, replacement, sales and image care prices,
      // matching the builders above; discounts are saved for rent and wash only.
      pdPrices.saveAllCustomerPrices(2, plpc, plpc.getAllPrices(2));
      pdPrices.saveAllCustomerDiscounts(2, plpc, plpc.getAllDiscounts(2));

      pdPrices.saveAllCustomerPrices(1, plpc, plpc.getAllPrices(1));
      pdPrices.saveAllCustomerDiscounts(1, plpc, plpc.getAllDiscounts(1));

      pdPrices.saveAllCustomerPrices(3, plpc, plpc.getAllPrices(3));
      pdPrices.saveAllCustomerPrices(4, plpc, plpc.getAllPrices(4));
      pdPrices.saveAllCustomerPrices(9, plpc, plpc.getAllPrices(9));

      if (matOrderingInfo != null) {
        if (matOrderingInfoNeedsToBeCreated)
          matOrderingInfo.setID(this.pdMatOrderingInfo.createInfo(matOrderingInfo));
        else {
          this.pdMatOrderingInfo.storeInfo(matOrderingInfo);
        }
        this.pdMatColor.storeAll(plpc.getID(), matColors);
      }

      if ((hasBillingMethod6()) && (plpc.getPlpcBM6() != null)) {
        this.pdProductListPerCustomer.callRecalculationDeliveryVariations(plpc.getPlpcBM6(), "storeWeeklyUsage");
      }
    }
  }
  
  private void washDiscountTypeAction(ProductListPerCustomerRequestDTO plpcType, PricesPDHelper pdPrices, java.sql.Date currentDate, ProductListPerCustomer plpc)
          throws ServerArchipelException, RestPreconditionFailedException, RestBadRequestException
  {
    if ((plpcType.getWashDiscountType() == null) || (plpcType.getWashDiscountType().isEmpty())) {
      return;
    }

    if ((plpc.getBillingMethod() != 1) || ((
            (plpc.getBillingMethod() == 1) && ((!plpc.isChangesPerWeek()) || (plpc.getChargeWashesOnlyForCOG() != 3) || 
            (!hasChargeWashCogChgWeek()) || 
            (ssChangesWeekRelatedToMax() != 2))) && (
            (plpc.getBillingMethod() != 2) || (!hasUnderuse()))) || (
            (plpc.getBillingMethod() != 2) && (plpc.getBillingMethod() != 3)) || (
            (plpc.getPriceUsage() != 2) && (plpc.getBillingMethod() != 4)) || (
            (plpc.getChargeWashesOnlyForCOG() != 4)))
    {
      CustomerWashDiscount custPrice = null;
      List<GenericDiscount> washDiscountList = new ArrayList<GenericDiscount>();

      java.sql.Date startDate = currentDate;
      // Each entry needs a discount in 0..100, null giving PLC116 and out of range PLC117. An
      // entry without start date reuses the previous entry's date, or today for the first. A
      // discount starting on exactly that date is updated; otherwise a new one needs a positive
      // discount priority from the customer's price list (PLC026).
      for (WashDiscountTypeDTO priceType : plpcType.getWashDiscountType()) {
        if (priceType.getWashDiscount() == null) {
          throw new RestPreconditionFailedException("PLC116");
        }
        if ((priceType.getWashDiscount().floatValue() <= 100.0F) && 
                (priceType.getWashDiscount().floatValue() >= 0.0F))
        {
          if (priceType.getStartDate() != null) {
            this.servicesUtils.validateDate(priceType.getStartDate());
            startDate = java.sql.Date.valueOf(ABSDateUtils.fromLongToLocalDate(priceType.getStartDate().longValue()));
          }

          custPrice = (CustomerWashDiscount)pdPrices.findCustomerDiscount(1, plpc, startDate);

          if ((custPrice != null) && (ABSDateUtils.compareSQLDates(startDate, custPrice.getStartDate()) == 0)) {
            custPrice.setDbFlag('U');
            custPrice.setDiscount(getFloatAsDouble(priceType.getWashDiscount()));
          } else {
            custPrice = new CustomerWashDiscount();
            int priority = pdPrices.getSpecificPriceListPriority(plpc.getCustomer().getID(), 1, startDate, "DISCOUNT");
            
            if (priority <= 0) {
              throw new RestPreconditionFailedException("PLC026");
            }
            custPrice.setDiscount(getFloatAsDouble(priceType.getWashDiscount()));
            custPrice.setPriority(priority);
            custPrice.setProductListPerCustomer(plpc);
            custPrice.setGeneralDiscountList(null);
            custPrice.setStartDate(startDate);
            custPrice.setDbFlag('I');
          }
          washDiscountList.add(custPrice);
        }
        else
        {
          throw new RestPreconditionFailedException("PLC117");
        }
      }
      plpc.setAllDiscounts(1, washDiscountList);
    }
  }

  /**
   * Rent discounts are skipped for GARMENTRENTSPECIFICATION 3 or 5, circulating inventory with
   * price usage 3 and billing method 5. Ranges and start-date carry-over follow the wash-discount
   * builder, with codes PLC115, PLC097 and PLC025; new entries take their rent type from the
   * entity, depending on the underuse module.
   */
  private void rentDiscountTypeAction(ProductListPerCustomerRequestDTO plpcType, PricesPDHelper pdPrices, java.sql.Date currentDate, ProductListPerCustomer plpc)
          throws ServerArchipelException, RestPreconditionFailedException, RestBadRequestException
  {
    if ((plpcType.getRentDiscountType() == null) || (plpcType.getRentDiscountType().isEmpty()) || 
            (ssGarmentRentSpecification() == 3) || 
            (ssGarmentRentSpecification() == 5) || ((plpc.getBillingMethod() == 3) && 
            (plpc.getPriceUsage() == 3)) || 
            (plpc.getBillingMethod() == 5)) {
      return;
    }

    CustomerRentDiscount custPrice = null;
    List<GenericDiscount> rentDiscountList = new ArrayList<GenericDiscount>();

    java.sql.Date startDate = currentDate;
    for (RentDiscountTypeDTO priceType : plpcType.getRentDiscountType()) {
      if (priceType.getRentDiscount() == null) {
        throw new RestPreconditionFailedException("PLC115");
      }
      if ((priceType.getRentDiscount().floatValue() <= 100.0F) && 
              (priceType.getRentDiscount().floatValue() >= 0.0F))
      {
        if (priceType.getStartDate() != null) {
          this.servicesUtils.validateDate(priceType.getStartDate());
          startDate = java.sql.Date.valueOf(ABSDateUtils.fromLongToLocalDate(priceType.getStartDate().longValue()));
        }

        custPrice = (CustomerRentDiscount)pdPrices.findCustomerDiscount(2, plpc, startDate);

        if ((custPrice != null) && (ABSDateUtils.compareSQLDates(startDate, custPrice.getStartDate()) == 0)) {
          custPrice.setDbFlag('U');
          custPrice.setDiscount(getFloatAsDouble(priceType.getRentDiscount()));
        } else {
          custPrice = new CustomerRentDiscount();
          int priority = pdPrices.getSpecificPriceListPriority(plpc.getCustomer().getID(), 2, startDate, "DISCOUNT");
          
          if (priority <= 0) {
            throw new RestPreconditionFailedException("PLC025");
          }
          custPrice.setDiscount(getFloatAsDouble(priceType.getRentDiscount()));
          custPrice.setPriority(priority);
          custPrice.setProductListPerCustomer(plpc);
          custPrice.setGeneralDiscountList(null);
          custPrice.setTypeOfRent((byte)plpc.getRentType(hasUnderuse()));
          custPrice.setStartDate(startDate);
          custPrice.setDbFlag('I');
        }
        rentDiscountList.add(custPrice);
      }
      else
      {
        throw new RestPreconditionFailedException("PLC097");
      }
    }
    plpc.setAllDiscounts(2, rentDiscountList);
  }

  /**
   * An existing sales price with exactly the start date is updated, otherwise a new one needs a
   * positive price-list priority (PLC024); a missing price fails with PLC114, checked after the
   * priority on inserts. Unlike wash and rent prices, no check ties the start date to the entry's
   * lifespan.
   */
  private void salesPriceTypeAction(ProductListPerCustomerRequestDTO plpcType, PricesPDHelper pdPrices, java.sql.Date currentDate, ProductListPerCustomer plpc)
          throws ServerArchipelException, RestPreconditionFailedException, RestBadRequestException
  {
    if ((plpcType.getSalesPriceType() == null) || (plpcType.getSalesPriceType().isEmpty())) {
      return;
    }

    CustomerSalesPrice custPrice = null;
    List<GenericPrice> salesPriceList = new ArrayList<GenericPrice>();

    java.sql.Date startDate = currentDate;

    for (SalesPriceTypeDTO priceType : plpcType.getSalesPriceType()) {
      if (priceType.getStartDate() != null) {
        this.servicesUtils.validateDate(priceType.getStartDate());
        startDate = java.sql.Date.valueOf(ABSDateUtils.fromLongToLocalDate(priceType.getStartDate().longValue()));
      }

      custPrice = (CustomerSalesPrice)pdPrices.findCustomerPrice(4, plpc, startDate, false, true, false);

      if ((custPrice != null) && (ABSDateUtils.compareSQLDates(startDate, custPrice.getStartDate()) == 0)) {
        if (priceType.getSalesPrice() == null) {
          throw new RestPreconditionFailedException("PLC114");
        }
        custPrice.setDbFlag('U');
        custPrice.setPrice(getFloatAsDouble(priceType.getSalesPrice()));
      } else {
        custPrice = new CustomerSalesPrice();
        int priority = pdPrices.getSpecificPriceListPriority(plpc.getCustomer().getID(), 4, startDate);
        
        if (priority <= 0) {
          throw new RestPreconditionFailedException("PLC024");
        }
        if (priceType.getSalesPrice() == null) {
          throw new RestPreconditionFailedException("PLC114");
        }
        custPrice.setPrice(getFloatAsDouble(priceType.getSalesPrice()));
        custPrice.setPriority(priority);
        custPrice.setProduct(plpc.getProduct());
        custPrice.setSizeDefinition(plpc.getSizeDefinition());
        custPrice.setGeneralPriceList(null);
        custPrice.setStartDate(startDate);
        custPrice.setCustomerID(plpc.getCustomer().getID());
        custPrice.setDbFlag('I');
      }
      salesPriceList.add(custPrice);
    }

    plpc.setAllPrices(4, salesPriceList);
  }

  /**
   * Replacement prices follow the sales-price scheme with codes PLC023 and PLC113; new prices are
   * bound to product, size and customer rather than to the entry itself.
   */
  private void replacementPriceTypeAction(ProductListPerCustomerRequestDTO plpcType, PricesPDHelper pdPrices, java.sql.Date currentDate, ProductListPerCustomer plpc)
          throws ServerArchipelException, RestPreconditionFailedException, RestBadRequestException
  {
    if ((plpcType.getReplacementPriceType() == null) || (plpcType.getReplacementPriceType().isEmpty())) {
      return;
    }

    CustomerReplacementPrice custPrice = null;
    List<GenericPrice> replacementPriceListIt = new ArrayList<GenericPrice>();

    java.sql.Date startDate = currentDate;

    for (ReplacementPriceTypeDTO priceType : plpcType.getReplacementPriceType()) {
      if (priceType.getStartDate() != null) {
        this.servicesUtils.validateDate(priceType.getStartDate());
        startDate = java.sql.Date.valueOf(ABSDateUtils.fromLongToLocalDate(priceType.getStartDate().longValue()));
      }

      custPrice = (CustomerReplacementPrice)pdPrices.findCustomerPrice(3, plpc, startDate, false, true, false);

      if ((custPrice != null) && (ABSDateUtils.compareSQLDates(startDate, custPrice.getStartDate()) == 0)) {
        if (priceType.getReplacementPrice() == null) {
          throw new RestPreconditionFailedException("PLC113");
        }
        custPrice.setDbFlag('U');
        custPrice.setPrice(getFloatAsDouble(priceType.getReplacementPrice()));
      } else {
        custPrice = new CustomerReplacementPrice();
        int priority = pdPrices.getSpecificPriceListPriority(plpc.getCustomer().getID(), 3, startDate);
        
        if (priority <= 0) {
          throw new RestPreconditionFailedException("PLC023");
        }
        if (priceType.getReplacementPrice() == null) {
          throw new RestPreconditionFailedException("PLC113");
        }
        custPrice.setPrice(getFloatAsDouble(priceType.getReplacementPrice()));
        custPrice.setPriority(priority);
        custPrice.setProduct(plpc.getProduct());
        custPrice.setSizeDefinition(plpc.getSizeDefinition());
        

        custPrice.setStartDate(startDate);
        custPrice.setGeneralPriceList(null);
        custPrice.setCustomerID(plpc.getCustomer().getID());
        custPrice.setDbFlag('I');
      }
      replacementPriceListIt.add(custPrice);
    }

    plpc.setAllPrices(3, replacementPriceListIt);
  }

  private void washPriceTypeAction(ProductListPerCustomerRequestDTO plpcType, PricesPDHelper pdPrices, java.sql.Date currentDate, ProductListPerCustomer plpc)
          throws ServerArchipelException, RestPreconditionFailedException, RestBadRequestException
  {
    if ((plpcType.getWashPriceType() == null) || (plpcType.getWashPriceType().isEmpty())) {
      return;
    }

    if ((plpc.getBillingMethod() != 1) || ((
            (plpc.getBillingMethod() == 1) && ((!plpc.isChangesPerWeek()) || (plpc.getChargeWashesOnlyForCOG() != 3) || 
            (!hasChargeWashCogChgWeek()) || 
            (ssChangesWeekRelatedToMax() != 2))) && (
            (plpc.getBillingMethod() != 2) || (!hasUnderuse()))) || (
            (plpc.getBillingMethod() != 2) && (plpc.getBillingMethod() != 3)) || (
            (plpc.getPriceUsage() != 2) && (plpc.getBillingMethod() != 4)) || (
            (plpc.getChargeWashesOnlyForCOG() != 4)))
    {
      CustomerWashPrice custPrice = null;
      List<GenericPrice> washPricesList = new ArrayList<GenericPrice>();

      java.sql.Date startDate = currentDate;

      // Wash price types must fit the entry: price usage 1 in circulating inventory accepts only
      // type 4 (PLC094), charge-washes value 0 or 2 only type 1 (PLC095), value 3 only type 2
      // (PLC096). Each start date must lie within the entry's active range, both ends inclusive
      // (PLC045).
      for (WashPriceTypeDTO priceType : plpcType.getWashPriceType())
      {
        if ((plpc.getBillingMethod() == 3) && (plpc.getPriceUsage() == 1) && 
                (priceType.getTypeOfWash().intValue() != 4)) {
          throw new RestPreconditionFailedException("PLC094");
        }

        if ((((plpc.getChargeWashesOnlyForCOG() == 0) || (plpc.getChargeWashesOnlyForCOG() == 2))) && 
                (priceType.getTypeOfWash().intValue() != 1)) {
          throw new RestPreconditionFailedException("PLC095");
        }

        if ((plpc.getChargeWashesOnlyForCOG() == 3) && (priceType.getTypeOfWash().intValue() != 2)) {
          throw new RestPreconditionFailedException("PLC096");
        }

        if (priceType.getStartDate() != null) {
          this.servicesUtils.validateDate(priceType.getStartDate());
          startDate = java.sql.Date.valueOf(ABSDateUtils.fromLongToLocalDate(priceType.getStartDate().longValue()));
        }

        boolean fitLifeSpan = ABSDateUtils.compareSQLDates(startDate, plpc.getDateActive()) >= 0 && 
                          ABSDateUtils.compareSQLDates(startDate, plpc.getDateInactive()) <= 0;
        if (!fitLifeSpan) {
          throw new RestPreconditionFailedException("PLC045");
        }

        custPrice = (CustomerWashPrice)pdPrices.findCustomerPrice(1, plpc, startDate, false, true, false);

        if ((custPrice != null) && (ABSDateUtils.compareSQLDates(startDate, custPrice.getStartDate()) == 0)) {
          if (priceType.getWashPrice() == null) {
            throw new RestPreconditionFailedException("PLC112");
          }
          custPrice.setDbFlag('U');
          custPrice.setPrice(getFloatAsDouble(priceType.getWashPrice()));
        } else {
          custPrice = new CustomerWashPrice();
          int priority = pdPrices.getSpecificPriceListPriority(plpc.getCustomer().getID(), 1, startDate);
          
          if (priority <= 0) {
            throw new RestPreconditionFailedException("PLC022");
          }
          if (priceType.getWashPrice() == null) {
            throw new RestPreconditionFailedException("PLC112");
          }

          custPrice.setPrice(getFloatAsDouble(priceType.getWashPrice()));
          custPrice.setPriority(priority);
          custPrice.setProductListPerCustomer(plpc);
          custPrice.setStartDate(startDate);
          custPrice.setPriceType(priceType.getTypeOfWash().intValue());
          custPrice.setGeneralPriceList(null);
          custPrice.setDbFlag('I');
        }
        washPricesList.add(custPrice);
      }
      plpc.setAllPrices(1, washPricesList);
    }
  }

  /**
   * Rent prices are skipped under the same GARMENTRENTSPECIFICATION and price-usage-3 conditions
   * as rent discounts; billing method 5 is not excluded here. Existing prices are found by rent
   * type and changes per week, 0 when omitted, for the entry's customer, product, size and
   * finishing method.
   */
  private void rentPriceTypeAction(ProductListPerCustomerRequestDTO plpcType, PricesPDHelper pdPrices, java.sql.Date currentDate, ProductListPerCustomer plpc)
          throws ServerArchipelException, RestPreconditionFailedException, RestBadRequestException
  {
    if ((plpcType.getRentPriceType() == null) || (plpcType.getRentPriceType().isEmpty()) || 
            (ssGarmentRentSpecification() == 3) || 
            (ssGarmentRentSpecification() == 5) || ((plpc.getBillingMethod() == 3) && 
            (plpc.getPriceUsage() == 3))) {
      return;
    }

    CustomerRentPrice custRentPrice = null;
    List<GenericPrice> rentPricesList = new ArrayList<GenericPrice>();

    java.sql.Date startDate = currentDate;

    for (RentPriceTypeDTO rentPriceType : plpcType.getRentPriceType()) {
      if (rentPriceType.getStartDate() != null) {
        this.servicesUtils.validateDate(rentPriceType.getStartDate());
        startDate = java.sql.Date.valueOf(ABSDateUtils.fromLongToLocalDate(rentPriceType.getStartDate().longValue()));
      }

      custRentPrice = (CustomerRentPrice)pdPrices.findChangesPerWeekPrice(rentPriceType
              .getTypeOfRent(), rentPriceType
              .getChangesPerWeek() != null ? rentPriceType
              .getChangesPerWeek().intValue() : 0, plpc
              .getCustomer().getID(), plpc
              .getProduct().getID(), plpc
              .getSizeDefinition().getID(), plpc
              .getFinishingMethod().getID(), startDate, false, false, false);

      boolean fitLifeSpan = ABSDateUtils.compareSQLDates(startDate, plpc.getDateActive()) >= 0 && 
                        ABSDateUtils.compareSQLDates(startDate, plpc.getDateInactive()) <= 0;

      if (!fitLifeSpan) {
        throw new RestPreconditionFailedException("PLC045");
      }

      if ((custRentPrice != null) && (ABSDateUtils.compareSQLDates(startDate, custRentPrice.getStartDate()) == 0)) {
        if (rentPriceType.getRentPrice() == null) {
          throw new RestPreconditionFailedException("PLC111");
        }
        custRentPrice.setPrice(getFloatAsDouble(rentPriceType.getRentPrice()));
        custRentPrice.setDbFlag('U');
        // Rent types 2 and 4 carry changes per week: an update changes it only when sent, and a
        // new price of those types without it fails with ABS007.
        if (((custRentPrice.getTypeOfRent() == 2) || (custRentPrice
          .getTypeOfRent() == 4)) && 
                (rentPriceType.getChangesPerWeek() != null))
          custRentPrice.setChangesPerWeek(rentPriceType
                  .getChangesPerWeek().intValue());
      }
      else {
        custRentPrice = new CustomerRentPrice();
        int priority = pdPrices.getSpecificPriceListPriority(plpc.getCustomer().getID(), 2, startDate);
        
        if (priority <= 0) {
          throw new RestPreconditionFailedException("PLC021");
        }
        if (rentPriceType.getRentPrice() == null) {
          throw new RestPreconditionFailedException("PLC111");
        }

        custRentPrice.setPrice(getFloatAsDouble(rentPriceType.getRentPrice()));
        custRentPrice.setPriority(priority);
        custRentPrice.setProductListPerCustomer(plpc);
        custRentPrice.setStartDate(startDate);
        custRentPrice.setTypeOfRent(rentPriceType.getTypeOfRent().intValue());
        if (((custRentPrice
          .getTypeOfRent() == 2) || 
          (custRentPrice.getTypeOfRent() == 4)) && 
          (rentPriceType.getChangesPerWeek() == null)) {
          throw new RestPreconditionFailedException("ABS007");
        }
        // Rent type 8 needs an invoice frequency number from the request or the customer's invoice
        // frequency, and only 10, 40 and 110 are accepted (PLC118).
        if (custRentPrice.getTypeOfRent() == 8) {
          if (rentPriceType.getInvoiceFrequencyNumber() != null) {
            custRentPrice.setInvoiceFrequencyNumber(rentPriceType
                    .getInvoiceFrequencyNumber().intValue());
          } else {
            custRentPrice.setInvoiceFrequencyNumber(plpc
                    .getCustomer().getInvoiceFrequency()
                    .getInvoiceFrequencyNumber());
          }

          if ((custRentPrice.getInvoiceFrequencyNumber() != 10) && 
                          (custRentPrice
                          .getInvoiceFrequencyNumber() != 40) && 
                          (custRentPrice
                          .getInvoiceFrequencyNumber() != 110)) {
            throw new RestPreconditionFailedException("PLC118");
          }

        }

        custRentPrice
                .setChangesPerWeek(rentPriceType
                .getChangesPerWeek() != null ? rentPriceType
                .getChangesPerWeek().intValue() : 0);
        custRentPrice.setGeneralPriceList(null);
        custRentPrice.setDbFlag('I');
      }
      rentPricesList.add(custRentPrice);
    }
    plpc.setAllPrices(2, rentPricesList);
  }

  /**
   * With the image care module the request must send a value 0..7; a price is applied only for a
   * non-zero value, updating the price current at the entry's start date or creating one starting
   * then, stored as price type 9. Without the module any image care value or price fails.
   */
  private void imageCareAction(ProductListPerCustomerRequestDTO plpcType, ProductListPerCustomer plpc)
          throws RestPreconditionFailedException, ServerArchipelException
  {
    if (hasImageCare()) {
      if (plpcType.getImageCare() == null)
        throw new RestPreconditionFailedException("ABS007", null, "ImageCare is mandatory.");
      if ((plpcType.getImageCare().intValue() < 0) || (plpcType.getImageCare().intValue() > 7)) {
        throw new RestPreconditionFailedException("PLC099");
      }

      plpc.setImageCare(plpcType.getImageCare().intValue());

      if ((plpcType.getImageCarePrice() != null) && (plpc.getImageCare() != 0)) {
        CustomerImageCarePrice custImageCarePrice = this.pdCustomerImageCarePrice.getCurrentCustomerImageCarePrice(plpc, 
                plpc.getDateActive());
        List<GenericPrice> custImageCarePriceList = new ArrayList<GenericPrice>();
        if (custImageCarePrice != null) {
          custImageCarePrice.setDbFlag('U');
          custImageCarePrice.setPrice(getFloatAsDouble(plpcType.getImageCarePrice()));
        } else {
          custImageCarePrice = new CustomerImageCarePrice();
          custImageCarePrice.setPrice(getFloatAsDouble(plpcType.getImageCarePrice()));
          custImageCarePrice.setProduct(plpc.getProduct());
          custImageCarePrice.setSizeDefinition(plpc.getSizeDefinition());
          custImageCarePrice.setGeneralPriceList(null);
          custImageCarePrice.setStartDate(plpc.getDateActive());
          custImageCarePrice.setCustomer(plpc.getCustomer());
          custImageCarePrice.setDbFlag('I');
        }

        custImageCarePriceList.add(custImageCarePrice);

        plpc.setAllPrices(9, custImageCarePriceList);
      }
    } else {
      if (plpcType.getImageCare() != null) {
        throw new RestPreconditionFailedException("PLC053");
      }
      if (plpcType.getImageCarePrice() != null) {
        throw new RestPreconditionFailedException("PLC110");
      }
    }
  }

  /**
   * On add the mode follows the season type alone: 1 for types 1 and 2 with a season, else 0. On
   * update the request value is kept except that type 1 with a season becomes 1 and type 2 with a
   * season turns 0 into 1. addMode is the value after processProductListPerCustomer's switch, so
   * an add without start date that found an entry follows update rules.
   */
  private static void seasonalRentalAction(ProductListPerCustomerRequestDTO plpcType, boolean addMode, boolean updateMode, ProductListPerCustomer plpc, Product product)
          throws RestPreconditionFailedException
  {
    int seasonalRental = plpcType.getSeasonalRent() != null ? plpcType
            .getSeasonalRent().intValue() : 0;
    if (addMode) {
      if ((plpc.getSeasonType() != null) && (
              (product.getTypeOfMerchandise() == 2) || (product.getTypeOfMerchandise() == 1)))
        seasonalRental = 1;
      else
        seasonalRental = 0;
    }
    else if (updateMode) {
      if ((plpc.getSeasonType() == null) || ((product
        .getTypeOfMerchandise() != 2) && (product
        .getTypeOfMerchandise() != 1))) {
        seasonalRental = 0;
      }

      if ((plpc.getSeasonType() != null) && (
              (product.getTypeOfMerchandise() == 2) || (product.getTypeOfMerchandise() == 1)) && (
              (product.getTypeOfMerchandise() == 1) || (
                      (product.getTypeOfMerchandise() == 2) && (seasonalRental == 0))))
        seasonalRental = 1;
    }
    if ((seasonalRental > 2) || (seasonalRental < 0)) {
      throw new RestPreconditionFailedException("PLC100");
    }

    if ((plpc.getSeasonType() != null) && 
            (product.getTypeOfMerchandise() == 1) && (seasonalRental != 1)) {
      throw new RestPreconditionFailedException("PLC046");
    }
    if ((plpc.getSeasonType() != null) && 
            (product.getTypeOfMerchandise() == 2) && (seasonalRental != 1) && 
            (seasonalRental != 2)) {
      throw new RestPreconditionFailedException("PLC047");
    }

    if (plpc.getSeasonType() == null) {
      seasonalRental = 0;
    }
    plpc.setSeasonalRent(seasonalRental);
  }

  /**
   * Returns the requested billing method, or -1 when none is sent, which only existing entries may
   * do (ABS007 otherwise). Methods 1 to 5 each need their boolean system setting and 6 its module;
   * an unknown number fails with PLC102, a disabled method with PLC018 naming the setting. An
   * existing entry's method cannot change (PLC017).
   */
  private int billingMethodCheck(ProductListPerCustomerRequestDTO plpcType, Customer customer, ProductListPerCustomer plpc, Product product, SizeDefinition size, boolean plpcNeedsToBeCreated)
          throws ServerArchipelException, RestPreconditionFailedException
  {
    int billingMethod = -1;
    if (plpcType.getBillingMethod() != null) {
      billingMethod = plpcType.getBillingMethod().intValue();

      boolean billingMethodAllowed = false;
      String sysSettingBM = null;
      switch (billingMethod) {
        case 1:
          billingMethodAllowed = hasBill1FlatRatedRent();
          sysSettingBM = "BILL1FLATRATEDRENT";
          break;
        case 2:
          billingMethodAllowed = hasBill2RentBasedOnMin();
          sysSettingBM = "BILL2RENTBASEDONMIN";
          break;
        case 3:
          billingMethodAllowed = hasBill3CircInv();
          sysSettingBM = "BILL3CIRCULATINGINV";
          break;
        case 4:
          billingMethodAllowed = hasBill4PieceRentOnly();
          sysSettingBM = "BILL4PIECERENTONLY";
          break;
        case 5:
          billingMethodAllowed = hasBill5Lease();
          sysSettingBM = "BILL5LEASE";
          break;
        case 6:
          billingMethodAllowed = hasBillingMethod6();break;
        default:
          billingMethodAllowed = false;
          sysSettingBM = null;
      }

      if ((!billingMethodAllowed) && (billingMethod == 6)) {
        throw new RestPreconditionFailedException("PLC018");
      }

      // Billing method 6 needs a fully set-up product group, no season code, no garment product,
      // at most one distribution point and at most one 'B' linen delivery day.
      if (billingMethod == 6) {
        if (productNotCorrectlySetupBM6(product)) {
          throw new RestPreconditionFailedException("PLC048");
        }
        if (plpcType.getSeasonTypeCode() != null) {
          throw new RestPreconditionFailedException("PLC049");
        }
        if (product.getTypeOfMerchandise() == 2) {
          throw new RestPreconditionFailedException("PLC050");
        }
        ArrayList<DistributionPoint> dpList = this.customerService.getAllDistributionPointsPerCustomer(customer.getID(), false, -999L);
        if ((dpList != null) && (dpList.size() > 1)) {
          throw new RestPreconditionFailedException("PLC051");
        }
        int countBdays = countCustomerBDeliveryDays(customer);
        if (countBdays > 1) {
          throw new RestPreconditionFailedException("PLC052");
        }
      }

      if (!billingMethodAllowed) {
        throw new RestPreconditionFailedException((sysSettingBM != null) ? "PLC018" : "PLC102", null, "Billing Method " + billingMethod +
            " is not allowed." + (sysSettingBM != null ? " Please check " + sysSettingBM + " system setting." : ""));
      }
      

      // Further combinations are refused with PLC102: method 2 for garments with the "*" size, any
      // method but 4 for merchandise type 3, and method 5 for types 3 and 4 or a customer whose
      // related setting is 0.
      if ((billingMethod == 2) && (size.getCode().equals("*")) && 
              (product.getTypeOfMerchandise() == 2)) {
        throw new RestPreconditionFailedException("PLC102", null, "Billing Method " + billingMethod + " is not allowed. Size is " +
            size.getCode() + " product type of merchandise is " + product.getTypeOfMerchandise());
      }

      if ((product.getTypeOfMerchandise() == 3) && (billingMethod != 4)) {
        throw new RestPreconditionFailedException("PLC102", null, "Only Billing Method 4 is allowed for products with type of merchandise " +
            product.getTypeOfMerchandise());
      }

      if ((billingMethod == 5) && (
              (product.getTypeOfMerchandise() == 3) || (product
              .getTypeOfMerchandise() == 4) || 
              (customer.getCustomerRelated() == 0))) {
        throw new RestPreconditionFailedException("PLC102", null, "Billing Method " + billingMethod + " is not allowed." + ((product
                .getTypeOfMerchandise() == 3) || (product
                .getTypeOfMerchandise() == 4) ? 
                " Product type of merchandise is " + product.getTypeOfMerchandise() : "") + (
                (customer.getCustomerRelated() == 0) ? " customer related is " + customer
                .getCustomerRelated() : ""));
      }

      if (!plpcNeedsToBeCreated)
      {
        if (plpc.getBillingMethod() != billingMethod) {
          throw new RestPreconditionFailedException("PLC017");
        }
      }
      
      if (plpcNeedsToBeCreated) {
        plpc.setBillingMethod(billingMethod);
      }
    }
    else
    {
      if (plpcNeedsToBeCreated) {
        throw new RestPreconditionFailedException("ABS007");
      }
    }
    
    return billingMethod;
  }

  /**
   * Used only for existing billing-method-6 entries. Factors are loaded only when the sub-record's
   * weekly usage differs from the request; a positive inventory maintenance percentage in them
   * sets replacement method 4 and a dummy group told to skip updating that method, otherwise the
   * method becomes 0.
   */
  private void determineInventoryMaintPercUsingBM6Factors(ProductListPerCustomer plpc, ProductListPerCustomerRequestDTO plpcType)
          throws ServerArchipelException
  {
    PLPCBM6 plpcbm6orig = null;
    FactorsBM6 factorsBM6PLPCLevel = null;
    if ((plpc.getPlpcBM6() != null) && 
            (plpc.getPlpcBM6().getWeeklyUsage() != plpcType.getWeeklyUsage().intValue())) {
      factorsBM6PLPCLevel = this.pdProductListPerCustomer.getBM6CurrentFactors(plpc.getID());
    }

    // Re-reads the stored sub-record so that a null inventory maintenance percentage there is
    // copied onto the in-memory one.
    if (plpc.getPlpcBM6() != null) {
      plpcbm6orig = new PLPCBM6(plpc.getPlpcBM6().getID());
      this.pdPLPCbm6.load(plpcbm6orig);
      if (plpcbm6orig.getInventoryMaintPerc() == null) {
        plpc.getPlpcBM6().setInventoryMaintPerc(null);
      }
    }
    if ((factorsBM6PLPCLevel != null) && (factorsBM6PLPCLevel.getLevelBM6().getInventoryMaintPerc() != null) && 
            (factorsBM6PLPCLevel.getLevelBM6().getInventoryMaintPerc().doubleValue() > 0.0D)) {
      plpc.setSrcMethod(4);

      if (plpc.getDummyGroup() == null) {
        plpc.setDummyGroup(new MyDummyGroup(plpc));
        plpc.getDummyGroup().setSkipUpdateSRCMethod(true);
      }
    }
    else {
      plpc.setSrcMethod(0);
    }
  }

  /**
   * Counts only linen delivery days of type 'B', so it depends on the linen days loaded at the
   * start of processing; a customer without them gives 0.
   */
  public int countCustomerBDeliveryDays(Customer customer)
  {
    int countBdays = 0;
    if (customer.getLinenDeliveryDays() != null) {
      for (Iterator<?> itDays = customer.getLinenDeliveryDays().iterator(); itDays.hasNext();) {
        DeliveryDay custDay = (DeliveryDay)itDays.next();
        if (custDay.getDeliveryType() == 'B') {
          countBdays++;
        }
      }
    }
    return countBdays;
  }

  /**
   * Returns true for any missing part of the product group's billing-method-6 setup; otherwise the
   * group must list exactly 7 days, each with positive circulation multiplier and load percentage.
   * For example seven days with one load percentage of 0 returns true.
   */
  private static boolean productNotCorrectlySetupBM6(Product product)
  {
    if ((product != null) && (product.getProductGroup() != null) && (product
      .getProductGroup().getProductGroupBM6() != null) && (product
      .getProductGroup().getProductGroupBM6().getDelDaysPerWeek() != null)) {
      return (product.getProductGroup().getProductGroupBM6().getDelDaysPerWeek()
              .size() != 7) || (
              product.getProductGroup().getProductGroupBM6().getDelDaysPerWeek()
              .stream()
              .anyMatch(p -> 
      
        (p.getCircInventoryMultiplier() == null) || (p.getCircInventoryMultiplier().doubleValue() <= 0.0D) || 
        (p.getLoadPercentPerDay() == null) || (p.getLoadPercentPerDay().doubleValue() <= 0.0D))
      );
    }


    return true;
  }

  private QualityGrade getDefaultMatQualityGrade() throws ServerArchipelException
  {
    return this.garmentService.getQualityGradeForNewGarment();
  }

  /**
   * Converting through the decimal string keeps the value as written: 0.1f becomes 0.1 instead of
   * the widened 0.10000000149011612. Every caller checks for null before calling.
   */
  private static Double getFloatAsDouble(Float fValue)
  {
    return Double.valueOf(fValue.toString());
  }

  /**
   * The overloads default shouldBeActive to true and shouldBeDebtor to false.
   */
  protected Customer validateCustomer(long customerNumber, java.sql.Date dateActiveToCheckFor, boolean isCalledFromPrlpc)
      throws RestWebServicesException, ServerArchipelException
  {
    return validateCustomer(customerNumber, dateActiveToCheckFor, isCalledFromPrlpc, true);
  }

  protected Customer validateCustomer(long customerNumber, java.sql.Date dateActiveToCheckFor, boolean isCalledFromPrlpc, boolean shouldBeActive)
      throws RestWebServicesException, ServerArchipelException
  {
    return validateCustomer(customerNumber, dateActiveToCheckFor, isCalledFromPrlpc, shouldBeActive, false);
  }

  /**
   * Finds the customer ID by customer number (CUS001 when absent) and loads the customer. The
   * activity check compares its end date with the given date, or when none with today, or for
   * prlpc calls the later of today and the customer's start date; an end date on or before it
   * fails with CUS002. The debtor check refuses customers whose debtor is another customer
   * (CUS014).
   */
  protected Customer validateCustomer(long customerNumber, java.sql.Date dateActiveToCheckFor, boolean isCalledFromPrlpc, boolean shouldBeActive, boolean shouldBeDebtor)
      throws RestWebServicesException, ServerArchipelException
  {
    long customerID = -1L;
    try {
      customerID = HelperService.getIDByCode("CUSTOMER", "CUSTOMERNUMBER", "CUSTOMER_ID", Long.valueOf(customerNumber));
    } catch (ExhaustedResultSetException erse) {
      customerID = -1L;
    }

    if (customerID <= 0L) {
      throw new RestPreconditionFailedException("CUS001");
    }

    Customer cust = new Customer(customerID);
    this.pdCustomer.loadInfo(cust);

    if (shouldBeActive) {
      java.sql.Date currentDate = new java.sql.Date(System.currentTimeMillis());

      if (dateActiveToCheckFor == null) {
        if (isCalledFromPrlpc)
          try {
            dateActiveToCheckFor = ABSDateUtils.getMaxDate(currentDate, cust.getDateActive());
          }
          catch (Exception e) {}
        else {
          dateActiveToCheckFor = currentDate;
        }

      }

      if (ABSDateUtils.compareSQLDates(cust.getDateInactive(), dateActiveToCheckFor) <= 0) {
        throw new RestPreconditionFailedException("CUS002", null, "Customer date inactive smaller or equal with " + dateActiveToCheckFor);
      }
    }

    if ((shouldBeDebtor) && 
            (cust.getDebtor() != null) && (cust
            .getDebtor().getID() != cust.getID())) {
      throw new RestPreconditionFailedException("CUS014");
    }

    return cust;
  }

  /**
   * Add entry point; it may act as an update when no start date is given and an entry already
   * exists.
   */
  public GatewayResponseDTO addProductListPerCustomer(ProductListPerCustomerRequestDTO request)
          throws RestWebServicesException, ServerArchipelException {
     
    return processProductListPerCustomer(request, true, false, false);
  }

  /**
   * Update entry point; the entry must already exist for the request's key and start date, or
   * today, else ABS002.
   */
  public GatewayResponseDTO updateProductListPerCustomer(ProductListPerCustomerRequestDTO request)
          throws RestWebServicesException, ServerArchipelException {
    return processProductListPerCustomer(request, false, true, false);
  }

  /**
   * Delegates the paged query to the REST data-access class; when it returns no rows the result is
   * a new one-element list holding an empty response DTO, wrapped with 0 and null as its other
   * arguments, instead of the empty page.
   */
  public PaginableList<ProductListPerCustomerResponseDTO> getProductListPerCustomer(ProductListPerCustomerRequestParamDTO productListPerCustomerRequestParamDTO, PaginationRequestParamDTO paginationRequestParam)
          throws ServerArchipelException
  {
    List<ProductListPerCustomerResponseDTO> plpcList = new ArrayList<>();
    PaginableList<ProductListPerCustomerResponseDTO> paginableList = null;

    ProductListPerCustomerResponseDTO response = new ProductListPerCustomerResponseDTO();

    paginableList = this.pdProductListPerCustomerRest.getProductListPerCustomer(productListPerCustomerRequestParamDTO, paginationRequestParam);

    if ((paginableList == null) || (paginableList.getResourceList() == null) || 
            (paginableList.getResourceList().isEmpty()))
    {

      plpcList.add(response);
    }
    return plpcList.isEmpty() ? 
    paginableList : new PaginableList<>(plpcList, 0L, null);
  }
}
