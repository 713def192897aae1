package obvatia.bl.customer;

import obvatia.bl.DescriptionObject;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.product.Product;
import obvatia.dal.customer.PDCurrency;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSFolders;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.HelperTools;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")

public class PriceUpdates implements MethodObject {
	
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
	private ScheduledProcessLogFile logProcessing;
	ProxyCallbackProgressListener proxyPL; 
	private boolean updateMoreCustomerPriceListType;
	private int priceUpdateListType;
	private boolean applyCurrency;
	private long currencyID;
	private Date undoPriceUpdateDate;
	private String logFileName = "";
	private String msg;
	private PDCurrency pdCurrency;
	private Currency currency;
	private int currencyDecimals;
	private Language language;
	

	/**
	 * Builds a log file in the PRICEUPDATE subfolder of the configured log folder, or in a
	 * relative PRICEUPDATE folder when none is configured. The name is processName plus a
	 * timestamp, so repeated runs within the same minute produce the same name.
	 */
	private ScheduledProcessLogFile createLogFile(String fileName, String priceTypeName, String runTypeName, long absLogProcessJobID, int settingLogDestination) throws ServerArchipelException {
		
		// The pattern yields yyyyMMdd, an underscore, the hour, a literal h and the minutes, which
		// keeps the names sortable by time.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");
		Calendar cal = ABSCalendar.getInstance();
		String timestamp = sdf.format(cal.getTime());
		String processName = fileName + "_" +  priceTypeName + "_" + runTypeName;
		fileName = processName + "_" + timestamp + ".log";
		
		String folder = null;
		if(ABSFolders.getInstance().getLogFolder().length()>0){
			folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + "PRICEUPDATE";
		}else{
			folder =  "PRICEUPDATE";
		}
		// The folder is created before the log object, which writes into it.
		HelperTools.makeFolder(folder);
		// This stores the full name with extension, while the log object receives processName and
		// timestamp separately.
		logFileName = fileName;
		return new ScheduledProcessLogFile(processName, timestamp, absLogProcessJobID, settingLogDestination, 	folder);
	}

	/**
	 * The progress listener is updated before the log, so the client still sees the message when
	 * the log write fails. Log write failures are caught here and only logged, so they never abort
	 * the price update.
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
	 * Priority 1 marks an informational line.
	 */
	private static void addToLog(ScheduledProcessLogFile fw, String message) throws ServerArchipelException{
		addToLog(fw, message, 1);
	}
	
	private static void addToLog(ScheduledProcessLogFile fw, String message, int priority) throws ServerArchipelException{
		fw.addMessageLinePlusNewLine(message, priority);
	}

	/**
	 * Writes a single space as a blank separator line, through the informational priority.
	 */
	private static void addNewLineToLog(ScheduledProcessLogFile fw) throws ServerArchipelException{
		addToLog(fw, " ");
	}

	/**
	 * Closing is null-safe, so it can run from cleanup paths even when createLogFile never
	 * succeeded. A failure to close is only logged.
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
	 * Returns the number of decimals for the new price, using the row currency or the run
	 * currency.
	 */
	private int getCurrencyForNewPrice(ScheduledProcessLogFile logProcessing, long dbCurrencyID) throws Exception {
		long localCurrencyID = 0;
		// A currency forced for the run overrides the stored one only when applyCurrency is set
		// and the ID is positive; otherwise the row's own currency from the database is used.
		if (applyCurrency && currencyID > 0) {
			localCurrencyID = currencyID;
		} else {
			localCurrencyID = dbCurrencyID;
		}
		
		// The loaded currency is cached in fields and reloaded only when the effective ID changes.
		// On a reload, the header with code and decimals is written, so the log gets one header
		// per currency switch rather than one per price line.
		if (currency == null || currency.getID()!= localCurrencyID){
			currency = getCurrency(localCurrencyID);
			currencyDecimals = currency.getDecimals();
			// The currency header is suppressed in multi-type runs, in line with the reason filter
			// in the show methods.
			if (!updateMoreCustomerPriceListType) {
				addNewLineToLog(logProcessing);
				msg=res.getString("The_Following_Prices") + " " + currency.getCode() + " " + res.getString("with") + " " + currencyDecimals + " " + res.getString("decimals");
				showMessage(proxyPL, logProcessing, msg, false);
				addNewLineToLog(logProcessing);
			}
		}
		// This returns the decimals of the cached currency, so callers must pass the row's
		// currency on every call to keep the cache valid.
		return currencyDecimals;
	}

	/**
	 * A new Currency object is filled by pdCurrency on every call; caching is handled by the
	 * caller.
	 */
	private Currency getCurrency(long currencyID) throws Exception {
		Currency currentCurrency = new Currency(currencyID);
		pdCurrency.loadInfo(currentCurrency);
		return currentCurrency;
	}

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
	 * The price index code is optional; null prints as empty.
	 */
	private void showGeneralPriceList(long generalPriceListID, String code, String priceIndexCode) {
		if(ExceptionHandlerBase.isDebugWorkingMode()){
			msg = res.getString("General_Price_List") + "    : " + code + "(" + generalPriceListID + ") " + (priceIndexCode==null?"":priceIndexCode);
		} else {
			msg = res.getString("General_Price_List") + "    : " + code + " " + (priceIndexCode==null?"":priceIndexCode);
		}
		showMessage(proxyPL, logProcessing, msg, false);
	}

