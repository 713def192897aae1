/*
 * Records a credit card portal payment against an invoice. The request is validated, and a log
 * file is opened for appending. The code then resolves the remit batch and the credit AR
 * transaction for the payment and ties that credit to the invoice's open debit transaction with a
 * cash application. When the early-payment discount setting is on, it may also book a discount
 * credit with its own cash application. addCreditCardPortal drives the whole flow: getRemitBatch,
 * getARTransaction and getCashApplication build objects in memory, and the create/store helpers
 * persist them through the PD* data objects. The batch must be resolved before the credit
 * transaction, because the credit takes its batch and its default remit identification from it.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.billing.ARTransaction;
import obvatia.bl.billing.ARTransactionType;
import obvatia.bl.billing.CashApplication;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RemitBatch;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.delivery.Status;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.session.AppServerCache;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.billing.PDARTransaction;
import obvatia.dal.billing.PDARTransactionType;
import obvatia.dal.billing.PDCashApplication;
import obvatia.dal.billing.PDRemitBatch;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.plant.PDPlant;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.CreditCardPortalRequestDTO;
import obvatia.rest.gateway.dtos.GatewayResponseDTO;
import obvatia.rest.gateway.exception.RestBadRequestException;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSCalendar;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSFolders;
import obvatia.util.ABSNumberUtils;
import obvatia.util.ABSStringUtils;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CreditCardPortalRestService extends GenericService {
	/**
	 * Log file names join LOG_NAME, UNDERSCORE and a formatted time whose pattern itself starts
	 * with an underscore, so the name carries two underscores before the date.
	 */
	private static final String LOG_NAME = "CreditCardPortal";
	private static final String UNDERSCORE = "_";
	
	/**
	 * Data-access objects used to load, look up, create and store batches, AR transactions,
	 * transaction types, cash applications, plant time limits and customers.
	 */
	private PDRemitBatch pdRemitBatch;
	private PDARTransaction pdARTransaction;
	private PDCashApplication pdCashApplication;
	private PDARTransactionType pdARTransactionType;
	private PDPlant pdPlant;
	private PDCustomer pdCustomer;
	
	/**
	 * Read for the early-payment discount switch and its maximum. appServerCache supplies the
	 * in-progress batch status ID, and servicesUtils resolves the business unit, customer and
	 * invoice from request values.
	 */
	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
	private AppServerCache appServerCache;
	private RestServicesCommonMethods servicesUtils;

	/**
	 * Returns a response with error code OK only if every step below completes. Any validation or
	 * lookup failure surfaces as an exception, and no response object is built.
	 */
	public GatewayResponseDTO addCreditCardPortal(CreditCardPortalRequestDTO request) throws ServerArchipelException, RestWebServicesException, IOException {
		// Checks run in a fixed order and stop at the first failure, so a request with several bad
		// fields reports only the earliest code. Because the paid amount test is written as
		// !(x>0), zero, negatives and NaN are all rejected.
		if (request.getCustomerNumber()<=0) { // mandatory parameter
			throw new RestBadRequestException("WRR064");
		} else if (request.getInvoiceNumber()==null || request.getInvoiceNumber()<=0) {
			throw new RestBadRequestException("CCP002");
		} else if (request.getPaidAmount()==null || !(request.getPaidAmount()>0)) {
			throw new RestBadRequestException("CCP003");
		} else if (request.getPaymentDateTime()==null || request.getPaymentDateTime()<=0) { // mandatory parameter
			throw new RestBadRequestException("CCP004");
		} else if (request.getCreditCardAlreadyPaid()!=null) {
			if (ABSStringUtils.isEmpty(request.getCreditCardAlreadyPaid().getRemitIdentification())) {
				throw new RestBadRequestException("CCP005");
			} else if (request.getCreditCardAlreadyPaid().getArTransactionDateTime()==null || request.getCreditCardAlreadyPaid().getArTransactionDateTime()<=0) {
				throw new RestBadRequestException("CCP006");
			}
		}
		
		File theDir = new File(ABSFolders.getInstance().getLogFolder() + File.separatorChar + "Credit Card Portal");
		boolean isCreated = false;
		// mkdir creates only the last folder level, so the configured log folder itself must
		// already exist or ServerArchipelException is thrown.
		if (!theDir.exists() && !theDir.isDirectory()) {
			isCreated = theDir.mkdir();
			if (!isCreated) {
				throw new ServerArchipelException("Error creating folder: "+theDir.getName());
			}
		}
		
		// The name changes once a minute. Calls within the same minute share a file, and the
		// append flag passed below is logFile.exists(), so a later call appends instead of
		// truncating.
		SimpleDateFormat dateTimeFormat = new SimpleDateFormat("'_'yyyyMMdd'_'HH'h'mm");
		File logFile = new File(ABSFolders.getInstance().getLogFolder() + File.separatorChar + "Credit Card Portal",
				LOG_NAME + UNDERSCORE + dateTimeFormat.format(new Date()) + ".log");
		// The writer's charset follows the export charset setting of the current session's plant.
		int chset = helperService.getExportCharset(ServerSessionMgr.getCurrentSession(), ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit().getPlant());
		String charsetName = ABSStringUtils.getCharsetForSystemSetting(chset);
		// Try-with-resources closes the writer and stream even when a validation or lookup below
		// throws.
		try (FileOutputStream los = new FileOutputStream(logFile.getAbsolutePath(), logFile.exists());
		     OutputStreamWriter oswlog = new OutputStreamWriter(los, charsetName);
		) {
			long custId = -1L;
			BusinessUnit businessUnit = servicesUtils.retrieveBusinessUnitFromRequest(request.getBusinessUnitCode(), true);
			servicesUtils.retrieveCustomerFromRequest(request.getCustomerNumber());
			InvoiceHeader invoiceHeader = servicesUtils.retrieveInvoiceHeaderFromRequest(request.getInvoiceNumber());
			pdCustomer.load(invoiceHeader.getDebtor());
			// From here on the debtor of the invoice, not the customer number in the request,
			// decides which customer is credited; custId is that debtor's ID.
			custId = invoiceHeader.getDebtor().getID();
			Date paymentDateTime = null;
			try {
				// The numeric date-time is read as a local date-time in the server's default zone.
				// A parse failure becomes precondition code CCP007.
				paymentDateTime = Date.from(ABSDateUtils.fromLongToLocalDateTime(request.getPaymentDateTime()).atZone(ZoneId.systemDefault()).toInstant());
			} catch (DateTimeParseException e) {
				throw new RestPreconditionFailedException("CCP007");
			}
			RemitBatch rb = getRemitBatch(request, businessUnit, paymentDateTime);
			ARTransaction creditARTrans = getARTransaction(request, rb, invoiceHeader, businessUnit, paymentDateTime);
			
			// An already-paid request must match an existing credit, otherwise INV004. A matched,
			// already stored credit (ID above zero) has its invoice header cleared and keeps its
			// own batch.
			if (request.getCreditCardAlreadyPaid()!=null && creditARTrans==null) {
				throw new RestPreconditionFailedException("INV004");
			} else if (creditARTrans!=null && creditARTrans.getID()>0) {
				if (creditARTrans.getInvoiceHeader()!=null) {
					//the invoice header is not kept on the credit ARTransaction
					creditARTrans.setInvoiceHeader(null);
				}
				
				/*
				 * If an existing ARTransaction was found,
				 * then its existing batch must be used instead of the current one
				 */
				if (creditARTrans.getRemitBatch().getID()!=rb.getID()) {
					rb = creditARTrans.getRemitBatch();
					pdRemitBatch.load(rb);
				}
			}
			
			// Without an open debit transaction for the invoice there is nothing to apply the
			// payment to, so INV005 stops the request before anything is saved.
			ARTransaction debitArTrans = getDebitARTransForInvoiceHeader(invoiceHeader, custId);
			if (debitArTrans==null) {
				throw new RestPreconditionFailedException("INV005");
			}
			//to have a copy of ar transaction before updates
			ARTransaction copyDebitArTrans = debitArTrans.makeCopy();
			//to create cash application at the end
			CashApplication cashApp = null;
			// creditARTrans is never null here: a missing match either threw INV004 or was
			// replaced by a new transaction in getARTransaction, so cashApp is always set before
			// it is saved.
			if (creditARTrans!=null) {
				// The cash application is built before the credit amount changes, so in the
				// already-paid case its amount is based on the credit's stored, unapplied balance.
				cashApp = getCashApplication(creditARTrans, request, debitArTrans, -1);
				
				// Portal payments, and already-paid payments whose batch has payment type 8, add
				// the paid amount to the credit and to both batch totals. For example, a credit of
				// 50 in a batch totalling 200, paid 30, becomes 80 and 230.
				if (request.getCreditCardAlreadyPaid()==null || rb.getPaymentType()==8) {
					creditARTrans.setAmount(creditARTrans.getAmount()+request.getPaidAmount());
					rb.setTotalAmount(rb.getTotalAmount()+request.getPaidAmount());
					rb.setComputedAmount(rb.getComputedAmount()+request.getPaidAmount());
				}
			}
			
			// The debit's invoice header is held aside and put back after saving, so the discount
			// step below reads the same header.
			InvoiceHeader invoiceHeaderCopy = debitArTrans.getInvoiceHeader();
			// The batch is saved before the transactions, and the cash application after them, so
			// each record is persisted ahead of the records that point to it.
			createOrStoreRemitBatchAndArTransactions(rb, debitArTrans, creditARTrans);
			createOrUpdateCashApplication(cashApp);
			
			debitArTrans.setInvoiceHeader(invoiceHeaderCopy);
			
			//check if invoice might have discounts based on date and apply them
			if (ssCashApplEarlyPayDiscount()==1) {
				InvoiceHeader debitInvoiceHeader = debitArTrans.getInvoiceHeader();
				if (debitInvoiceHeader!=null && debitInvoiceHeader.getPaymentDiscountDays()>0 && debitInvoiceHeader.getPaymentDiscount()>0 && debitArTrans.isInvoiceInEarlyPaymentTerm()) {
					double discountAmount = 0;
					// The discount is the debit amount times the invoice's discount percent over
					// 100, rounded to the currency's invoice decimals, then capped by
					// MAXDISCOUNTCASHAPPL. For example, 200 at 2% gives 4.00, and a cap of 3
					// lowers it to 3.
					discountAmount = ABSNumberUtils.round((debitArTrans.getAmount() * debitInvoiceHeader.getPaymentDiscount()) / 100, debitArTrans.getCurrency().getInvoiceAmountDecimals());
					
					if (discountAmount > ssSettingMaxDiscountCashAppl()) {
						discountAmount = ssSettingMaxDiscountCashAppl();
					}
					
					// The discount is granted only if it would settle the invoice, and it is then
					// set to the exact remaining balance. For an amount of 200 with a computed
					// discount of 4: applied 197 gives 201 ≥ 200, so the discount is 3; applied
					// 190 gives 194 < 200, so it is 0.
					if (debitArTrans.getTotalAppliedAmount() + discountAmount < ABSNumberUtils.round(debitArTrans.getAmount(), debitArTrans.getCurrency().getInvoiceAmountDecimals())) {
						//the discount can in no way help invoice to be fully paid 
						debitArTrans.setDiscount(0);
					} else {
						debitArTrans.setDiscount(debitArTrans.getAmount() - debitArTrans.getTotalAppliedAmount());
						//mark the ar transaction as discounted
						debitArTrans.setDiscounted(true);
					}
					
					//store the ar transaction with the discount included
					pdARTransaction.store(debitArTrans);
					
					// The discount is booked as a new open credit of type C/4 and origin 6, copied
					// from the pre-payment debit and pointing back to the debit's ID. A cash
					// application then applies the discount amount to the debit.
					if (debitArTrans.getDiscount()>0) {
						//create ar transaction for the C ---> discount
						ARTransaction discountArTrans = copyDebitArTrans;
						discountArTrans.setDebitCredit("C");
						discountArTrans.setTotalAppliedAmount(0);
						// The discount credit shares the payment credit's remit identification so
						// both appear under the same remittance.
						discountArTrans.setRemitIdentification((creditARTrans!=null) ? creditARTrans.getRemitIdentification() : "");
						ARTransactionType arTrType = (ARTransactionType) pdARTransactionType.getARTransactionType("C", 4);
						discountArTrans.setARTransactionType(arTrType);
						discountArTrans.setAmount(debitArTrans.getDiscount()); //as credit
						discountArTrans.setOrigin(6);
						discountArTrans.setOriginalArtransaction(debitArTrans.getID());
						discountArTrans.setIsOpen_YN(true);
						
						pdARTransaction.create(discountArTrans);
						
						//create cash application between the previous and this credit
						CashApplication discountCashApp = getCashApplication(discountArTrans, null, debitArTrans, debitArTrans.getDiscount());
						pdCashApplication.create(discountCashApp);
					}
					
				} //end if discount
			} //end if discount setting	
		}
		
		GatewayResponseDTO response = new GatewayResponseDTO();
		response.setErrorCode("OK");;
		
		return response;
	}
	
	/**
	 * Returns the integer CASHAPPLEARLYPAYDISCOUNT setting that switches the discount step.
	 */
	private int ssCashApplEarlyPayDiscount() throws ServerArchipelException {		
		return systemSettingsAndModulesMgr.getIntSettingValue("CASHAPPLEARLYPAYDISCOUNT");
	}
	
	/**
	 * Returns the MAXDISCOUNTCASHAPPL float setting, widened to double, used as the upper bound of
	 * a discount amount.
	 */
	private double ssSettingMaxDiscountCashAppl() throws ServerArchipelException {		
		return systemSettingsAndModulesMgr.getFloatSettingValue("MAXDISCOUNTCASHAPPL").floatValue();
	}
	
	/**
	 * Chooses the batch date and batch for a payment. When compareTimes reports the payment's time
	 * after the business unit's remit batch time limit, the batch date moves to the next day.
	 */
	private RemitBatch getRemitBatch(CreditCardPortalRequestDTO request, BusinessUnit businessUnit, Date paymentDateTime) throws ServerArchipelException, RestPreconditionFailedException {
		//check if the batch date of the remit batch that will be used is the same or
		//in the next day, according to the time limit of the business unit
		Calendar calBatchDate = ABSCalendar.getInstance();
		calBatchDate.setTime(paymentDateTime);
		Timestamp tstamp = pdPlant.getRemitBatchTimeLimitForBusinessUnitID(businessUnit.getID());
		Time t1 = new Time(calBatchDate.getTimeInMillis());
		Time t2 = new Time(tstamp.getTime());
		if (ABSDateUtils.compareTimes(t1, t2) > 0) {
			//plus 1 day
			calBatchDate.add(Calendar.DATE, 1);
		}
		
		//if the credit card was already paid, the closed remit batch for the batch date is loaded,
		//otherwise the open credit card remit batch is used
		
		RemitBatch rb = null;
		// Already-paid payments look for the closed batch of that date; portal payments look for
		// the open batch of payment type 8.
		if (request.getCreditCardAlreadyPaid()!=null) {
			rb = pdRemitBatch.getClosedRemitBatchForBUAndDate(businessUnit.getID(), new java.sql.Date(calBatchDate.getTimeInMillis()));
		} else {
			rb = pdRemitBatch.loadOpenRemitBatchForBUDateAndPaymentType(null, businessUnit.getID(), new java.sql.Date(calBatchDate.getTimeInMillis()), 8);
		}
		
		// With no batch found, a new in-progress batch of payment type 8 with zero totals and no
		// ID is built; createOrStoreRemitBatchAndArTransactions later creates it.
		if (rb==null) {
			rb = new RemitBatch();
			rb.setBusinessUnit(businessUnit);
			rb.setPaymentType(8);
			long statusInProgressID = appServerCache.getStatusID("RB", "1", ServerSessionMgr.getCurrentSession().getLocale());
			rb.setStatus(new Status(statusInProgressID));
			rb.setBatchDate(new java.sql.Date(calBatchDate.getTimeInMillis()));
			rb.setTotalAmount(0);
			rb.setComputedAmount(0);
		}
		
		return rb;
	}
	
	/**
	 * Finds the credit transaction of type C/5 for the payment, matching business unit, debtor,
	 * date and remit identification. Only for portal payments does it build a new one when there
	 * is no match, so an already-paid request can get null back.
	 */
	private ARTransaction getARTransaction(CreditCardPortalRequestDTO request, RemitBatch rb, InvoiceHeader ih, BusinessUnit bu, Date paymentDateTime) throws ServerArchipelException, RestPreconditionFailedException {
		ARTransaction arTrans = null;
		ARTransactionType arTransType = (ARTransactionType) pdARTransactionType.getARTransactionType("C", 5);
		java.sql.Date arTransDate = null;
		// Already-paid payments use the date of the transaction they refer to; portal payments use
		// the payment date.
		if (request.getCreditCardAlreadyPaid()!=null) {
			Date arTransactionDateTime = null;
			try {
				arTransactionDateTime = Date.from(ABSDateUtils.fromLongToLocalDateTime(request.getCreditCardAlreadyPaid().getArTransactionDateTime()).atZone(ZoneId.systemDefault()).toInstant());
			} catch (DateTimeParseException e) {
				throw new RestPreconditionFailedException("CCP008");
			}
			arTransDate = new java.sql.Date(arTransactionDateTime.getTime());
		} else {
			arTransDate = new java.sql.Date(paymentDateTime.getTime());
		}
		
		DateFormat formatter = new SimpleDateFormat("ddMMyy");
		String remitIdentification = null;
		if (request.getCreditCardAlreadyPaid()!=null) {
			if (!"".equals(request.getCreditCardAlreadyPaid().getRemitIdentification())) { 
				remitIdentification = request.getCreditCardAlreadyPaid().getRemitIdentification();
			}
		} else {
			// Portal payments are identified as "Portal " followed by the batch date in ddMMyy
			// form, so all portal payments of one batch date share a credit.
			remitIdentification = "Portal " + formatter.format(rb.getBatchDate());
		}
		
		//Match exactly the ar transaction for credit card portal exported in Archipel
		arTrans = pdARTransaction.getArTransactionForCreditCardPortal(bu.getID(), ih.getDebtor().getID(), arTransDate,
				"C", arTransType.getID(), remitIdentification, request.getCreditCardAlreadyPaid()!=null);
		
		// The new credit starts at amount 0, closed, origin 11, in batch rb with payment type 8;
		// the caller adds the paid amount before saving it.
		if (arTrans==null && request.getCreditCardAlreadyPaid()==null) {
			arTrans = new ARTransaction();
			
			arTrans.setBusinessUnit(bu);
			arTrans.setProcessBusinessUnit(ServerSessionMgr.getCurrentSession().getCurrentBusinessUnit());
			arTrans.setBillToCustomerLinK(new CustomerLink(ih.getDebtor().getID()));
			arTrans.setDelToCustomerLink(null);
			arTrans.setArtransactionDate(arTransDate);
			arTrans.setDebitCredit("C");
			arTrans.setARTransactionType(arTransType);
			arTrans.setCurrency(ih.getDebtor().getCurrency());
			arTrans.setAmount(0);
			arTrans.setRoute(null);
			arTrans.setRemitIdentification(remitIdentification);
			arTrans.setPaymenttype(8);
			arTrans.setInvoiceHeader(ih);
			arTrans.setInvoiceNumber(0L);
			arTrans.setRemark(null);
			arTrans.setRemitBatch(rb);
			arTrans.setARBalance(null);
			arTrans.setExportStatus(0);
			arTrans.setOriginalArtransaction(arTrans.getID());
			arTrans.setOrigin(11); //from credit card portal
			arTrans.setIsOpen_YN(false);
		}
		
		return arTrans;
	}
	 
	/**
	 * Sets the applied amount three ways. With no request, the given amount is used (the discount
	 * case). For already-paid payments, the smaller of the credit's and the debit's unapplied
	 * balance is used, or the whole unapplied debit if the credit amount is not positive; for
	 * example, 70 left on the credit and 50 on the debit gives 50. Portal payments use the paid
	 * amount.
	 */
	private static CashApplication getCashApplication(ARTransaction arTrans, CreditCardPortalRequestDTO request, ARTransaction debitArTrans, double amount) {
		CashApplication cashApp = new CashApplication();
		
		cashApp.setCreditARTransaction(arTrans);
		cashApp.setDebitARTransaction(debitArTrans);
		if (request!=null) {
			if (request.getCreditCardAlreadyPaid()!=null) {
				double appliedAmount = 0.0;
				//the maximum amount that will be applied is the minimum
				//between unapplied amount of credit charge and unapplied amount of debit
				if (arTrans.getAmount() > 0) {
					appliedAmount = ABSNumberUtils.round(
								Math.min(ABSNumberUtils.round(arTrans.getAmount() - arTrans.getTotalAppliedAmount(), debitArTrans.getCurrency().getInvoiceAmountDecimals()),
										 ABSNumberUtils.round(debitArTrans.getAmount() - debitArTrans.getTotalAppliedAmount(),debitArTrans.getCurrency().getInvoiceAmountDecimals())),
							debitArTrans.getCurrency().getInvoiceAmountDecimals());
				} else {
					appliedAmount = ABSNumberUtils.round(debitArTrans.getAmount() - debitArTrans.getTotalAppliedAmount(), debitArTrans.getCurrency().getInvoiceAmountDecimals());
				}
				cashApp.setAmount(appliedAmount);
			} else {
				cashApp.setAmount(request.getPaidAmount());
			}
		} else {
			cashApp.setAmount(amount); //in case the discount is applied
		}
		// Apply date and timestamp are the current time, and the applying user is the session
		// user; unapply fields are cleared and origin 5 marks the credit card portal.
		cashApp.setApplyDate(new java.sql.Date(System.currentTimeMillis()));
		cashApp.setApplyTimestamp(new java.sql.Timestamp(System.currentTimeMillis()));
		cashApp.setApplySystemUserID(ServerSessionMgr.getCurrentSysUserID());
		cashApp.setUnapplyDate(null);
		cashApp.setUnapplyTimestamp(null);
		cashApp.setUnapplySystemUserID(-1L);
		cashApp.setUnapplied_YN(false);
		cashApp.setOrigin((byte) 5); //origin type from credit card portal
		
		return cashApp;
	}
	
	/**
	 * Creates the cash application when it has no ID yet (ID zero or below), otherwise stores it.
	 */
	public void createOrUpdateCashApplication(CashApplication cashApplication)  throws ServerArchipelException {
		if (cashApplication.getID() <= 0) {
			pdCashApplication.create(cashApplication);
		} else {
			pdCashApplication.store(cashApplication);
		}
	}
	
	/*
	 * Method that searches for the debit ar transaction that
	 * one has to use in order to apply the new credit ARTransaction.
	 */
	public ARTransaction getDebitARTransForInvoiceHeader(InvoiceHeader ih, long custID) throws ServerArchipelException {
		ARTransaction debitArTrans = null;
		
		ARTransactionType arTransType = (ARTransactionType) pdARTransactionType.getARTransactionType("D", 1);
		
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("creditCardPortalInvHeaderID", 1, ih.getID(), 9);
		sc.addCondition("custToApply", 1, custID, 9);
		List<ARTransaction> arTransactions = pdARTransaction.getARTransactionsForOpenChargesInApplyCash(sc);
		
		for (ARTransaction arTrans : arTransactions) {
			if (arTrans.getARTransactionType().getID()==arTransType.getID()) {
				debitArTrans = arTrans;
				break;
			}
		}
		
		return debitArTrans;
	}
	
	/**
	 * Saves each non-null object, creating it when its ID is zero or below and storing it
	 * otherwise, in the order batch, debit, credit.
	 */
	public void createOrStoreRemitBatchAndArTransactions(RemitBatch rb, ARTransaction debitArTrans, ARTransaction creditARTrans) throws ServerArchipelException {
		if (rb!=null) {
			if (rb.getID() > 0) {
				pdRemitBatch.store(rb);
			} else {
				pdRemitBatch.create(rb);
			}
		}
		if (debitArTrans!=null) {
			if (debitArTrans.getID()>0) {
				pdARTransaction.store(debitArTrans);
			} else {
				pdARTransaction.create(debitArTrans);
			}
		}
		if (creditARTrans!=null) {
			if (creditARTrans.getID()>0) {
				pdARTransaction.store(creditARTrans);
			} else {
				pdARTransaction.create(creditARTrans);
			}
		}
	}
}
