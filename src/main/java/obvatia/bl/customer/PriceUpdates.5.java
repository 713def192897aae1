package obvatia.bl.customer;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.customer.PDGeneralBgProtectionPrice;
import obvatia.dal.customer.PDGeneralInsurancePrice;
import obvatia.dal.customer.PDGeneralSalesPrice;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Prototype scope gives each run its own instance. The fields keep per-run state: parameters,
 * session, message and log file name.
 */
@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {
	private ABSResourceBundle res = ABSResourceBundle
			.getBundle("ServerMessages_Res");

	ProxyCallbackProgressListener proxyPL;

	private int priceUpdateListType;
	private boolean applyCurrency;
	private long currencyID;
	private Date startDate;
	private Date undoPriceUpdateDate;
	private Date undoPriceUpdateDateMinusOne;
	private boolean skipProduct;
	private int priceType;

	private String logFileName = "";
	private String msg;

	/**
	 * The session is read once, when the instance is built. It must be created on the thread that
	 * owns the current server session.
	 */
	private Session session = ServerSessionMgr.getCurrentSession();

	private PDGeneralSalesPrice pdGeneralSalesPrice;
	private PDGeneralInsurancePrice pdGeneralInsurancePrice;
	private PDGeneralBgProtectionPrice pdGeneralBgProtectionPrice;

	private int currencyDecimals;


	// Returns 2 when a new price was stored, 1 otherwise
	private int updatePricesGeneralSales(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice)
			throws Exception {
		GeneralSalesPrice salesPrice = (GeneralSalesPrice) genericPrice;
		// Conditions are evaluated left to right with short-circuiting, so a null salesPrice
		// reaches the null test and never a dereference. Missing product, product ID 0 or no price
		// list returns 1 without logging anything.
		if ((salesPrice != null) && ((salesPrice.getProduct() == null)
				|| (salesPrice.getProduct().getID() == 0)) || (salesPrice == null)
				|| (salesPrice.getGeneralPriceList() == null)) {
			return 1;
		}
		// PricesPDHelper fills salesPrice in place with the stored last price. A return code of 1
		// means no usable price was found. The 0 argument is passed for the finishing-method ID.
		int returnCode = Main.getBean(PricesPDHelper.class).getLastPriceForUpdateGPL(
				salesPrice.getGeneralPriceList().getID(), salesPrice
				.getProduct().getID(), salesPrice.getSizeDefinition()
				.getID(), 0, false, salesPrice, priceType,
				priceUpdateListType, applyCurrency, currencyID, startDate);
		// A missing price and a stored price of 0 are both reported with status 3 and left
		// unchanged. With a price of 0 there is nothing to update.
		if ((returnCode == 1)
				|| (salesPrice.getPrice() == 0)) {
			showProduct(proxyPL, logProcessing,
					salesPrice.getProduct(), salesPrice.getSizeDefinition()
							.getID(), salesPrice.getSizeDefinition().getCode(),
					0.0, 0.0, currencyDecimals, 3);
			return 1;
		}
		// newPrice stays 0 on every early return, so the log shows 0 as the new value for skipped
		// products.
		double newPrice = 0, oldPrice = salesPrice.getPrice();
		Date dbStartDate = salesPrice.getStartDate();
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
				((undoPriceUpdateDate != null) ? undoPriceUpdateDate
						: startDate));
		// The skip test has two arms. Without an undo date, a stored price starting on or after
		// the new start date is skipped. With an undo date, only a price starting strictly after
		// the undo date is skipped. Example: startDate 2 Mar, no undo date, stored start 2 Mar
		// gives a compare of 0, so the product is skipped.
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
		// The comparison is redone against startDate itself, because the check above may have used
		// the undo date instead.
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
				startDate);
		// The stored price starts after startDate, so the price in effect before startDate is
		// looked up again (flag true). That price then becomes the base for the update.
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
			// The reload may have replaced the start date on salesPrice. The comparison must use
			// the reloaded value, or the equality check below would test the newer row.
			dbStartDate = salesPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate,
					startDate);
		}
		// A price already starting exactly on startDate is reported with code 2 and never
		// overwritten. This keeps one row per start date.
		if (compareResultDates == 0) {
			showProduct(proxyPL, logProcessing,
					salesPrice.getProduct(), salesPrice.getSizeDefinition()
							.getID(), salesPrice.getSizeDefinition().getCode(),
					oldPrice, newPrice, currencyDecimals,
					2);
			return 1;
		}
		// The price is re-read because either reload above may have replaced it.
		oldPrice = salesPrice.getPrice();
		// Without an undo date, the new price is computed from the current one. With an undo date,
		// the price in effect the day before that date is restored.
		if (undoPriceUpdateDate == null) {
			newPrice = computeNewPrice(logProcessing, salesPrice
					.getGeneralPriceList().getCurrency().getID(),
					oldPrice);
		} else {
			// The lookup uses the day before the undo date. It is meant to find the price that was
			// valid before the undone update took effect.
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
			// The return value is not used. The restored price is taken as it is from the reloaded
			// salesPrice.
			getCurrencyForNewPrice(logProcessing, 
					salesPrice.getGeneralPriceList().getCurrency().getID());
			newPrice = salesPrice.getPrice();
		}
		// The updated values are written as a new row through createInfo. A failure is logged both
		// to the process log and to the server error log, and counts as not updated (1). No
		// history entry is written for it.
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
		// History is written only after a successful insert. It records the old and the new value
		// for this list, product and size. Arguments without a meaning for sales prices are passed
		// as null.
		createPriceUpdateHistory(logProcessing, salesPrice.getGeneralPriceList(),
				null, salesPrice.getProduct(), salesPrice
						.getSizeDefinition(), null, null, null, null, oldPrice,
				newPrice);
		// 2 tells the caller this product got a new price. Every other path returns 1.
		return 2;
	}

	/**
	 * Same flow as updatePricesGeneralSales, with the finishing method added to the lookup key,
	 * the log line and the history entry. Returns 2 when a new price was stored, 1 otherwise.
	 */
	private int updatePricesGeneralInsurance(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice)
			throws Exception {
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
		// As for sales prices, newPrice stays 0 on the early returns.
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
		// The stored price starts after startDate, so the price in effect before startDate is
		// reloaded, now keyed by finishing method as well.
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
			// Undo path: the price valid on the day before the undo date is restored for this
			// finishing method.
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
	 * Same flow as the sales and insurance versions. The lookup takes -1 as the finishing-method
	 * ID and also passes the price component. Only a null price or a missing price list is
	 * rejected up front; the product is not checked.
	 */
	private int updateGeneralPricesBudgetProtection(ScheduledProcessLogFile logProcessing, 
			GenericPrice genericPrice) throws Exception {
		GeneralBgProtectionPrice generalBgProtectionPrice = (GeneralBgProtectionPrice) genericPrice;
		if ((generalBgProtectionPrice != null)
				&& (generalBgProtectionPrice.getGeneralPriceList() != null)) {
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
			// A missing price or a price of 0 is reported with status 3. The finishing-method
			// slots of the log line get -1 and an empty code.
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
				// The reload before startDate also keys on the price component, so each component
				// is updated on its own.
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
				// Undo path: the price valid on the day before the undo date is restored for this
				// price component.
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
			// The history entry carries no finishing method or price component. Entries for
			// different components of one product cannot be told apart here.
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
	
}