		private void showProductRent(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, Product product, long sizeID, String sizeCode, long finishingMethodID, String finMethodCode, int changesPerWeek, double oldPrice, double newPrice, int noDecimals, int reason) {
		String message = null;
		long productID = product.getID();
		String productCode = product.getCode(); 
		// A product without a description in the current language, or with a null description,
		// prints as an empty column.
		DescriptionObject desc = product.getDescription(language);
		String productDescription = (desc == null ? "" : desc.getDescription());
		if(productDescription == null) productDescription = "";

		// Debug mode adds the numeric IDs in parentheses after each code, so the padding widths
		// are no longer exact and columns can drift; the finishing method pad here is 6 rather
		// than 12.
		if(ExceptionHandlerBase.isDebugWorkingMode()){
			message = productCode + "(" + productID + ")" + dupSP(12 - productCode.length()) + "     " + productDescription + dupSP(30 - productDescription.length()) + " " + sizeCode + "(" + sizeID + ")" + dupSP(12 - sizeCode.length())  + " " + finMethodCode + "(" + finishingMethodID + ")" + dupSP(6 - finMethodCode.length());
		} else {
			message = productCode + dupSP(12 - productCode.length()) + "     " + productDescription + dupSP(30 - productDescription.length()) + " " + sizeCode + dupSP(12 - sizeCode.length())  + " " + finMethodCode + dupSP(12 - finMethodCode.length());
		}
		// Only list types 3 and 4 add the changes-per-week column, so the price column moves right
		// for those types.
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

		// When several customer price list types are updated in one run, only lines with reason 0
		// (a computed old/new price) are shown; the skip reasons 1 to 4 are logged only in
		// single-type runs.
		if(!updateMoreCustomerPriceListType || reason == 0){
			showMessage(proxyPL, fw, message, false);
		}
	}
	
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
		// With an undo date set, reasons 1 and 4 use separate resource texts, so undo runs report
		// the skipped rows differently from normal runs.
		if(reason==1){
			// Only this four-argument product overload checks undoPriceUpdateDate; the other
			// product, rent and wearer variants always use the plain texts.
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

		if(!updateMoreCustomerPriceListType || reason == 0){
			showMessage(proxyPL, fw, message, false);
		}
	}
	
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
			// Without a finishing method column, the size is padded to 20, so the price stays
			// roughly aligned with the finishing-method layout.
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
	 * Wearer lines use rightPad with fixed widths instead of dupSP and are always shown, whatever
	 * updateMoreCustomerPriceListType is.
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
			// There is no spacer before the prices here, since the padded finishing method column
			// already ends the fixed-width prefix.
			message =  message + getFormattedPrices(oldPrice, newPrice, noDecimals);
		}
		showMessage(proxyPL, fw, message, false);
	}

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
			// Repair types log both the absolute price and the per-minute price, rounded to the
			// same number of decimals.
			message =  message + "                " + getFormattedPrices(oldPrice, newPrice, noDecimals) + "        " + getFormattedPricesPerMinutes(oldPricePerMinute, newPricePerMinute, noDecimals);
		}
		// Repair types, special charges and wearer functions are always shown, without the
		// multi-type reason filter.
		showMessage(proxyPL, fw, message, false);
	}

	/**
	 * The customer number is padded to 12 characters after being turned into a string, so numbers
	 * of 12 digits or more get no padding.
	 */
	private void showCustomer(ProxyCallbackProgressListener proxyPL, ScheduledProcessLogFile fw, long customerID, long customerNumber, String customerDescription) {
		if(ExceptionHandlerBase.isDebugWorkingMode()){
			msg = res.getString("Customer_") + " " + customerNumber + "(" + customerID + ")" + dupSP(12 - ("" + customerNumber).length()) + " " + customerDescription;
		} else {
			msg = res.getString("Customer_") + " " + customerNumber + dupSP(12 - ("" + customerNumber).length()) + " " + customerDescription;
		}
		showMessage(proxyPL, fw, msg, false);
	}
	 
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
	 * Builds a run of zeros, one per decimal place. For example, 2 gives "00" and 0 gives "". A
	 * negative count makes the StringBuilder constructor throw NegativeArraySizeException before
	 * the loop runs.
	 */
	private static String decimals(int noDecimals){
		StringBuilder result = new StringBuilder(noDecimals);
		for(int i=0; i < noDecimals; i++){
			result.append("0");
		}
		return new String(result);
	}

	/**
	 * Pads a column to a fixed width. For a code "AB" and width 12, dupSP(10) gives ten spaces.
	 * Values at or beyond the width get no padding (length <= 0 returns ""), so longer codes push
	 * the later columns right instead of being cut.
	 */
	private static String dupSP(int length){
		if(length <= 0) return "";
		StringBuilder spaces = new StringBuilder(length);
		for(int i=0; i < length; i++){
			spaces.append(" ");
		}
		return new String(spaces);
	}
}
