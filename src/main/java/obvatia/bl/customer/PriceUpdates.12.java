package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.dal.customer.PDCurrency;
import obvatia.dal.customer.PDGeneralPriceList;
import obvatia.dal.customer.PDPriceListPerCustomer;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProcessCancelledException;
import obvatia.util.ProxyCallbackProgressListener;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;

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
	private boolean updateChainPriceList;
	private boolean updateMoreCustomerPriceListType;
	private int priceUpdateListType;
	private boolean allPriceIndexCodes;
	private String fromPriceIndexCode;
	private String toPriceIndexCode;
	private String priceIndexCode;
	private boolean allPriceList;
	private boolean allMarketSegments;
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
	private boolean allWeighingCategories;
	private boolean allRepairTypes;
	private boolean allChanges;
	private boolean allSpecialCharges;
	private boolean allWearerFunction;
	private long fromChanges;
	private long toChanges;
	private long fromFrequency;
	private long toFrequency;
	private boolean updateFixedRepairPrice;
	private boolean updatePerMinutePrice;
	private boolean applyPercentage;
	private double percentage;
	private boolean applyCurrency;
	private long currencyID;
	private Date startDate;
	private Date undoPriceUpdateDate;
	private Date undoPriceUpdateDateMinusOne;
	private boolean skipProduct;
	private boolean includeInactive;
	private boolean canCommit;
	private int priceType;
	private int totalRecords;
	private int totalRecordsUpdated;
	private int totalRecordsGPLUpdated;
	private int totalRecordsCSPLUpdated;
	private int totalPLCUpdated;

	private String msg;
	private String msgPriceTypeCode;

	private Session session = ServerSessionMgr.getCurrentSession();
	private PDCurrency pdCurrency;
	private PDGeneralPriceList pdGeneralPriceList;
	private PDPriceListPerCustomer pdPriceListPerCustomer;
	
	private Currency currency;
	private int currencyDecimals;
	private ArrayList gplList = new ArrayList();
	private ArrayList customerList = new ArrayList();
	private boolean hasCustomerInsurancePriceProduct;
	
	private String newPriceIndexCode;
	private Date newLockDate;

		

	public void updatePricePerChain(ProxyCallbackProgressListener proxyPL, int settingLogDestination, long absLogProcessJobID,
	long businessUnitID, boolean updateChainPriceList, boolean allChains, String fromChainCode, String toChainCode,
	long currencyID, boolean allCustomers, long minCustomerNumber, long maxCustomerNumber, ArrayList<GeneralPriceList> priceUpdateListTypes,
	ArrayList<GeneralPriceList> availablePriceTypes, boolean allPriceIndexCodes, String priceIndexCode, boolean applyPercentage, double percentage,
	Date startDate, String newPriceIndexCode, Date newLockDate, Date undoPriceUpdateDate, boolean skipProduct, boolean includeInactive, boolean canCommit)
		throws Exception {

		this.proxyPL = proxyPL;
		this.businessUnitID = businessUnitID;
		this.updateChainPriceList = updateChainPriceList;
		this.allChains = allChains;
		this.fromChainCode = fromChainCode;
		this.toChainCode = toChainCode;
		// A currency id of zero or less means no currency filter; the log then shows "All" instead
		// of looking the code up.
		applyCurrency = currencyID > 0;
		this.currencyID = currencyID;
		this.allPriceIndexCodes = allPriceIndexCodes;
		this.priceIndexCode = priceIndexCode;
		this.allCustomers = allCustomers;
		this.minCustomerNumber = minCustomerNumber;
		this.maxCustomerNumber = maxCustomerNumber;
		this.applyPercentage = applyPercentage;
		this.percentage = percentage;
		this.startDate = startDate;
		this.undoPriceUpdateDate = undoPriceUpdateDate;
		// Derived for later date comparisons: an undo date of the 10th gives the 9th. A null undo
		// date is passed through to the date helper as is.
		this.undoPriceUpdateDateMinusOne = ABSDateUtils.getDatePlusDays(undoPriceUpdateDate, - 1);
		this.skipProduct = skipProduct;
		this.includeInactive = includeInactive;
		this.canCommit = canCommit;
		updateMoreCustomerPriceListType = true;
		this.newPriceIndexCode = newPriceIndexCode;
		this.newLockDate = newLockDate;

		String name = "";
		String logname = "";
		
		SimpleDateFormat sdf2 = new SimpleDateFormat("MM/dd/yyyy HH:mm");
		SimpleDateFormat sdf3 = new SimpleDateFormat("MM/dd/yyyy");

		if (priceUpdateListTypes != null && !priceUpdateListTypes.isEmpty()) {
			StringBuilder nameBuilder = new StringBuilder();
			for (GeneralPriceList gpl : priceUpdateListTypes) {
				if (nameBuilder.length() == 0) {
					nameBuilder.append(gpl.getCode());
				} else {
					nameBuilder.append(", ").append(gpl.getCode());
				} 
			} 
			name = nameBuilder.toString();
		} else {
			name = "All";
		} 
		
		String priceUpdateMode = canCommit ? res.getString("Definitive_Run") : res.getString("Test_Run"); 
		String priceUpdateModeName = canCommit ? "Definitive" : "TestRun"; 

		this.logProcessing = createLogFile("Priceupdate", logname, priceUpdateModeName, absLogProcessJobID,
			settingLogDestination);
		

		currency = null;
		currencyDecimals = 0;
		
		try {

			msg = res.getString("Price_update_done_at") + "    : " + sdf2.format(ABSCalendar.getInstance().getTime());
			showMessage(proxyPL, logProcessing, msg, false);

			msg = res.getString("Price_update_mode") + "    : " + priceUpdateMode;
			showMessage(proxyPL, logProcessing, msg, false);

			msg = res.getString("Price_update_for") + "    : " + name;
			showMessage(proxyPL, logProcessing, msg, false);

			msg = res.getString("Price_update") + "    : " + (this.updateChainPriceList
				? res.getString("Chain_Code") + " " + (this.allChains
					? res.getString("All")
					: fromChainCode + " " + res.getString("to") + " " + toChainCode
				)
				: res.getString("Customer_Related"));
			showMessage(proxyPL, logProcessing, msg, false);

			msg = res.getString("Only_for_priceindexcode") + "    : " + (this.allPriceIndexCodes
				? res.getString("All")
				: priceIndexCode);
			showMessage(proxyPL, logProcessing, msg, false);

			msg = res.getString("Price_update_currency") + "    : "
				+ (this.applyCurrency ? this.pdCurrency.getCurrencyCode(this.currencyID) : res.getString("All"));
			showMessage(proxyPL, logProcessing, msg, false);

			addNewLineToLog(logProcessing);

			if (this.applyPercentage) {
				msg = res.getString("Price_update_percentage") + "    : " + percentage + res.getString("KEY2");
				showMessage(proxyPL, logProcessing, msg, false);
			}

			if (startDate != null) {
				Date sd = new Date(startDate.getTime());
				msg = res.getString("Price_update_start") + "    : " + sdf3.format(sd);
				showMessage(proxyPL, logProcessing, msg, false);
			}

			msg = res.getString("New_Priceindexcode") + "    : " + (newPriceIndexCode == null ? "": newPriceIndexCode);
			showMessage(proxyPL, logProcessing, msg, false);

			msg = res.getString("New_prices_Lockdate") + "    : " + (newLockDate == null ? "": sdf3.format(new java.util.Date(newLockDate.getTime())));
			showMessage(proxyPL, logProcessing, msg, false);

			if (undoPriceUpdateDate != null) {
				msg = res.getString("Undo_price_update") + "    : " + sdf3.format(new java.util.Date(undoPriceUpdateDate.getTime()));
				showMessage(proxyPL, logProcessing, msg, false);
			}

			if (includeInactive) {
				msg = res.getString("Include_Inactive");
				showMessage(proxyPL, logProcessing, msg, false);
			}

			addNewLineToLog(logProcessing);
			totalRecords = 0;
			totalRecordsUpdated = 0;
			int totalGPLUpdated = 0;
			addNewLineToLog(logProcessing);

			// Per-chain updates use no filters on product, size, method, category, repair type,
			// change or special charge; changes span -1 to 999 and frequencies 1 to 53.
			allProductGroups = allProducts = allSizes = allFinishingMethods = allWeighingCategories = allRepairTypes = allChanges = true;
			fromChanges = -1;
			toChanges = 999;
			allSpecialCharges = allPriceList = allMarketSegments = allWearerFunction = true;
			fromFrequency = 1;
			toFrequency = 53;
			int totalCSPLUpdated = 0;

			// An empty index code leaves the range bounds unset, which behaves as no single-code
			// filter.
			if (! allPriceIndexCodes) {
				if (!"".equals(priceIndexCode)) {
					fromPriceIndexCode = priceIndexCode;
					toPriceIndexCode = priceIndexCode;
				}
			}
			// A null selection means all available price types; an empty list passes through and
			// updates nothing.
			if (priceUpdateListTypes == null && availablePriceTypes != null) {
				priceUpdateListTypes =  availablePriceTypes;
			}
			if (priceUpdateListTypes != null) {
				// These flags are computed over the whole selection before the loop, since the
				// skip test below depends on both of them.
				updateFixedRepairPrice = priceUpdateListTypes.stream().filter(gpl -> gpl.getPriceType() == 91).count() > 0;
				updatePerMinutePrice = priceUpdateListTypes.stream().filter(gpl -> gpl.getPriceType() == 92).count() > 0;
				proxyPL.setNoOfUnitsBar(priceUpdateListTypes.size());
				for (GeneralPriceList gpl : priceUpdateListTypes) {
					this.priceUpdateListType = gpl.getPriceType();
					// When both 91 and 92 are selected, the 92 entry is skipped because the 91
					// entry already runs type 9 with both flags set, so the update is not done
					// twice.
					if (updateFixedRepairPrice && updatePerMinutePrice && this.priceUpdateListType == 92)
					// Types 91 and 92 are both selected: handle them together in one run
						continue;
					proxyPL.incrementBar();
					// Types 91 and 92 are updated as price update list type 9
					if (this.priceUpdateListType == 91 ||
						this.priceUpdateListType == 92)
						this.priceUpdateListType = 9;
					priceType = determinePriceTypeForPriceUpdatePerChain();
					addNewLineToLog(logProcessing);
					this.msgPriceTypeCode = gpl.getCode();
					getMessageTitle();
					if (this.updateChainPriceList)
						updatePricesGPL(true);
					// Type 15 never updates customer price lists, and type 19 does so only when
					// customer insurance price products exist.
					if ((this.priceUpdateListType != 19 || hasCustomerInsurancePriceProduct) && this.priceUpdateListType != 15)
						updatePricesPLPC(true);
				}
			}

			// The index code and lock date are only rewritten when some price list or customer was
			// collected during the update and at least one new value was given.
			if ((!gplList.isEmpty() || !customerList.isEmpty()) &&
				(newPriceIndexCode != null || newLockDate != null)) {
				int noOfPriceLists = gplList.size();
				for (int i = 0; i < noOfPriceLists; i++) {
					GeneralPriceList gpl = (GeneralPriceList) gplList.get(i);
					// Update general_price_list entries
					pdGeneralPriceList.updatePerChain(gpl.getID(), newPriceIndexCode, newLockDate);
					msg = res.getString("General_Price_List") + "    : " + gpl.getCode() + " " + gpl.getDescription() +
						" " + res.getString("oldPriceIndexCode") 
						+ "=" + (gpl.getPriceIndexCode() == null ? "" : gpl.getPriceIndexCode()) + ", " 
						+ res.getString("oldPriceLockedDate") 
						+ "=" + (gpl.getPriceUpdateLockDate() == null ? "" : ("" + String.valueOf(gpl.getPriceUpdateLockDate()))) + ", "
						+ res.getString("New_Priceindexcode") 
						+ "=" + 
						(newPriceIndexCode == null ? "" : newPriceIndexCode) + ", "
						+ res.getString("New_prices_Lockdate") 
						+ "=" + (newLockDate == null ? "" : sdf3.format(new Date(newLockDate.getTime())));
					// The -999 arguments are passed for the two trailing numeric values of this
					// history record.
					createPriceUpdateHistory(logProcessing, gpl, null, null, null, null, null, null, null, -999, -999);
					totalGPLUpdated ++;
					showMessage(proxyPL, logProcessing, msg, false);
				}
				// Update price_list_per_customer entries   
				HashSet priceListPerCustomerToUpdateHS = new HashSet();
				Customer customer;
				int noOfCustomerLists = customerList.size();
				for (int i = 0; i < noOfCustomerLists; i++) {
					customer = (Customer) customerList.get(i);
					// With a percentage applied, customers whose lost date is on or before the
					// start date are skipped; without a percentage every collected customer is
					// kept.
					if (!applyPercentage || (applyPercentage && (customer.getLostDate() == null || 
						ABSDateUtils.compareSQLDates(startDate, customer.getLostDate()) > 0))) {
						// The key is built from number, transfer id, association type, loading
						// program, lost date and SIC code joined by "*", with a single space
						// standing in for null values so StringTokenizer still yields every field.
						// The set removes duplicate customers that several price types added, so
						// each price list per customer is updated once.
						priceListPerCustomerToUpdateHS.add("" + customer.getNumber() + "*" + customer.getTransferId() + "*" +
							customer.getAssociationType() + "*" + 
							(customer.getLoadingProgram() == null ? " ": customer.getLoadingProgram()) + "*" + 
							(customer.getLostDate() == null ? " ": ABSDateUtils.fromDateToLong(customer.getLostDate())) + "*" +
							customer.getSicCodeId() + "*");
						// createPriceUpdateHistory for customer.loadingProgram - if available			   	
						GeneralPriceList gpl = new GeneralPriceList();
						gpl.setChain(customer.getChain());
						gpl.setPriceIndexCode(customer.getLoadingProgram());
						createPriceUpdateHistory(logProcessing, gpl, customer, null, null, null, null, null, null, -999, -999);
					}
				}
				customerList.clear();
				customerList.addAll(priceListPerCustomerToUpdateHS);
				int noOfPriceListPerCustomerToUpdate = customerList.size();
				long priceListPerCutomerID = -1;
				for (int i = 0; i < noOfPriceListPerCustomerToUpdate; i++) {
					String oldPriceIndexCode = null;
					Date oldPriceLockedDate = null;
					// Tokens are read by position: 0 customer number, 1 price list per customer
					// id, 2 association type, 3 old price index code, 4 old lock date in
					// milliseconds, 5 SIC code id. Changing the key layout above requires changing
					// these cases in step.
					StringTokenizer st = new StringTokenizer((String) customerList.get(i), "*");
					int j = 0;
					msg = res.getString("PriceListPerCustomer") + "    : ";
					while (st.hasMoreTokens()) {
						switch (j++) {
							case 0:
								String sCustNumber = st.nextToken();
								msg = msg + sCustNumber + " ";
								break;
							case 1:
								priceListPerCutomerID = Long.parseLong(st.nextToken());
								break;
							case 2:
								msg = msg + res.getString("PriceType") + " " +
									getPriceListTypeCode(Integer.parseInt(st.nextToken()), session.getLocale()) + " " +
									res.getString("oldPriceIndexCode") + "=";
								break;
							case 3:
								oldPriceIndexCode = st.nextToken();
								msg = msg + oldPriceIndexCode + ", ";
								break;
							case 4:
								String sOldPriceLockedDate = st.nextToken();
								// A lost-date token of a single space means no lost date was
								// recorded, so the old lock date is left null; an unparsable
								// number falls back to the current time.
								oldPriceLockedDate = (!" ".equals(sOldPriceLockedDate) ? ABSDateUtils.fromLongToDate(ABSNumberUtils.toLong(sOldPriceLockedDate, System.currentTimeMillis())) : null);
								sOldPriceLockedDate = oldPriceLockedDate != null ? sdf3.format(new java.util.Date(oldPriceLockedDate.getTime())) : "";
								msg = msg + res.getString("oldPriceLockedDate") +
									"=" + sOldPriceLockedDate;
								break;
							case 5:
								// Only entries whose SIC code id is zero or negative count toward
								// the customer-specific price list total.
								if (Long.parseLong(st.nextToken()) <= 0)
									totalCSPLUpdated ++;
								break;
						}
					}
					msg = msg + ", " + res.getString("New_Priceindexcode") + "=" + 
						(newPriceIndexCode == null ? "": newPriceIndexCode);
					msg = msg + ", " + res.getString("New_prices_Lockdate") + "=" + 
						(newLockDate == null ? "": sdf3.format(new java.util.Date(newLockDate.getTime())));
					showMessage(proxyPL, logProcessing, msg, false);				
					pdPriceListPerCustomer.updatePriceListPerCustomer(priceListPerCutomerID, newPriceIndexCode, newLockDate);
					totalPLCUpdated ++;
				}
				// The index code and lock date changes are committed here, regardless of the
				// test-run flag.
				Transaction.commit();
			}

			addNewLineToLog(logProcessing);
			// The per-type counters are summed after all types have run; the figures reported as
			// done are zero in a test run while the "from" figures show what would have changed.
			totalRecordsUpdated = totalRecordsCSPLUpdated + totalRecordsGPLUpdated;

			String msg2 = (canCommit ? "" : res.getString("_Test_Run_"));
			msg = res.getString("Total_products1") + " " + (canCommit ? totalRecordsUpdated : 0) + " " + res.getString("from2") + " "
				+ totalRecordsUpdated + " " + msg2 + " : " 
				+ totalRecordsGPLUpdated + " " + res.getString("generalpricelistprices") + " + " 
				+ totalRecordsCSPLUpdated + " " + res.getString("customerspecificprices");

			showMessage(proxyPL, logProcessing, msg, false);
			msg = res.getString("TotalGPLUpdated") + " " + (canCommit ? totalGPLUpdated : 0) + " " + res.getString("from2") + " "
				+ totalGPLUpdated + " " + msg2 + " .";
			showMessage(proxyPL, logProcessing, msg, false);
			msg = res.getString("TotalCSPLUpdated") + " " + (canCommit ? totalCSPLUpdated : 0) + " " + res.getString("from2") + " "
				+ totalCSPLUpdated + " " + msg2 + " .";
			showMessage(proxyPL, logProcessing, msg, false);
			msg = res.getString("TotalPLCUpdated") + " " + (canCommit ? totalPLCUpdated : 0) + " " + res.getString("from2") + " "
				+ totalPLCUpdated + " " + msg2 + " .";
			showMessage(proxyPL, logProcessing, msg, false);
			currency = null;
			
		} catch (ProcessCancelledException pce) {
			logger.debug(pce);
			if (proxyPL != null)
				proxyPL.setCancelledMessage(pce.getMessage());
			return;
		} catch (Exception ex) {
			 ExceptionHandlerServer.handle(ex);
			return;
		} finally {
			// The log field is cleared so this prototype instance holds no closed log after the
			// run.
			closeLog(logProcessing);
			logProcessing = null;
		} 
	} 

	/**
	 * Determines the price type used by the update run for the current
	 * priceUpdateListType.
	 * @return the price type of the update mechanism (defined per priceUpdateListType)
	 */
	private int determinePriceTypeForPriceUpdatePerChain() {
		// Maps the price update list type to the price type used by the update; 91 and 92 also map
		// to 6 though the caller converts them to 9 first. Unlisted types give 0.
		switch (priceUpdateListType) {
			case 1:
			case 13:
			case 15:
			case 24:
				return 1;
			case 2:
			case 3:
			case 4:
			case 11:
			case 12:
			case 14:
			case 16:
			case 17:
			case 21:
			case 22:
			case 23:
			case 29:
				return 2;
			case 5:
			case 6:
				return 5;
			case 7:
				return 4;
			case 8:
				return 3;
			case 9:
			case 91:
			case 92:
				return 6;
			case 10:
				return 7;
			case 18:
			case 19:
			case 27:
				return 9;
			case 20:
				return 10;
			case 25:
				return 11;
			case 30:
				return 16;
			default: return 0;
		} 
	} 

}
