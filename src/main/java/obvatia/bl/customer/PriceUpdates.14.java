package obvatia.bl.customer;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.customer.serviceevent.CustomerServiceEventPrice;
import obvatia.bl.customer.serviceevent.GeneralServiceEventPrice;
import obvatia.bl.pwb.ResidentialRent;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.customer.PDCustomerRentPrice;
import obvatia.dal.customer.PDCustomerResidentialRentPrice;
import obvatia.dal.customer.PricePerChangesPerWeekAndMaxInventoryPDHelper;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.customer.serviceevent.PDCustomerServiceEventPrice;
import obvatia.dal.customer.serviceevent.PDGeneralServiceEventPrice;
import obvatia.exceptions.ExceptionHandlerBase;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each run its own instance, because the dates, flags and currency are
 * mutable fields set per run.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {

	private ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");

	private ScheduledProcessLogFile logProcessing;

	ProxyCallbackProgressListener proxyPL;

	private Date startDate;

	private Date undoPriceUpdateDate;

	private Date undoPriceUpdateDateMinusOne;

	private boolean skipProduct;

	private String logFileName = "";

	private String msg;

	/**
	 * The session is captured when the bean is created. Error handling later reads the user name
	 * from it.
	 */
	private Session session = ServerSessionMgr.getCurrentSession();

	private PDCustomerRentPrice pdCustomerRentPrice;
	private PDCustomerResidentialRentPrice pdCustomerResidentialRentPrice;
	private PDGeneralServiceEventPrice pdGeneralServiceEventPrice;
	private PDCustomerServiceEventPrice pdCustomerServiceEventPrice;

	private Currency currency;

	private int currencyDecimals;

	/**
	 * Updates one customer rent price for a changes-per-week and max-inventory combination. It
	 * returns 2 when a new price row was written and 1 when the product was skipped, had no price,
	 * or failed. Every outcome is reported through showProductRent with a reason code: 0 updated,
	 * 1 no price to restore, 2 already priced on the start date, 3 no price, 4 skipped.
	 */
	private int updatePricesCustomerRentChangesPerWeekAndMaxInventory(ScheduledProcessLogFile logProcessing,
			CustomerRentPrice foundRentPrice) throws Exception {
		ProductListPerCustomer plpc = foundRentPrice.getProductListPerCustomer();
		CustomerRentPrice rentPrice = null;

		rentPrice = Main.getBean(PricePerChangesPerWeekAndMaxInventoryPDHelper.class)
				.findCustomerRentPricePerChangesPerWeekAndMaxInventory(plpc, startDate, foundRentPrice.getChangesPerWeek(),
						foundRentPrice.getMaxInventory(), false);

		// A missing price and a zero price are handled alike: they are reported with reason 3 and
		// never scaled.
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

		// The product is skipped when the stored price already starts on or after the start date,
		// or, when undoing, strictly after the undo date. Without skipProduct, later prices are
		// handled by the steps below.
		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc
					.getSizeDefinition().getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod()
					.getCode(), foundRentPrice.getChangesPerWeek(), rentPrice.getPrice(), newPrice, currencyDecimals, 4);
			return 1;
		}

		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);

		if (compareResultDates > 0) {
			// The stored price starts after the start date, so it is fetched again with the last
			// flag true. This replaces the row whose date and price drive the rest of the method.
			rentPrice = Main.getBean(PricePerChangesPerWeekAndMaxInventoryPDHelper.class)
					.findCustomerRentPricePerChangesPerWeekAndMaxInventory(plpc, startDate, foundRentPrice.getChangesPerWeek(),
							foundRentPrice.getMaxInventory(), true);
		}
		double oldPrice = rentPrice.getPrice();
		dbStartDate = rentPrice.getStartDate();
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		// A price already starting exactly on the start date is never overwritten; it is reported
		// with reason 2 and the method returns 1.
		if (compareResultDates == 0) {
			showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc
					.getSizeDefinition().getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod()
					.getCode(), foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}

		// A normal run scales the old price. An undo run instead reloads the price valid the day
		// before the undo date, so the row written below carries that earlier amount from the
		// start date on.
		if (undoPriceUpdateDate == null) {
			newPrice = computeNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID(), oldPrice);
			rentPrice.setPrice(newPrice);
		} else {
			rentPrice = Main.getBean(PricePerChangesPerWeekAndMaxInventoryPDHelper.class)
					.findCustomerRentPricePerChangesPerWeekAndMaxInventory(plpc, undoPriceUpdateDateMinusOne,
							foundRentPrice.getChangesPerWeek(), foundRentPrice.getMaxInventory(), true);
		}

		// This is reached only in undo mode, when no earlier price exists to restore. Nothing is
		// written and the product is reported with reason 1.
		if (rentPrice == null) {
			showProductRent(proxyPL, logProcessing, plpc.getProduct(), plpc.getSizeDefinition().getID(), plpc
					.getSizeDefinition().getCode(), plpc.getFinishingMethod().getID(), plpc.getFinishingMethod()
					.getCode(), foundRentPrice.getChangesPerWeek(), oldPrice, newPrice, currencyDecimals, 1);
			return 1;
		}

		// The found row's rent terms are copied onto the price being saved, so the new row keeps
		// the same changes per week, max inventory, invoice frequency and coefficient. Only the
		// price and start date differ.
		rentPrice.setTypeOfRent(foundRentPrice.getTypeOfRent());
		rentPrice.setChangesPerWeek(foundRentPrice.getChangesPerWeek());
		rentPrice.setMaxInventory(foundRentPrice.getMaxInventory());
		rentPrice.setInvoiceFrequencyNumber(foundRentPrice.getInvoiceFrequencyNumber());
		rentPrice.setStartDate(startDate);
		rentPrice.setCoefficient(foundRentPrice.getCoefficient());
		// This refreshes the currency state before the price is read back. In an undo run no new
		// price was computed, so this is the only place it is set.
		getCurrencyForNewPrice(logProcessing, plpc.getCustomer().getCurrency().getID());
		newPrice = rentPrice.getPrice();
		try {
			// createInfo inserts a new price row dated startDate; the old row stays as history. A
			// failure is logged and counted as not updated (1) instead of being thrown.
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
	 * The residential counterpart of the rent update. It has the same return values and reason
	 * codes, but changes per week is always reported as 0. The lookup goes through a
	 * ResidentialRent key built from customer, product, size and finishing method.
	 */
	private int updatePricesCustomerResidentialRent(ScheduledProcessLogFile logProcessing,
			CustomerResidentialRentPrice foundRentPrice) throws Exception {
		CustomerResidentialRentPrice rentPrice = null;

		ResidentialRent residentialRent = new ResidentialRent();
		residentialRent.setCustomer(foundRentPrice.getCustomer());
		residentialRent.setProduct(foundRentPrice.getProduct());
		residentialRent.setSizedefinition(foundRentPrice.getSizeDefinition());
		residentialRent.setFinishingMethod(foundRentPrice.getFinishingMethod());

		rentPrice = (CustomerResidentialRentPrice) (Object) Main.getBean(PricesPDHelper.class).findCustomerResidentialRentPrice(
				residentialRent, startDate);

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

		// The same lookup is repeated here with the same arguments. The start date and comparison
		// are then recomputed from the row it returns.
		if (compareResultDates > 0) {
			rentPrice = (CustomerResidentialRentPrice) (Object) Main.getBean(PricesPDHelper.class).findCustomerResidentialRentPrice(
					residentialRent, startDate);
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
			// Unlike the rent path, an undo here looks up by startDate, not
			// undoPriceUpdateDateMinusOne.
			rentPrice = (CustomerResidentialRentPrice) (Object) Main.getBean(PricesPDHelper.class).findCustomerResidentialRentPrice(
					residentialRent, startDate);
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
	 * Shared pre-check for service event prices. It returns false, after reporting the reason,
	 * when there is no price, when the price already starts on the start date (normal run), or
	 * when it starts later and skipProduct is set.
	 */
	public boolean validateServiceEventPrice(GenericPrice serviceEventPrice) {

		if (serviceEventPrice == null || serviceEventPrice.getPrice() == 0.0) {
			showServiceEventCharge(proxyPL, logProcessing, -1, 0.0, 0.0, currencyDecimals, 3);
			return false;
		}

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
	 * Updates one general service event price and returns 2 on success or 1 otherwise. Exceptions
	 * inside are logged and yield 1; only a failure in the validation or error handling
	 * propagates.
	 */
	public int updatePricesGeneralServiceEvent(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {

		GeneralServiceEventPrice serviceEventPrice = (GeneralServiceEventPrice) genericPrice;

		if (!validateServiceEventPrice(serviceEventPrice)) {
			return 1;
		}

		// The ID is kept because in undo mode the variable may be replaced or become null. Error
		// messages still need to name the original price.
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

			// A price dated after the start date is updated in place in a normal run, when
			// skipProduct is off. Every other case inserts a new row dated startDate.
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
	 * The customer-specific version of the general service event update. It has the same return
	 * values and write rules, and its history is recorded against the customer's chain.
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
	 * The result is positive when the price starts after the reference date, zero when on it, and
	 * negative when before. The reference is the undo date when one is set, otherwise startDate.
	 */
	protected int getCompareResultDates(GenericPrice serviceEventPrice) {
		return ABSDateUtils.compareSQLDates(serviceEventPrice.getStartDate(), (undoPriceUpdateDate != null ? undoPriceUpdateDate
				: startDate));
	}

	/**
	 * Writes one result line, prefixed by the price ID. With a non-positive ID, as used for a
	 * missing price, the prefix stays null and the message starts with the text "null".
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
			// Reason 0 and any unlisted code print the old and new prices formatted to noDecimals
			// places.
			message += "                " + getFormattedPrices(oldPrice, newPrice, noDecimals);

		}

		showMessage(proxyPL, fw, message, false);
	}

	/**
	 * Reports the failure in the progress log and passes the exception to the server handler under
	 * the current user's name, with a pointer to the log file.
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
		this.startDate = startDate;
	}

	/**
	 * @param currency
	 *            the currency to set
	 */
	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	/**
	 * @param skipProduct
	 *            the skipProduct to set
	 */
	public void setSkipProduct(boolean skipProduct) {
		this.skipProduct = skipProduct;
	}
}
