package obvatia.bl.customer;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.serviceevent.CustomerServiceEventPrice;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.customer.DTOCustomerChangesPerWeekPriceBySizeBillingGroupParameter;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.PDCustomerRentPrice;
import obvatia.dal.customer.PDCustomerWashPrice;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.Iterator;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject
{
  private ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res"); 
  private ScheduledProcessLogFile logProcessing;
  ProxyCallbackProgressListener proxyPL;
  private int priceUpdateListType;
  private Date startDate;
  private Date undoPriceUpdateDate;
  private Date undoPriceUpdateDateMinusOne;
  private boolean skipProduct;
  private boolean includeInactive;
  private String logFileName = "";
  private String msg;
  private Session session = ServerSessionMgr.getCurrentSession();
  private PDCustomer pdCustomer;
  private PDCustomerWashPrice pdCustomerWashPrice;
  private PDCustomerRentPrice pdCustomerRentPrice;
  private int currencyDecimals;
  private boolean hasCustomerInsurancePriceProduct;


  /**
   * Dispatches one element of the iterator according to priceUpdateListType and returns the
   * resulting code. Every branch except 19 without an insurance product consumes exactly one
   * element, so the caller's iteration stays aligned with this switch. An unlisted type consumes
   * nothing and returns the incoming returnCode unchanged.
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
      CustomerRentPrice rentPrice = (CustomerRentPrice)it.next();
      rentPrice.getProductListPerCustomer().setCustomer(customer);
      returnCode = updatePricesCustomerRent(logProcessing, rentPrice);
      break;

    case 5:
    case 6:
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
      // When the customer has no insurance price product, the element is not taken from the
      // iterator and returnCode passes through unchanged, unlike list type 27, which always
      // updates insurance prices.
      if (hasCustomerInsurancePriceProduct)
      {
        productListPerCustomer = (ProductListPerCustomer)it.next();
        productListPerCustomer.setCustomer(customer);
        returnCode = updatePricesPLPCInsurance(logProcessing, productListPerCustomer);
      }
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
      PLPCBudgetProtection plpcBudgetProtection = productListPerCustomer.getPlpcBudgetProtection();
      if (plpcBudgetProtection != null)
      {
        // Each category defaults to 1 so that a category switched off in the budget protection
        // never counts as updated. Only a result of 2 from any enabled category raises the overall
        // returnCode to 2.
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
        // Any single category updated is enough to report the customer as updated; failures in
        // other categories do not lower the result.
        if ((priceUpdateCodeGarmentMaintenance == 2) ||
            (priceUpdateCodeGarmentSetup == 2) ||
            (priceUpdateCodeGarmentLoss == 2) ||
            (priceUpdateCodeGarmentRepair == 2) ||
            (priceUpdateCodeMerchandizeBuyout == 2) ||
            (priceUpdateCodeGarmentEmblem == 2))
        {
          // returnCode is only raised here, never lowered, so a value of 2 carried in from earlier
          // elements is kept when no category updates.
          returnCode = 2;
        }
      }
      break;
      
    case 29:
      // This uses the same CustomerRentPrice element as the rent list types, but it is routed to
      // the changes-per-week and max-inventory update.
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
   * Creates a new wash price record starting at startDate. It returns 2 when a record was written
   * and 1 when the product was skipped or failed, and every outcome is logged through showProduct
   * with a status code.
   */
  private int updatePricesCustomerWash(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception
  {
    CustomerWashPrice washPrice = null;
    Date dbStartDate;
    int compareResultDates;
    // List type 1 maps to wash price type 1, list type 24 to type 5, and list types 13 and 15 both
    // map to type 2.
    int washPriceType = (priceUpdateListType == 1) ? 
                         1 : (priceUpdateListType == 24 ? 
                         5 : 2);

    washPrice = (CustomerWashPrice)Main.getBean(PricesPDHelper.class).findCustomerWashPriceDiscount(plpc, startDate, true, false, false, washPriceType);
    // A missing price or a zero price is never increased, because a percentage of 0 stays 0, so
    // the product is only logged.
    if (washPrice == null ||  washPrice.getPrice() == 0)
    {
      showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
        plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), 0, 0, currencyDecimals, 3);
      return 1;
    }

    double newPrice = 0, oldPrice = 0;
    dbStartDate = washPrice.getStartDate();
    // In undo mode the comparison is made against the undo date rather than the new start date.
    compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate == null ? startDate : undoPriceUpdateDate);

    // With skipProduct set, a product that already has a price starting on or after startDate is
    // left alone. In undo mode only a price starting strictly after the undo date is skipped,
    // because the price being undone begins exactly on that date.
    if ((skipProduct) && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || (compareResultDates > 0)))
    {
      showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
      plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), washPrice.getPrice(), newPrice, currencyDecimals, 4);
      return 1;
    }

    // The start date is compared again, this time against startDate alone, to decide which record
    // the new price is based on.
    compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);

    // oldPrice is captured here so that the log can show the current price even if the lookups
    // below fail.
    oldPrice = washPrice.getPrice();
    // The latest price begins after startDate, so the lookup is repeated with the fourth argument
    // set to true to find the price valid on startDate.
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

    // A price already starting exactly on startDate is not duplicated.
    if (compareResultDates == 0)
    {
      showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
      plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 2);
      return 1;
    }

    oldPrice = washPrice.getPrice();
    if (undoPriceUpdateDate == null)
    {
      // This is a normal update: the new price is derived from the price valid on startDate.
      newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
    }
    else
    {
      // This is an undo: the price in force the day before the undone update becomes the new price
      // from startDate.
      washPrice = (CustomerWashPrice)Main.getBean(PricesPDHelper.class).findCustomerWashPriceDiscount(plpc, undoPriceUpdateDateMinusOne, 
      true, true, false, washPriceType);
      if (washPrice == null)
      {
        showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
        plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), oldPrice, newPrice, currencyDecimals, 1);
        return 1;
      }
      // This call is kept in undo mode even though its result is not used as the price, since the
      // logging relies on the currency being resolved.
      getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
      newPrice = washPrice.getPrice();
    }

    // update price

    try
    {
      // The found record is reused as the template, so every field except start date and price is
      // copied from the existing price.
      washPrice.setStartDate(startDate);
      washPrice.setPrice(newPrice);

      pdCustomerWashPrice.createInfo(washPrice); // create a new customer wash price

      // The customer is reloaded so that the chain and details used for the history entry are
      // filled in.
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
   * This is the rent counterpart of updatePricesCustomerWash and follows the same skip, compare,
   * update and undo rules. List type 2 looks up the price through findCustomerRentPriceDiscount,
   * while the other rent types match by type of rent and changes per week through dtoParameter.
   */
  private int updatePricesCustomerRent(ScheduledProcessLogFile logProcessing, CustomerRentPrice foundRentPrice) throws Exception
  {
    ProductListPerCustomer plpc = foundRentPrice.getProductListPerCustomer();
    CustomerRentPrice rentPrice = null;
    Date dbStartDate;
    int compareResultDates;
    DTOCustomerChangesPerWeekPriceBySizeBillingGroupParameter dtoParameter = 
      new DTOCustomerChangesPerWeekPriceBySizeBillingGroupParameter();
    dtoParameter.setTypeOfRent(foundRentPrice.getTypeOfRent());
    dtoParameter.setNoOfChanges(foundRentPrice.getChangesPerWeek());
    dtoParameter.setCustomerID(plpc.getCustomer().getID());
    dtoParameter.setProductID(plpc.getProduct().getID());
    dtoParameter.setSizeDefinitionID(plpc.getSizeDefinition().getID());
    dtoParameter.setFinishingMethodID(plpc.getFinishingMethod().getID());
    // With includeInactive set the first lookup is not restricted to a date, so the latest price
    // is found even if it is not yet active.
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
    // The fields selected in the list are copied onto the found price so that the created record
    // keeps them. Max inventory and invoice frequency are set only here, so they must stay before
    // the later reassignments of rentPrice.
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
        // The search switches to prices in force on or before startDate (searchPriorTo), which
        // mirrors the second wash lookup.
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
    
    // These fields are set again because rentPrice may have been replaced by the lookup above. Max
    // inventory and invoice frequency are not re-copied.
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
        // In undo mode the price is taken from the day before the undone update.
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
    // The log uses rentPrice's changes per week. In undo mode this comes from the re-fetched
    // record rather than from foundRentPrice.
    showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(),
    plpc.getFinishingMethod().getID(), plpc.getFinishingMethod().getCode(), rentPrice.getChangesPerWeek(),
    oldPrice, newPrice, currencyDecimals, 0);
    return 2;
  }
  
}
