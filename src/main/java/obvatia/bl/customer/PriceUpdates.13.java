package obvatia.bl.customer;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.AbsLogProcessJobPart;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.PLPCInsurancePrice;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.billing.PDPLPCInsurancePrice;
import obvatia.dal.customer.PDCustomerBgProtectionPrice;
import obvatia.dal.customer.PDPriceUpdateHistory;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Locale;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each caller a new instance. This matters because the fields hold state for
 * one run only.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

  private ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
  ProxyCallbackProgressListener proxyPL;
  private boolean updateMoreCustomerPriceListType;
  private int priceUpdateListType;
  private double percentage;
  private Date startDate, undoPriceUpdateDate, undoPriceUpdateDateMinusOne;
  private boolean skipProduct, canCommit;
  private String logFileName = "", msg, msgProductTitle;
  /**
   * The session is captured once, when the instance is created. It is later used for the user name
   * in error logs and for the plant setting.
   */
  private Session session = ServerSessionMgr.getCurrentSession();

  private PDPLPCInsurancePrice pdPLPCInsurancePrice;
  private PDCustomerBgProtectionPrice pdCustomerBgProtectionPrice;
  private PDPriceUpdateHistory pdPriceUpdateHistory;
  private int currencyDecimals;
  private String newPriceIndexCode;
  private Date newLockDate;
  private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;


  protected void getMessageTitle() { // gets the message title for each pricelisttype

    // These list types share one column layout: product, description, size, finishing method, old
    // and new price.
    if (priceUpdateListType == 1 || priceUpdateListType == 2 || priceUpdateListType == 7
        || priceUpdateListType == 8 || priceUpdateListType == 13 || priceUpdateListType == 14
        || priceUpdateListType == 17 || priceUpdateListType == 15 || priceUpdateListType == 16
        || priceUpdateListType == 18 || priceUpdateListType == 27 || priceUpdateListType == 19
        || priceUpdateListType == 22 || priceUpdateListType == 23 || priceUpdateListType == 24) {

      msg = res.getString("Product_Code") + "    ";
      msg += res.getString("Product_Description") + "        " + res.getString("Size_Code") + "    ";

      // Blanks stand in for the finishing-method column so that the old and new price headings
      // stay aligned.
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
      // Fixed widths via rightPad keep the wearer columns aligned with the data lines below. For
      // example, Wearer is padded to 9 characters and Wearer_Name to 35.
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

    // A type not handled above leaves msg as it was, so the title repeats whatever msg last held.
    msgProductTitle = msg;
  }

  /**
   * Maps a price list type to its localized name in the given locale. Any other value is returned
   * as its number, for example 8 gives "8".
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
   * Writes a new insurance price starting at startDate for one product list line. It returns 2
   * when a row is created and 1 when the line is skipped, already priced, missing or failed. The
   * status passed to showProduct tells these cases apart.
   */
  private int updatePricesPLPCInsurance(ScheduledProcessLogFile sp, ProductListPerCustomer plpc) throws Exception {

    PLPCInsurancePrice plpcInsurancePrice = (PLPCInsurancePrice) pdPLPCInsurancePrice.findPLPCInsurancePrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), startDate, false, false);

    if (plpcInsurancePrice == null || plpcInsurancePrice.getPrice() == 0) {
      showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3);
      return 1;
    }

    double newPrice = 0;
    Date dbStartDate = plpcInsurancePrice.getStartDate();
    // While undoing, the skip test compares against the undo date; otherwise it compares against
    // startDate.
    int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));

    // A price starting on or after startDate is skipped in a normal run, but only one starting
    // strictly after the undo date is skipped when undoing. The current price is logged with
    // status 4.
    if (skipProduct && (((compareResultDates >= 0) && undoPriceUpdateDate == null) || (compareResultDates > 0))) {
      showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), plpcInsurancePrice.getPrice(), newPrice, currencyDecimals, 4);
      return 1;
    }

    compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);

    double oldPrice = plpcInsurancePrice.getPrice();
    // The stored price starts after startDate, so the lookup for startDate is repeated with the
    // fourth argument set to true. If that finds nothing, the product is logged with status 1 and
    // left unchanged.
    if (compareResultDates > 0) {
      plpcInsurancePrice = (PLPCInsurancePrice) pdPLPCInsurancePrice.findPLPCInsurancePrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), startDate, true, false);
      if (plpcInsurancePrice == null) {
        showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
        return 1;
      }
      // The dates are compared again against the re-fetched record, so the equality check below
      // sees the right start date.
      dbStartDate = plpcInsurancePrice.getStartDate();
      compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
    }

    // price for this startDate already exists
    if (compareResultDates == 0) {
      showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2);
      return 1;
    }

    // The old price is re-read here because the record may have been replaced by the second
    // lookup. The logged old price then belongs to the record the new row is built from.
    oldPrice = plpcInsurancePrice.getPrice();

    if (undoPriceUpdateDate == null) {
      newPrice = computeNewPrice(sp, plpc.getCustomer().getCurrency().getID(), oldPrice);
    } else { // undo updates
      // When undoing, the new price is the price found for the day before the undo date, not a
      // computed one. Nothing found means status 1 and no change.
      plpcInsurancePrice = (PLPCInsurancePrice) pdPLPCInsurancePrice.findPLPCInsurancePrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), undoPriceUpdateDateMinusOne, true, false);
      if (plpcInsurancePrice == null) {
        showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
        return 1;
      }
      // This is called only for its side effect; its return value is not used.
      getCurrencyForNewPrice(sp, plpc.getCustomer().getCurrency().getID());
      newPrice = plpcInsurancePrice.getPrice();
    }

    try {

      // The fetched record is reused: its start date, price and timestamp are overwritten and it
      // is passed to create as a new row. No existing row is edited here.
      plpcInsurancePrice.setStartDate(startDate);
      plpcInsurancePrice.setPrice(newPrice);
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

    // 2 means a new price row was written. Every other exit returns 1.
    return 2;
  }


  /**
   * This works the same way as the insurance update, for one budget protection price component.
   */
  private int updatePricesPLPCBudgetProtection(ScheduledProcessLogFile sp, ProductListPerCustomer plpc, int priceComponent) throws Exception {

    CustomerBgProtectionPrice customerBgProtectionPrice = (CustomerBgProtectionPrice) pdCustomerBgProtectionPrice.findCustomerBgProtectionPrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition()
        .getID(), startDate, false, false, priceComponent);

    // A budget protection price with no product, or product ID 0, is skipped silently, with no
    // line in the log.
    if (customerBgProtectionPrice != null && (customerBgProtectionPrice.getProduct() == null || customerBgProtectionPrice.getProduct().getID() == 0)) {
      return 1;
    }

    // A zero price is treated the same as a missing one: status 3, old and new shown as 0.
    if (customerBgProtectionPrice == null || customerBgProtectionPrice.getPrice() == 0) {
      showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3);
      return 1;
    }

    double newPrice = 0;
    Date dbStartDate = customerBgProtectionPrice.getStartDate();
    int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));

    // The same skip rule as the insurance update applies: on or after startDate in a normal run,
    // strictly after the undo date when undoing.
    if (skipProduct && (((compareResultDates >= 0) && undoPriceUpdateDate == null) || (compareResultDates > 0))) {
      showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), customerBgProtectionPrice.getPrice(), newPrice, currencyDecimals, 4);
      return 1;
    }

    compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);

    double oldPrice = customerBgProtectionPrice.getPrice();
    if (compareResultDates > 0) {
      customerBgProtectionPrice = (CustomerBgProtectionPrice) pdCustomerBgProtectionPrice.findCustomerBgProtectionPrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(), startDate,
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
      customerBgProtectionPrice = (CustomerBgProtectionPrice) pdCustomerBgProtectionPrice.findCustomerBgProtectionPrice(plpc.getCustomer().getID(), plpc.getProduct().getID(), plpc.getSizeDefinition().getID(),
          undoPriceUpdateDateMinusOne, true, false, priceComponent);

      if (customerBgProtectionPrice == null) {
        showProduct(proxyPL, sp, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
        return 1;
      }
      getCurrencyForNewPrice(sp, plpc.getCustomer().getCurrency().getID());
      newPrice = customerBgProtectionPrice.getPrice();
    }

    try {

      // Customer, product, size and price component are set explicitly before create, so the new
      // row carries the keys of this plpc and component.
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
   * Returns the label for components 0 to 4, and an empty string for any other value.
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

    int settingLogDestination = systemSettingsAndModulesMgr.getIntSettingValue(session.getCurrentBusinessUnit().getPlant(), "LOGDESTINATION");
    // No history is written when neither canCommit nor updateMoreCustomerPriceListType is set, or
    // when LOGDESTINATION is 1.
    if ((!canCommit && !updateMoreCustomerPriceListType) || settingLogDestination == 1) {
      return;
    }

    try {

      PriceUpdateHistory puh = new PriceUpdateHistory();

      // Each history row is tied to the job part of this run through its log file ID.
      puh.setAbsLogProcessJobPart(new AbsLogProcessJobPart(sp.getAbsLogProcessJobPartID()));
      // With no general price list, the chain, old index code and old lock date are stored as
      // null.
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

      // The later checks take precedence over earlier ones. For example, percentage 5 with no undo
      // gives 1; adding an undo date gives 2; a new index code plus a lock date then turns either
      // into 4. With percentage 0 or below and no undo, the value stays 3 even when an index code
      // and lock date are set.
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
      puh.setOldPriceIndexCode(gpl == null ? null : gpl.getPriceIndexCode());
      puh.setNewPriceIndexCode(newPriceIndexCode);
      puh.setOldLockDate(gpl == null ? null : gpl.getPriceUpdateLockDate());
      puh.setNewLockDate(newLockDate);
      puh.setUndoPriceUpdateForDate(undoPriceUpdateDate);

      pdPriceUpdateHistory.create(puh);

    } catch (ServerArchipelException ex2) {
      // A history failure is only reported; the price change itself is not rolled back here.
      msg = res.getString("Error_creating_priceUpdateHistory");
      String msgAdd = res.getString("See_server_error_log_");
      showMessage(proxyPL, sp, msg + msgAdd, true);
      msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
      ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
    }
  }
}
