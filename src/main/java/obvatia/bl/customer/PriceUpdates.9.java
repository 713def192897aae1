package obvatia.bl.customer;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.CustomerImageCarePrice;
import obvatia.bl.scan.RepairType;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.billing.PDCustomerImageCarePrice;
import obvatia.dal.customer.PDCustomerRepairPrice;
import obvatia.dal.customer.PDCustomerReplacementPrice;
import obvatia.dal.customer.PDCustomerSalesPrice;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
	
	ProxyCallbackProgressListener proxyPL;
	
	private boolean updateFixedRepairPrice;
	private boolean updatePerMinutePrice;
	private Date startDate;
	private Date undoPriceUpdateDate;
	/**
	 * Lookup date for undo: the price in force just before the update being undone.
	 */
	private Date undoPriceUpdateDateMinusOne;
	private boolean skipProduct;
	private String logFileName = "";
	private String msg;
	/**
	 * Taken once when the bean is created; with prototype scope each run gets its own instance and
	 * its own session.
	 */
	private Session session = ServerSessionMgr.getCurrentSession();
	private PDCustomerImageCarePrice pdCustomerImageCarePrice;
	private PDCustomerSalesPrice pdCustomerSalesPrice;
	private PDCustomerReplacementPrice pdCustomerReplacementPrice;
	private PDCustomerRepairPrice pdCustomerRepairPrice;
	private int currencyDecimals;
	

	/**
	 * Writes a new image care price for one customer product starting at startDate, or restores
	 * the earlier price when undoPriceUpdateDate is set. Returns 1 if nothing was written and 2 if
	 * a row was created.
	 */
	private int updatePricesCustomerImageCare(ScheduledProcessLogFile logProcessing, ProductListPerCustomer plpc) throws Exception {
		CustomerImageCarePrice imageCarePrice = null;
		
		imageCarePrice = (CustomerImageCarePrice)
		Main.getBean(PricesPDHelper.class).findCustomerImageCarePrice(plpc, startDate, false, false);
		// A missing price or a price of 0 cannot be scaled, so it is reported with code 3 and both
		// prices as 0.
		if (imageCarePrice == null || imageCarePrice.getPrice() == 0) {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
					plpc.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}
    	double newPrice = 0;
    	Date dbStartDate = imageCarePrice.getStartDate();
    	int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate != null ? 
				undoPriceUpdateDate : startDate);
    	// Skip rule: with no undo date, a current price starting on or after startDate means this
    	// run or a later one already set it; when undoing, only a price starting after the undo
    	// date is skipped. Code 4 reports the product as skipped without changes.
    	if (skipProduct && (compareResultDates >= 0 && undoPriceUpdateDate == null || 
				compareResultDates > 0)) {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
					plpc.getSizeDefinition().getCode(), imageCarePrice.getPrice(), newPrice, currencyDecimals, 4);
			return 1;
    	}
    	// Re-compare against startDate rather than the undo date, because every later step places
    	// the new row at startDate.
    	compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
    	double oldPrice = imageCarePrice.getPrice();
    	// The price in force starts after startDate, so look up the earlier row instead (the third
    	// argument true); the new row is inserted before the later one and built from the earlier
    	// price.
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
		// A row already starting exactly on startDate would clash with the new one, so the product
		// is reported with code 2 and left alone.
		if (compareResultDates == 0) {
			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		// Take oldPrice again because imageCarePrice may now be the earlier row found above, not
		// the one first read.
		oldPrice = imageCarePrice.getPrice();
    	if (undoPriceUpdateDate == null) {
    		newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
    	} else {
    		// Undo: the restored price is the one in force the day before the undo date, so the
    		// earlier update is reverted to its prior value rather than recomputed.
    		imageCarePrice = (CustomerImageCarePrice)
    		Main.getBean(PricesPDHelper.class).findCustomerImageCarePrice(plpc, undoPriceUpdateDateMinusOne, true, false);
    		if (imageCarePrice == null) {
    			showProduct(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), 
    					plpc.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);
    			return 1;
    		}
    		// The result is not used here; the call is kept for what it does to shared state, such
    		// as currencyDecimals, before the price is shown.
    		getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
    		newPrice = imageCarePrice.getPrice();
    	}
    	try {
    		// The fetched row is reused as the template: only the start date and price change
    		// before createInfo writes it as a new row, so existing rows keep their history.
    		imageCarePrice.setStartDate(startDate);
    		imageCarePrice.setPrice(newPrice);
    		pdCustomerImageCarePrice.createInfo(imageCarePrice);
    		GeneralPriceList gpl = new GeneralPriceList();
    		gpl.setChain(plpc.getCustomer().getChain());
    		// History records the old and new price under the customer's chain, with no price list
    		// or repair type for this kind of price.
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
		// Return values: 1 means skipped, missing or failed; 2 means a new price row was written.
		return 2;
	}
	
	
	/**
	 * Same flow as the image care update, for sales prices. The second flag of
	 * findCustomerReplacementSalesPrice picks the earlier row, and false in the first flag selects
	 * sales, not replacement.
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
	 * Same flow as the image care update, for replacement prices (first flag of
	 * findCustomerReplacementSalesPrice is true).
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
	 * Repair prices have a fixed part and a per-minute part. Only the parts enabled by
	 * updateFixedRepairPrice and updatePerMinutePrice are recomputed or restored; the other part
	 * is copied unchanged from the fetched row.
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
    	// Both old values are read before the skip and clash checks so those reports show the
    	// current prices.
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
			// Each part takes its own old value from the row in effect, which may be the earlier
			// row found above.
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
		    		// When both parts are enabled, this second lookup replaces repairPrice, so the
		    		// row written below comes from the restored row for both parts.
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

			// Setters run only after both parts are settled; if a lookup returns null, nothing is
			// written.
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
    		// History stores only the fixed price change, so a per-minute change alone appears
    		// with oldPrice and newPrice both 0 when updateFixedRepairPrice is false.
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

}
