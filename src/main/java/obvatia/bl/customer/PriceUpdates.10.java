package obvatia.bl.customer;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.garment.EmblemTemplateLine;
import obvatia.bl.garment.EmblemTemplateLinePrice;
import obvatia.bl.garment.WearerEmpPrice;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerInvPrice;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.customer.PDCustomerWeightPrice;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.dal.garment.PDEmblemTemplateLinePrice;
import obvatia.dal.garment.PDWearerEmpPrice;
import obvatia.dal.garment.PDWearerInvPrice;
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
	
	private Date startDate;
	private Date undoPriceUpdateDate;
	private Date undoPriceUpdateDateMinusOne;
	
	private boolean skipProduct;

	private String logFileName = "";
	private String msg;

	private Session session = ServerSessionMgr.getCurrentSession();
	
	private PDEmblemTemplateLinePrice pdEmblemTemplateLinePrice;
	private PDCustomerWeightPrice pdCustomerWeightPrice;
	private PDWearerEmpPrice pdWearerEmpPrice;
	private PDWearerInvPrice pdWearerInvPrice;
	
	private int currencyDecimals;
	
	/**
	 * Writes one new emblem price row starting at startDate. Returns 2 when a row is written and 1
	 * for every skip or error, so callers can tell updated items from the rest by the value alone.
	 * The last argument of showProduct is the outcome code: 0 updated, 1 invalid date, 2
	 * duplicate, 3 no current price, 4 newer price already present.
	 */
	private int updatePricesCustomerEmblem(ScheduledProcessLogFile logProcessing, EmblemTemplateLine emblem, Customer customer) throws Exception {
		EmblemTemplateLinePrice emblemPrice = null;
		emblemPrice = (EmblemTemplateLinePrice)Main.getBean(PricesPDHelper.class).findCustomerEmblemPrice(emblem, startDate, false);
		// A missing or zero current price is never scaled; the item is reported with code 3 and
		// counted as not updated.
		if (emblemPrice == null || emblemPrice.getPrice() == 0) {
			showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), 0, 0, currencyDecimals, 3);//no current price
			return 1;
		}
		emblemPrice.setEmblemTemplateLine(emblem);
		double newPrice = 0;
		double oldPrice = emblemPrice.getPrice();
		Date dbStartDate = emblemPrice.getStartDate();
		// In undo mode the stored start date is compared with the undo date, not startDate, so the
		// skip check below can tell the undone update's own row from a later one.
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null?undoPriceUpdateDate:startDate);
		// Skip rule: without undo, a price already starting on or after startDate is left alone;
		// in undo mode only a price starting strictly after undoPriceUpdateDate counts as a newer
		// manual entry, so the row written by the update being undone (starting on that date) is
		// still processed.
		if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate == null) || compareResultDates>0)){
			showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 4);//new price entered
			return 1;
		}
		// From here on the comparison is always against startDate, whatever the mode, because the
		// new row is written with startDate.
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		// The current price starts after startDate, so the lookup is repeated with the last flag
		// true to get the price that applies at startDate; that row's date is then compared again.
		if (compareResultDates > 0) {
			emblemPrice = (EmblemTemplateLinePrice)Main.getBean(PricesPDHelper.class).findCustomerEmblemPrice(emblem, startDate, true);//find the price that we want to update
			if (emblemPrice == null) {
				showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);//invalid date
				return 1;
			}
			dbStartDate = emblemPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		// A price already starting exactly on startDate would give two rows with the same start
		// date, so the item is reported with code 2 and not written.
		if (compareResultDates == 0) {
			showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 2);//duplicate price
			return 1;
		}
		try {
			// Re-read after the possible second lookup, so the history and log show the price that
			// is replaced and not the first one found.
			oldPrice = emblemPrice.getPrice();
			if (undoPriceUpdateDate == null){
				newPrice = computeNewPrice(logProcessing, customer.getCurrency().getID(), oldPrice);
			} else {
				// Undo restores the price in force the day before the undone update, looked up at
				// undoPriceUpdateDateMinusOne; if none exists the item is reported as an invalid
				// date.
				emblemPrice = (EmblemTemplateLinePrice)Main.getBean(PricesPDHelper.class).findCustomerEmblemPrice(emblem, undoPriceUpdateDateMinusOne, true); // find the price that we want to update
				if (emblemPrice == null) {
					showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 1);//invalid date
					return 1;
				}

				// The result is not used in this branch; the call is kept so undo makes the same
				// currency call as a normal update before the restored price is written.
				getCurrencyForNewPrice(logProcessing, customer.getCurrency().getID());

				newPrice = emblemPrice.getPrice();
			}
			// The same entity is reused with a new start date and price and passed to createInfo,
			// so a new row starting at startDate is written next to the existing rows.
			emblemPrice.setEmblemTemplateLine(emblem);
			emblemPrice.setStartDate(startDate);
			emblemPrice.setPrice(newPrice);
			pdEmblemTemplateLinePrice.createInfo(emblemPrice);
			// The history entry carries only the customer's chain in a fresh GeneralPriceList,
			// tying the change to the chain and not to a stored price list.
			GeneralPriceList gpl = new GeneralPriceList();
			gpl.setChain(customer.getChain());
			createPriceUpdateHistory(logProcessing, gpl, customer, emblem.getProduct(), emblem.getSizeDefinition(), null, null, null, null, oldPrice, newPrice);
		} catch (Exception ex2) {// show message for this item and log file, continue with the execution for other products
			msg = res.getString("Error_updating_price1")
					+ " " + emblem.getProduct().getCode() + " .";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);

			msgAdd = res.getString("See_log_file") + " " + logFileName
					+ ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(),
					msg + msgAdd, false, true);
			return 1;
		}

		showProduct(proxyPL, logProcessing, emblem.getProduct(), emblem.getSizeDefinition().getID(), emblem.getSizeDefinition().getCode(), oldPrice, newPrice, currencyDecimals, 0);//successful update
		return 2;
	}
	
	/**
	 * Same flow and return values as the emblem method, for a customer's weighing category price;
	 * the history entry records only the weighing category.
	 */
	private int updatePricesCustomerWeight(ScheduledProcessLogFile logProcessing, WeighingCategoryPerCustomer weighingCategoryPerCustomer, Customer customer) throws Exception {
		CustomerWeightPrice weightPrice = null;
		// The lookup takes two flags here; the first is always true, and the last is false for the
		// current price and true when searching for the price that applies at a given date, as in
		// the other methods.
		weightPrice = (CustomerWeightPrice)Main.getBean(PricesPDHelper.class).findCustomerWeightPriceDiscount(weighingCategoryPerCustomer, startDate, true, false);
		if (weightPrice == null || weightPrice.getPrice() == 0) {
			showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), 0, 0, currencyDecimals, 3);//no current price
			return 1;
		}
		double newPrice = 0;
		double oldPrice = weightPrice.getPrice();
		Date dbStartDate = weightPrice.getStartDate();
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null?undoPriceUpdateDate:startDate);
		if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate == null) || compareResultDates>0)){
			showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 4);//new price entered
			return 1;
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates > 0) {
			weightPrice = (CustomerWeightPrice)Main.getBean(PricesPDHelper.class).findCustomerWeightPriceDiscount(weighingCategoryPerCustomer, startDate, true, true);;//find the price that we want to update
			if (weightPrice == null) {
				showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 1);//invalid date
				return 1;
			}
			dbStartDate = weightPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 2);//duplicate price
			return 1;
		}
		try {
			oldPrice = weightPrice.getPrice();
			if (undoPriceUpdateDate == null){
				newPrice = computeNewPrice(logProcessing, customer.getCurrency().getID(), oldPrice);
			} else {
				weightPrice = (CustomerWeightPrice)Main.getBean(PricesPDHelper.class).findCustomerWeightPriceDiscount(weighingCategoryPerCustomer, undoPriceUpdateDateMinusOne, true, true);;//find the price that we want to update
				if (weightPrice == null) {
					showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 1);//invalid date
					return 1;
				}

				getCurrencyForNewPrice(logProcessing, customer.getCurrency().getID());

				newPrice = weightPrice.getPrice();
			}
			weightPrice.setStartDate(startDate);
			weightPrice.setPrice(newPrice);
			pdCustomerWeightPrice.createInfo(weightPrice);
			GeneralPriceList gpl = new GeneralPriceList();
			gpl.setChain(customer.getChain());
			createPriceUpdateHistory(logProcessing, gpl, customer, null, null, null, null, weighingCategoryPerCustomer.getWeighingCategory(), null, oldPrice, newPrice);
		} catch (Exception ex2) {// show message for this item and log file, continue with the execution for other products
			msg = res.getString("Error_updating_price3")
					+ " " + weighingCategoryPerCustomer.getWeighingCategory().getCode() + " .";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);

			msgAdd = res.getString("See_log_file") + " " + logFileName
					+ ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(),
					msg + msgAdd, false, true);
			return 1;
		}

		showWeighingCategory(proxyPL, logProcessing, weighingCategoryPerCustomer.getWeighingCategory().getID(), weighingCategoryPerCustomer.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 0);//successful update
		return 2;
	}
	
	/**
	 * Same flow and return values as the emblem method, for a wearer employment price; the
	 * currency comes from the wearer's customer. No price history entry is written for wearer
	 * prices.
	 */
	private int updatePricesWearerEmployment(ScheduledProcessLogFile logProcessing, WearerEmployment we) throws Exception {
		WearerEmpPrice wep = null;
		// The employment is passed and the inventory argument is null, so the helper looks up a
		// wearer employment price.
		wep = (WearerEmpPrice)Main.getBean(PricesPDHelper.class).findWearerPrice(we, null, startDate, false);
		if (wep == null || wep.getPrice() == 0) {
			showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()), we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), 0, 0, currencyDecimals, 3);//no current price
			return 1;
		}
		double newPrice = 0;
		double oldPrice = wep.getPrice();
		Date dbStartDate = wep.getStartDate();
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null?undoPriceUpdateDate:startDate);
		if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate == null) || compareResultDates>0)){
			showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()), we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 4);//new price entered
			return 1;
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates > 0) {
			wep = (WearerEmpPrice)Main.getBean(PricesPDHelper.class).findWearerPrice(we, null, startDate, true);//find the price that we want to update
			if (wep == null) {
				showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()), we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 1);//invalid date
				return 1;
			}
			dbStartDate = wep.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()), we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 2);//duplicate price
			return 1;
		}
		try {
			oldPrice = wep.getPrice();
			if (undoPriceUpdateDate == null){
				newPrice = computeNewPrice(logProcessing, we.getWearer().getCustomer().getCurrency().getID(), oldPrice);
			} else {
				wep = (WearerEmpPrice)Main.getBean(PricesPDHelper.class).findWearerPrice(we, null, undoPriceUpdateDateMinusOne, true);//find the price that we want to update
				if (wep == null) {
					showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()), we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 1);//invalid date
					return 1;
				}

				getCurrencyForNewPrice(logProcessing, we.getWearer().getCustomer().getCurrency().getID());

				newPrice = wep.getPrice();
			}
			wep.setStartDate(startDate);
			wep.setPrice(newPrice);
			wep.setWearerEmployment(we);
			// create, not createInfo, is used for wearer prices; the entity is reused with the new
			// date and price, as for emblems.
			pdWearerEmpPrice.create(wep);
		} catch (Exception ex2) {// show message for this item and log file, continue with the execution for other products
			msg = res.getString("Error_updating") + " "
					+ we.getWearer().getWearerNumber() + " .";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);

			msgAdd = res.getString("See_log_file") + " " + logFileName
					+ ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(),
					msg + msgAdd, false, true);
			return 1;
		}

		showWearerEmployment(proxyPL, logProcessing, String.valueOf(we.getWearer().getWearerNumber()), we.getWearer().getFullName(), String.valueOf(we.getSequenceNumber()), oldPrice, newPrice, currencyDecimals, 0);//successful update
		return 2;
	}
	
	/**
	 * Same flow and return values as the employment method, for one wearer inventory line
	 * (product, size and finishing method). The currency comes from the customer of the
	 * employment's wearer.
	 */
	private int updatePricesWearerInventory(ScheduledProcessLogFile logProcessing, WearerInventory wi) throws Exception {
		WearerInvPrice wip = null;
		// The employment argument is null and the inventory is passed, so the helper looks up an
		// inventory price.
		wip = (WearerInvPrice)Main.getBean(PricesPDHelper.class).findWearerPrice(null, wi, startDate, false);
		if (wip == null || wip.getPrice() == 0) {
			showWearerInventory(proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
					wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(),
					wi.getFinishingMethod().getCode(), 0, 0, currencyDecimals, 3);//no current price
			return 1;
		}
		double newPrice = 0;
		double oldPrice = wip.getPrice();
		Date dbStartDate = wip.getStartDate();
		int compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, undoPriceUpdateDate!=null?undoPriceUpdateDate:startDate);
		if (skipProduct && ((compareResultDates>=0 && undoPriceUpdateDate == null) || compareResultDates>0)){
			showWearerInventory(proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
					wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(), wi.getFinishingMethod().getCode(),
					oldPrice, newPrice, currencyDecimals, 4);//new price entered
			return 1;
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		if (compareResultDates > 0) {
			wip = (WearerInvPrice)Main.getBean(PricesPDHelper.class).findWearerPrice(null, wi, startDate, true);//find the price that we want to update
			if (wip == null) {
				showWearerInventory(proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
						wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(), wi.getFinishingMethod().getCode(),
						oldPrice, newPrice, currencyDecimals, 1);//invalid date
				return 1;
			}
			dbStartDate = wip.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showWearerInventory(proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
					wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(), wi.getFinishingMethod().getCode(),
					oldPrice, newPrice, currencyDecimals, 2);//duplicate price
			return 1;
		}
		try {
			oldPrice = wip.getPrice();
			if (undoPriceUpdateDate == null){
				newPrice = computeNewPrice(logProcessing, wi.getWearerEmployment().getWearer().getCustomer().getCurrency().getID(), oldPrice);
			} else {
				wip = (WearerInvPrice)Main.getBean(PricesPDHelper.class).findWearerPrice(null, wi, undoPriceUpdateDateMinusOne, true);//find the price that we want to update
				if (wip == null) {
					showWearerInventory(proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
							wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(), wi.getFinishingMethod().getCode(),
							oldPrice, newPrice, currencyDecimals, 1);//invalid date
					return 1;
				}

				getCurrencyForNewPrice(logProcessing, wi.getWearerEmployment().getWearer().getCustomer().getCurrency().getID());

				newPrice = wip.getPrice();
			}
			wip.setStartDate(startDate);
			wip.setPrice(newPrice);
			wip.setWearerInventory(wi);
			pdWearerInvPrice.create(wip);
		} catch (Exception ex2) {// show message for this item and log file, continue with the execution for other products
			// The message names the wearer number, product, size and finishing method, because one
			// wearer can have many inventory lines.
			msg = res.getString("Error_updating1")
					+ " " + wi.getWearerEmployment().getWearer().getWearerNumber() + " "
					+ wi.getProduct().getCode() + " "  + wi.getSizeDefinition().getCode() + " "
					+ wi.getFinishingMethod().getCode() + " .";
			String msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);

			msgAdd = res.getString("See_log_file") + " " + logFileName
					+ ".";
			ExceptionHandlerServer.handle(ex2, session.getSysUserProfile().getName(),
					msg + msgAdd, false, true);
			return 1;
		}

		showWearerInventory(proxyPL, logProcessing, String.valueOf(wi.getWearerEmployment().getWearer().getWearerNumber()),
				wi.getWearerEmployment().getWearer().getFullName(), wi.getProduct(), wi.getSizeDefinition().getCode(), wi.getFinishingMethod().getCode(),
				oldPrice, newPrice, currencyDecimals, 0);//successful update
		return 2;
	}

}
