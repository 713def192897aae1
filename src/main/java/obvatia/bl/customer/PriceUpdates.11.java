package obvatia.bl.customer;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.garment.DefaultWearerPrice;
import obvatia.bl.garment.WearerFunction;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.customer.PDCustomerSpecialChargePrice;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.PDDefaultWearerPrice;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSStringUtils;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.text.MessageFormat;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {
	/**
	 * Message texts for the progress and error output come from this bundle.
	 */
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
	ProxyCallbackProgressListener proxyPL;

	private Date startDate;
	private Date undoPriceUpdateDate;
	private Date undoPriceUpdateDateMinusOne;
	private boolean skipProduct;

	private String logFileName = "";

	private String msg;

	/**
	 * The session is taken when the object is created, and its user name is passed with logged
	 * exceptions; the prototype scope gives each run its own instance.
	 */
	private Session session = ServerSessionMgr.getCurrentSession();

	private PDCustomerSpecialChargePrice pdCustomerSpecialChargePrice;
	private PDDefaultWearerPrice pdDefaultWearerPrice;

	private int currencyDecimals;

	// Returns 2 when the price was updated, 1 when it was skipped or failed.
	private int updatePricesCustomerSpecialCharge(ScheduledProcessLogFile logProcessing, SpecialCharge specialCharge, Customer customer) throws Exception{
		CustomerSpecialChargePrice specialChargePrice = null;
		specialChargePrice = (CustomerSpecialChargePrice) Main.getBean(PricesPDHelper.class).findCustomerSpecialChargePrice(specialCharge, customer, startDate, false);
		// A missing price or a zero price is not updated and is reported with code 3.
		if (specialChargePrice == null || specialChargePrice.getPrice() == 0) {
			showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}
		double newPrice = 0;
		double oldPrice = specialChargePrice.getPrice();
		Date dbStartDate = specialChargePrice.getStartDate();
		String msgAdd;
		// With an undo date set, a skip happens only when the stored price starts after that date;
		// without one, a price starting on or after the update date is skipped. Either way a skip
		// needs skipProduct.
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate!=null? undoPriceUpdateDate : startDate));
		if ((compareResultDates >= 0 && undoPriceUpdateDate == null || compareResultDates > 0) && skipProduct){
			showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(), oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		// A price that starts after the update date is not the one to replace, so the lookup is
		// repeated with the last argument true and its start date is compared again.
		if (compareResultDates > 0) {
			specialChargePrice = (CustomerSpecialChargePrice) Main.getBean(PricesPDHelper.class).findCustomerSpecialChargePrice(specialCharge, customer, startDate, true);
			if (specialChargePrice == null) {
				showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(), oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = specialChargePrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		// A price already starting on the update date is left alone, so running the same update
		// twice does not add a second row.
		if (compareResultDates == 0) {
			showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}

		try {
			oldPrice = specialChargePrice.getPrice();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(logProcessing, customer.getCurrency().getID(), oldPrice);
			} else {
				// Undo restores the price that was valid the day before the undone update. The
				// found object is then re-dated to startDate and saved as a new row.
				specialChargePrice = (CustomerSpecialChargePrice) Main.getBean(PricesPDHelper.class).findCustomerSpecialChargePrice(specialCharge, customer, undoPriceUpdateDateMinusOne, true);
				if (specialChargePrice == null) {
					showSpecialCharge(proxyPL, logProcessing, specialCharge.getID(), specialCharge.getCode(), oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				}
				// The result is discarded here; the call is kept only for what it does inside with
				// the currency.
				getCurrencyForNewPrice(logProcessing, customer.getCurrency().getID());
				newPrice = specialChargePrice.getPrice();
			}
			// The found price object is reused as the new row: its start date and price are
			// overwritten, then createInfo stores it.
			specialChargePrice.setStartDate(startDate);
			specialChargePrice.setPrice(newPrice);
			pdCustomerSpecialChargePrice.createInfo(specialChargePrice);
			
			// Only the chain is set on this price list; the history entry links the customer and
			// the special charge, and the other slots stay null.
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
		// Mirrors the special charge path, but the price is the default wearer price of the
		// function, looked up by its ID.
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
			// This retry calls getActualPrice without a date.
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
			// No price update history is written for wearer functions, unlike special charges.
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
	 * Formats with exactly noDecimals fraction digits, then right-pads with '0' to integer digits
	 * + 1 + noDecimals. Example: 12.5 with 2 decimals gives "12.50", and the target length is
	 * 2+1+2 = 5.
	 */
	private static String formatPrice(double price, int noDecimals) {
		Object[] arg1 = new Object[1];
		arg1[0] = price;
		return ABSStringUtils.rightPad(MessageFormat.format("{0,number,#####0." + decimals(noDecimals) + "}", arg1), Long.valueOf("" + (long) price).toString().length()+1+noDecimals, '0');
	}

	private static String getFormattedPricesPerMinutes(double oldPrice, double newPrice, int noDecimals) {
		return getFormattedPricesResult(oldPrice, newPrice, noDecimals);
	}

	private static String getFormattedPricesResult(double oldPrice, double newPrice, int noDecimals) {
		String s = "";
		int len = 0;
		s += " " + formatPrice(oldPrice, noDecimals);
		len = s.length();
		// Pads so the new price starts at column 11, counting the leading space. If the old price
		// already fills 11 or more characters, the padding width is zero or negative.
		s += dupSP(11 - len) + formatPrice(newPrice, noDecimals);
		return s;
	}

	private static String getFormattedPrices(double oldPrice, double newPrice, int noDecimals) {
		return getFormattedPricesResult(oldPrice, newPrice, noDecimals);
	}

}
