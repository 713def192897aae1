package obvatia.bl.customer;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.contract.PDContractsPerCustomer;
import obvatia.dal.customer.PDGeneralSpecialChargePrice;
import obvatia.dal.customer.PDGeneralWeightPrice;
import obvatia.dal.customer.PDPriceListPerCustomer;
import obvatia.dal.customer.PricesPDHelper;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.TransactionShouldNotBeCommittedException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class PriceUpdates implements MethodObject {
	private static final Logger logger = LogManager.getLogger();
	private ABSResourceBundle res = ABSResourceBundle.getBundle("ServerMessages_Res");
	private ScheduledProcessLogFile logProcessing;
	ProxyCallbackProgressListener proxyPL;
	private long businessUnitID;
	private boolean updateMoreCustomerPriceListType;
	private int priceUpdateListType;
	private boolean allPriceIndexCodes;
	private String priceIndexCode;
	private boolean allMarketSegments;
	private String fromMarketSegmentCode;
	private String toMarketSegmentCode;
	private boolean allCustomers;
	private long minCustomerNumber;
	private long maxCustomerNumber;
	private boolean allChains;
	private String fromChainCode;
	private String toChainCode;
	private boolean allProductGroups;
	private boolean allProducts;
	private boolean allSizes;
	private boolean allFinishingMethods;
	private boolean allBudgetProtectionComponents;
	private boolean allWeighingCategories;
	private boolean allRepairTypes;
	private boolean allSpecialCharges;
	private boolean allWearerFunction;
	private String fromProductGroupCode;
	private String toProductGroupCode;
	private String fromProductCode;
	private String toProductCode;
	private String fromSizeCode;
	private String toSizeCode;
	private String fromFinishingMethodCode;
	private String toFinishingMethodCode;
	private int fromBudgetProtectionComponent;
	private int toBudgetProtectionComponent;
	private String fromWeighingCategoryCode;
	private String toWeighingCategoryCode;
	private long fromChanges;
	private long toChanges;
	private long fromFrequency;
	private long toFrequency;
	private String fromRepairTypeCode;
	private String toRepairTypeCode;
	private String fromSpecialChargeCode;
	private String toSpecialChargeCode;
	private String fromWearerFunctionCode;
	private String toWearerFunctionCode;
	private boolean applyPercentage;
	private boolean applyCurrency;
	private long currencyID;
	private Date startDate;
	private Date undoPriceUpdateDate;
	private Date undoPriceUpdateDateMinusOne;

	private boolean skipProduct;
	private boolean excludeAniversary;
	private boolean includeInactive;
	private boolean canCommit;

	private int priceType;

	private int totalRecords;

	private int totalRecordsCSPLUpdated;

	private String logFileName = "";
	private String msg;
	private String msgProductTitle;
	private String msgPriceTypeCode;
	private Session session = ServerSessionMgr.getCurrentSession();

	private PDGeneralWeightPrice pdGeneralWeightPrice;
	private PDGeneralSpecialChargePrice pdGeneralSpecialChargePrice;
	private PDContractsPerCustomer pdPDContractsPerCustomer;
	private PDPriceListPerCustomer pdPriceListPerCustomer;
	private int currencyDecimals;
	private ArrayList customerList = new ArrayList();
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	/**
	 * Updates one general weighing-category price as of startDate, or restores the value in force
	 * the day before undoPriceUpdateDate. Returns 2 when a new price row was written and 1 for
	 * every skip or error.
	 */
	private int updatePricesGeneralWeighing(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {
		GeneralWeightPrice foundWeightPrice = (GeneralWeightPrice) genericPrice;
		String msgAdd;
		int compareResultDates;
		GeneralWeightPrice weightPrice;
		double newPrice = 0;
		double oldPrice = 0;
		Date dbStartDate;
		// A price with no weighing category, or one with ID 0, is skipped silently. A null
		// foundWeightPrice passes this check and fails on the next line.
		if (foundWeightPrice != null && (foundWeightPrice.getWeighingCategory() == null || foundWeightPrice.getWeighingCategory().getID() == 0)) {
			return 1;
		}
		GeneralPriceList priceDiscountList = new GeneralPriceList(foundWeightPrice.getGeneralPriceList().getID());
		WeighingCategoryPerCustomer weighCategPerCust = new WeighingCategoryPerCustomer();
		weighCategPerCust.setWeighingCategory(foundWeightPrice.getWeighingCategory());
		// The invoice method used in the lookup depends on the list type: 2 for type 5, otherwise
		// 3.
		weighCategPerCust.setInvoiceMethod(priceUpdateListType == 5 ? 2 : 3);
		weightPrice = (GeneralWeightPrice) Main.getBean(PricesPDHelper.class).findGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust, startDate, true, false);
		if (weightPrice == null || weightPrice.getPrice() == 0) {
			showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}

		oldPrice = weightPrice.getPrice();
		dbStartDate = weightPrice.getStartDate();
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));
		// With skipProduct set, a normal run skips when the current price already starts on or
		// after startDate. An undo run skips only when it starts after the undo date.
		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {
			showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		// If the stored price starts after startDate, the row effective at startDate is fetched
		// instead. Its start date is compared again so the equality check below tests that row.
		if (compareResultDates > 0) {
			weightPrice = (GeneralWeightPrice) Main.getBean(PricesPDHelper.class).findGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust, startDate, true, true);
			if (weightPrice == null) {
				showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = weightPrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		// A price already starting exactly on startDate is not replaced, so no duplicate row is
		// created for the same date.
		if (compareResultDates == 0) {
			showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		try {
			oldPrice = weightPrice.getPrice();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(logProcessing, foundWeightPrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			} else {
				// For an undo, the new price is the one in force the day before the undo date.
				// getCurrencyForNewPrice is still called, presumably to set the currency context
				// used by the log output.
				weightPrice = (GeneralWeightPrice) Main.getBean(PricesPDHelper.class).findGeneralWeightPriceDiscount(priceDiscountList, weighCategPerCust, undoPriceUpdateDateMinusOne, true, true);
				if (weightPrice == null) {
					showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				}
				getCurrencyForNewPrice(logProcessing, foundWeightPrice.getGeneralPriceList().getCurrency().getID());
				newPrice = weightPrice.getPrice();
			}
			// The loaded row is written back with the new date and price through createInfo, which
			// adds a new dated entry alongside the older one.
			weightPrice.setStartDate(startDate);
			weightPrice.setPrice(newPrice);
			pdGeneralWeightPrice.createInfo(weightPrice);
		} catch (Exception ex) {
			msg = res.getString("Error_updating_price3") + " " + foundWeightPrice.getWeighingCategory().getCode() + " .";
			msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
			return 1;
		}
		// History is recorded only after the write succeeds. Every failure path above returns
		// before this point.
		showWeighingCategory(proxyPL, logProcessing, foundWeightPrice.getWeighingCategory().getID(), foundWeightPrice.getWeighingCategory().getCode(), oldPrice, newPrice, currencyDecimals, 0);
		createPriceUpdateHistory(logProcessing, foundWeightPrice.getGeneralPriceList(), null, null, null, null, null, foundWeightPrice.getWeighingCategory(), null, oldPrice, newPrice);
		return 2;
	}

	/**
	 * Same flow as updatePricesGeneralWeighing, but for general special-charge prices, with no
	 * invoice-method criterion. Returns 2 when updated and 1 otherwise.
	 */
	private int updatePricesGeneralSpecialCharge(ScheduledProcessLogFile logProcessing, GenericPrice genericPrice) throws Exception {
		GeneralSpecialChargePrice foundSpecialChargePrice = (GeneralSpecialChargePrice) genericPrice;
		String msgAdd;
		int compareResultDates;
		GeneralSpecialChargePrice specialChargePrice;
		double newPrice = 0;
		double oldPrice = 0;
		Date dbStartDate;
		if (foundSpecialChargePrice != null && (foundSpecialChargePrice.getSpecialCharge() == null || foundSpecialChargePrice.getSpecialCharge().getID() == 0)) {
			return 1;
		}
		GeneralPriceList priceList = new GeneralPriceList(foundSpecialChargePrice.getGeneralPriceList().getID());
		SpecialCharge specialCharge = foundSpecialChargePrice.getSpecialCharge();
		specialChargePrice = Main.getBean(PricesPDHelper.class).findGeneralSpecialChargePrice(priceList, specialCharge, startDate);
		if (specialChargePrice == null || specialChargePrice.getPrice() == 0) {
			showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), 0, 0, currencyDecimals, 3);
			return 1;
		}

		oldPrice = specialChargePrice.getPrice();
		dbStartDate = specialChargePrice.getStartDate();
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, (undoPriceUpdateDate != null ? undoPriceUpdateDate : startDate));
		if (skipProduct && ((compareResultDates >= 0 && undoPriceUpdateDate == null) || compareResultDates > 0)) {

			showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 4);
			return 1;
		}
		compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		// The re-query uses the same arguments as the first lookup, so it returns that same row
		// again. The comparison afterwards still decides the equality check below.
		if (compareResultDates > 0) {
			specialChargePrice = Main.getBean(PricesPDHelper.class).findGeneralSpecialChargePrice(priceList, specialCharge, startDate);
			if (specialChargePrice == null) {
				showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 1);
				return 1;
			}
			dbStartDate = specialChargePrice.getStartDate();
			compareResultDates = ABSDateUtils.compareSQLDates(dbStartDate, startDate);
		}
		if (compareResultDates == 0) {
			showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 2);
			return 1;
		}
		try {
			oldPrice = specialChargePrice.getPrice();
			if (undoPriceUpdateDate == null) {
				newPrice = computeNewPrice(logProcessing, foundSpecialChargePrice.getGeneralPriceList().getCurrency().getID(), oldPrice);
			} else {
				// For an undo, the value comes from the price in force the day before the undo
				// date.
				specialChargePrice = Main.getBean(PricesPDHelper.class).findGeneralSpecialChargePrice(priceList, specialCharge, undoPriceUpdateDateMinusOne);
				if (specialChargePrice == null) {
					showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 1);
					return 1;
				}
				getCurrencyForNewPrice(logProcessing, foundSpecialChargePrice.getGeneralPriceList().getCurrency().getID());
				newPrice = specialChargePrice.getPrice();
			}
			specialChargePrice.setStartDate(startDate);
			specialChargePrice.setPrice(newPrice);
			pdGeneralSpecialChargePrice.createInfo(specialChargePrice);
		} catch (Exception ex) {
			msg = res.getString("Error_updating_price3") + " " + foundSpecialChargePrice.getSpecialCharge().getCode() + " .";
			msgAdd = res.getString("See_server_error_log_");
			showMessage(proxyPL, logProcessing, msg + msgAdd, true);
			msgAdd = res.getString("See_log_file") + " " + logFileName + ".";
			ExceptionHandlerServer.handle(ex, session.getSysUserProfile().getName(), msg + msgAdd, false, true);
			return 1;
		}
		showSpecialCharge(proxyPL, logProcessing, foundSpecialChargePrice.getSpecialCharge().getID(), foundSpecialChargePrice.getSpecialCharge().getCode(), oldPrice, newPrice, currencyDecimals, 0);
		createPriceUpdateHistory(logProcessing, foundSpecialChargePrice.getGeneralPriceList(), null, null, null, null, foundSpecialChargePrice.getSpecialCharge(), null, null, oldPrice, newPrice);
		return 2;
	}

	private void updatePricesPLPC(boolean fromPriceUpdatePerChainDlg) throws Exception {

		boolean isWearerInvPrice = systemSettingsAndModulesMgr.getBooleanSettingValue(session.getCurrentBusinessUnit().getPlant(), "WEARERINVENTPRICE");
		// Type 12 needs the WEARERINVENTPRICE plant setting. Without it the whole run stops with a
		// message and no customer is touched.
		if (priceUpdateListType == 12 && !isWearerInvPrice) {
			msg = res.getString("Price_not_updated_") + " " + res.getString("WEARERINVENTPRICE1");
			showMessage(proxyPL, logProcessing, msg, false);
			return;
		}
		// Types 91 and 92 are folded into 9 before the product query. This overwrites the field,
		// so later code only ever sees 9.
		if (priceUpdateListType == 91 || priceUpdateListType == 92)
			priceUpdateListType = 9;

		boolean shouldUpdateForThisPriceIndex;
		ArrayList<Customer> alCustomers = Main.getBean(PricesPDHelper.class).getCustomersForPriceUpdate(businessUnitID, allMarketSegments, fromMarketSegmentCode, toMarketSegmentCode, allChains, fromChainCode, toChainCode, allCustomers, minCustomerNumber, maxCustomerNumber,
				applyCurrency, currencyID, startDate, updateMoreCustomerPriceListType, allPriceIndexCodes, (allPriceIndexCodes || "".equals(priceIndexCode)) ? null : priceIndexCode, priceType);
		// In single-list mode customers drive the main bar and products the sub-bar. In multi-list
		// mode customers use the sub-bar and the main bar is left to the caller.
		if (!updateMoreCustomerPriceListType) {
			proxyPL.setNoOfUnitsBar(alCustomers == null ? 0 : alCustomers.size());
		} else
			proxyPL.setNoOfSubunitsBar(alCustomers == null ? 0 : alCustomers.size());
		if (alCustomers == null)
			alCustomers = new ArrayList<Customer>();
		Iterator itCustomers = alCustomers.listIterator();
		long customerID = -1;
		while (itCustomers.hasNext()) {
			Customer customer = (Customer) itCustomers.next();
			if (!updateMoreCustomerPriceListType)
				proxyPL.incrementBar();
			else
				proxyPL.incrementSubUnitsBar();
			if (!updateMoreCustomerPriceListType)
				showCustomer(proxyPL, logProcessing, customer.getID(), customer.getNumber(), customer.getName());
			if (excludeAniversary && pdPDContractsPerCustomer.hasAniversaryPrice(customer.getID(), startDate)) {
				msg = res.getString("Customer") + " " + customer.getNumber() + " " + customer.getName() + " " + res.getString("skipped_because_this");
				showMessage(proxyPL, logProcessing, msg, false);
				continue;
			}
			int returnCode = 1;
			// In multi-list mode a customer is skipped when there is neither a percentage nor an
			// undo to apply, or when the customer was lost on or before the start date.
			if (updateMoreCustomerPriceListType && (!applyPercentage && undoPriceUpdateDate == null || customer.getLostDate() != null && ABSDateUtils.compareSQLDates(startDate, customer.getLostDate()) <= 0))
				continue;
			ArrayList<?> al = Main.getBean(PricesPDHelper.class).getProductsForPriceUpdatePLPC(customer.getID(), priceType, priceUpdateListType, allProductGroups, allProducts, allSizes, allFinishingMethods,
					allWeighingCategories, allRepairTypes, allSpecialCharges, allWearerFunction, fromProductGroupCode, toProductGroupCode, fromProductCode, toProductCode, fromSizeCode, toSizeCode, fromFinishingMethodCode,
					toFinishingMethodCode, fromWeighingCategoryCode, toWeighingCategoryCode, fromChanges, toChanges, fromFrequency, toFrequency, fromRepairTypeCode, toRepairTypeCode, fromSpecialChargeCode, toSpecialChargeCode,
					fromWearerFunctionCode, toWearerFunctionCode, startDate, includeInactive, undoPriceUpdateDate, allBudgetProtectionComponents, fromBudgetProtectionComponent, toBudgetProtectionComponent);
			if (!updateMoreCustomerPriceListType) {
				proxyPL.setNoOfSubunitsBar(al.size());
			}

			if (al.isEmpty()) {
				msg = res.getString("Price_not_updated_");
				if (priceUpdateListType == 11)
					msg += " " + res.getString("Wearer_not_active_at");
				else if (priceUpdateListType == 12)
					msg += " " + res.getString("Wearer_or_wearer");
				else if (!includeInactive)
					msg += " " + res.getString("msgContract_finishes");
				else
					msg += " " + res.getString("No_contract_found_for");
				if (!updateMoreCustomerPriceListType)
					showMessage(proxyPL, logProcessing, msg, false);
				continue;
			} else {
				if (updateMoreCustomerPriceListType) {
					// customerID stays -1 until the first customer has been processed, so the
					// price type and product headings are shown only once, ahead of the first
					// customer that has products.
					if (customerID == -1) {
						showMessage(proxyPL, logProcessing, msgPriceTypeCode, false);
						showMessage(proxyPL, logProcessing, msgProductTitle, false);
					}
					showCustomer(proxyPL, logProcessing, customer.getID(), customer.getNumber(), customer.getName());
				}
			}
			Iterator<?> it = al.listIterator();
			while (it.hasNext()) {
				// Starts empty and is only looked up when a single index code is chosen. In that
				// case the looked-up value decides the match below.
				String plcPriceIndexCode = ""; // :
												// just
												// to
												// be
												// sure
												// that,
												// is
												// not
												// the
												// same
												// as
												// given
												// selected
												// priceIndexCode
				if (allPriceIndexCodes == false)
					plcPriceIndexCode = pdPriceListPerCustomer.getPriceIndexCodeForCustomerAndPriceType(customer.getID(), priceType);
				// The price-index filter applies only when called from the per-chain dialog.
				// Otherwise every product is updated. With allPriceIndexCodes false, the
				// customer's code for this price type must equal priceIndexCode exactly.
				shouldUpdateForThisPriceIndex = (allPriceIndexCodes == true || plcPriceIndexCode.equals(priceIndexCode)) && fromPriceUpdatePerChainDlg == true || fromPriceUpdatePerChainDlg == false;
				if (!updateMoreCustomerPriceListType)
					proxyPL.incrementSubUnitsBar();
				totalRecords++;
				if (shouldUpdateForThisPriceIndex) {
					if (canCommit) {
						try {
							// Called through the proxy, not on this, so the @AbsTransactional
							// REQUIRES_NEW boundary on updatePricesWithCommit applies to each
							// product separately.
							returnCode = runThroughProxy(this).updatePricesWithCommit(customer, returnCode, it);
						} catch (TransactionShouldNotBeCommittedException ex) {
							logger.debug(ex);
							// The exception message holds the numeric return code from
							// updatePricesWithCommit, so a rolled-back update still reports 1
							// rather than being counted as updated.
							returnCode = Integer.parseInt(ex.getMessage());
						} catch (Exception ex) {
							// On any other failure returnCode keeps its previous value, which may
							// still be 2 from the last product and would then be counted again
							// below.
							ExceptionHandlerServer.addToLog("Result of updatePricesPLPC: " + returnCode);
						}
					} else {
						returnCode = updatePrices(customer, returnCode, it);
					}
				} else
					it.next();
				// Only a return of 2 means a price was written. 1 covers every skip, missing price
				// and error.
				if (returnCode == 2)
					totalRecordsCSPLUpdated++;
			}
			customerID = customer.getID();
		}
		// In multi-list commit mode the processed customers are kept for a later step, including
		// those that were skipped.
		if (canCommit && updateMoreCustomerPriceListType) {
			customerList.addAll(alCustomers);
		}
	}

	/**
	 * Runs one product update in its own transaction. Only a result of 2 commits; any other code
	 * is thrown as TransactionShouldNotBeCommittedException carrying the code as its message, so
	 * the transaction is rolled back and the caller parses the code back out.
	 */
	@AbsTransactional(doCommit = true, propagation = AbsPropagation.REQUIRES_NEW)
	public int updatePricesWithCommit(Customer customer, int returnCode, Iterator<?> it) throws Exception {
		returnCode = updatePrices(customer, returnCode, it);
		if (returnCode != 2)
			throw new TransactionShouldNotBeCommittedException(String.valueOf(returnCode));
		return returnCode;
	}

}
