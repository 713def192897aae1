package obvatia.bl.billing;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.MethodObject;
import obvatia.bl.customer.CustomerLink;
import obvatia.dal.billing.PDARTransaction;
import obvatia.dal.billing.PDInvoiceHeader;
import obvatia.dal.billing.PDRouteControl;
import obvatia.dal.billing.PDRouteTransaction;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListenerWithLogger;
import obvatia.util.SelectionCriteria;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The complete settlement of a route control: the payments the driver collected become
 * receivable credits (ARTRANSACTIONSHADOW) applied on the invoices' charges, and the route
 * control is settled (SETTLEMENTSTATUS 3).
 */
@Service
public class SettlementAndSoilCountProcessing implements MethodObject {

	/**
	 * Written to ROUTECONTROL.SETTLEMENTSTATUS once all payments are recorded.
	 */
	private static final int SETTLEMENTSTATUS_SETTLED = 3;
	/** AR transaction type of an invoice's charge (debit). */
	private static final String ARTRANSACTIONTYPE_INVOICE = "D1";
	/** AR transaction type of a payment collected on a route (credit). */
	private static final String ARTRANSACTIONTYPE_ROUTEPAYMENT = "C5";

	private PDRouteControl pdRouteControl;
	private PDInvoiceHeader pdInvoiceHeader;
	private PDARTransaction pdARTransaction;
	private PDRouteTransaction pdRouteTransaction;

	/**
	 * Settles the route control. Fails (nothing of the route written) when an apply-payment
	 * transaction of the route points at an AR transaction that does not exist, or when there is
	 * no route payment AR transaction type.
	 */
	public void completeSettlement(ProxyCallbackProgressListenerWithLogger proxyPL, long routeControlID) throws ServerArchipelException {
		ABSResourceBundle res = ABSResourceBundle.getBundle("CompleteSettlement_Res");
		ProcessPaymentTransForArTransShadow paymentProcessing = getBean(ProcessPaymentTransForArTransShadow.class);

		RouteControl routeControl = new RouteControl(routeControlID);
		pdRouteControl.load(routeControl);
		proxyPL.setRouteControlID(routeControlID);

		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("routeControl", 1, Long.valueOf(routeControlID), SelectionCriteria.AND);
		List<InvoiceHeader> invoices = pdInvoiceHeader.getCollection(sc);

		List<String> errors = new ArrayList<>();
		// All apply-payment transactions are processed and every error is collected first, so one
		// failure report lists them all.
		for (InvoiceHeader invoice : invoices) {
			invoice.setRouteControl(routeControl);
			for (RouteTransaction routeTransaction : pdRouteTransaction.getApplyPaymentTransactionsForRoute(invoice)) {
				String message = paymentProcessing.processApplyPaymentTrans(routeTransaction);
				if (!ProcessPaymentTransForArTransShadow.PROCESS_OK.equals(message)) {
					errors.add(message);
				}
			}
		}
		// Any failed apply-payment stops the run before payments are created or the status is
		// written.
		if (!errors.isEmpty()) {
			errors.forEach(proxyPL::setErrorMessage);
			throw new ServerArchipelException(String.join("; ", errors));
		}

		boolean hasBlueMartiniModule = hasModule(ABSModules.BLUEMARTINI);
		// Looked up only once an invoice has collected cash. A route without cash settles even
		// when type C5 is missing.
		long arTypeC5ID = -1;
		int payments = 0;
		for (InvoiceHeader invoice : invoices) {
			// An invoice with no cash collected gets no payment.
			if (invoice.getCashCollected() == 0) {
				continue;
			}
			if (arTypeC5ID == -1) {
				arTypeC5ID = getARTransactionTypeID(ARTRANSACTIONTYPE_ROUTEPAYMENT);
				if (arTypeC5ID == -1) {
					throw new ServerArchipelException(res.getString("msgNoRoutePaymentType") + " " + ARTRANSACTIONTYPE_ROUTEPAYMENT);
				}
			}
			// The charge ID is -1 when the invoice has no D1 charge; it is passed on as it is.
			paymentProcessing.createPaymentTransForArTransShadow(hasBlueMartiniModule, getInvoiceChargeID(invoice), new CustomerLink(),
					new CustomerLink(), new ARTransactionType(), arTypeC5ID, routeControl, new ARTransactionShadow(), invoice);
			proxyPL.setMessage(res.getString("msgPaymentRecorded") + " " + invoice.getInvoiceNumber() + ": " + invoice.getCashCollected());
			payments++;
		}

		// Written last. An exception thrown earlier leaves the status unchanged.
		pdRouteControl.updateColumn("ROUTECONTROL", "SETTLEMENTSTATUS", routeControlID, Integer.valueOf(SETTLEMENTSTATUS_SETTLED), Types.NUMERIC);
		proxyPL.setMessage(res.getString("msgSettled") + " " + payments);
	}

	/**
	 * The charge (debit AR transaction of type D1) of the invoice; -1 when it has none.
	 */
	private long getInvoiceChargeID(InvoiceHeader invoice) throws ServerArchipelException {
		// Looked up again for every invoice. If the D1 type is missing, -1 is used in the query as
		// it is.
		long chargeTypeID = getARTransactionTypeID(ARTRANSACTIONTYPE_INVOICE);
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("invoiceHeader", 1, Long.valueOf(invoice.getID()), SelectionCriteria.AND);
		sc.addCondition("debitCredit", 1, "D", SelectionCriteria.AND);
		sc.addCondition("arTransactionType", 1, Long.valueOf(chargeTypeID), SelectionCriteria.AND);
		List<ARTransaction> charges = pdARTransaction.getCollection(sc);
		// With several charges, the first one returned is used.
		return charges == null || charges.isEmpty() ? -1 : charges.get(0).getID();
	}

	private static long getARTransactionTypeID(String code) throws ServerArchipelException {
		try {
			return HelperService.getIDByCode("ARTRANSACTIONTYPE", "CODE", "ARTRANSACTIONTYPE_ID", code);
		} catch (ExhaustedResultSetException e) {
			return -1;
		}
	}
}
