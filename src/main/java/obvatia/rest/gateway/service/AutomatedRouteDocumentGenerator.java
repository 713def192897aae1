package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.applicationaccess.ReportParam;
import obvatia.bl.applicationaccess.ReportParamCreator;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.cust.CustomerInvoiceGenerator;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.Session;
import obvatia.dal.AbsTransactional;
import obvatia.dal.billing.PDRouteControl;
import obvatia.dal.billing.PDStop;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.rest.PDRouteControlRest;
import obvatia.exceptions.ServerArchipelException;
import obvatia.newprintingengine.PrintingEngineManager;
import obvatia.newprintingengine.ReportEngineNew;
import obvatia.util.SelectionCriteria;

import java.io.IOException;
import java.sql.Date;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Makes the documents of a route control that the automated route documents of the gateway start in
 * the background (see AutomatedRouteDocumentGeneratorService), in the session of the route control's
 * plant. The route control's status columns tell how far it got: PACKINGSTATUS for the put-up
 * documents, INVOICESGENSTATUS for the invoices (1 running, 2 done).
 */
@Service
public class AutomatedRouteDocumentGenerator extends GenericService {

	/**
	 * Written to PACKINGSTATUS and INVOICESGENSTATUS; this class writes no other values.
	 */
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_DONE = 2;

	/** the put-up document of a packing note */
	public static final String PUTUP_DOCUMENT_REPORT = "PackingNote.rpt";

	private PDRouteControl pdRouteControl;
	private PDRouteControlRest pdRouteControlRest;
	private PDStop pdStop;
	private PDCustomer pdCustomer;

	/**
	 * The put-up documents of the route control: the packing note document of each of its packing
	 * notes processed by the business units, exported as PDF (file PU_&lt;route control&gt;_&lt;note
	 * number&gt;). The packing status is set to running and, when all are made, to done.
	 */
	@AbsTransactional(doCommit = true)
	public void doRunForPutupDocsGeneration(List<Long> businessUnitIDs, Plant plant, RouteControl routeControl, long webServiceLogID)
			throws ServerArchipelException {
		// Set before any document, so a failure below leaves the status at running; it never
		// reaches done then.
		setStatus(routeControl, "PACKINGSTATUS", STATUS_RUNNING);
		// Read once; every document of this run uses the session's language.
		String languageCode = getSession().getCurrentLanguage().getCode();
		try {
			// With no business units, or none with packing notes, nothing is exported and the
			// status still goes to done.
			for (Long businessUnitID : businessUnitIDs) {
				for (Long noteNumber : pdRouteControlRest.getPackingNoteNumbers(routeControl.getID(), businessUnitID)) {
					List<ReportParam> parameters = new ArrayList<>();
					parameters.add(new ReportParam(noteNumber, 1, languageCode));
					ReportEngineNew ren = new ReportEngineNew(PUTUP_DOCUMENT_REPORT);
					// The parameters are stored first; the report gets only the run ID they are
					// stored under.
					ren.setParameter("{?PARAM_REPORT_RUN_ID}", String.valueOf(getBean(ReportParamCreator.class).createReportParams(parameters)));
					ren.setParameter("{?PARAM_LANGUAGECODE}", languageCode);
					ren.setParameter("{?PARAM_PLANTCODE}", plant.getCode());
					// For route control 42 and note 7 the file is PU_42_7.
					ren.setFileNameForExport("PU_" + routeControl.getID() + "_" + noteNumber);
					// Connects before every export, not once per run.
					PrintingEngineManager.getInstance().connectReportServer();
					// Exported as PDF; the page count returned is not used.
					PrintingEngineManager.getInstance().exportReportOnServerAndReturnPageCount(ren, null, "PDF", null, 2);
				}
			}
		} catch (IOException e) {
			// Only IOException is wrapped; other exceptions pass through unchanged and also leave
			// the status at running.
			throw new ServerArchipelException("The put-up documents of route control " + routeControl.getID() + " could not be made: "
					+ e.getMessage(), "");
		}
		// Reached only when every note was exported.
		setStatus(routeControl, "PACKINGSTATUS", STATUS_DONE);
		logger.debug("Put-up documents of route control {} made for web service log {}", routeControl.getID(), webServiceLogID);
	}

	/**
	 * The invoices of the route control: for each stop with a customer, the customer's invoice of
	 * the driving date, made in the session of the business unit that invoices it (the customer's
	 * invoice business unit when it is one of those given, else the first of them). The invoice
	 * status is set to running and, when all are made, to done.
	 */
	@AbsTransactional(doCommit = true)
	public void doRunForInvoiceGeneration(List<Long> businessUnitIDs, Plant plant, RouteControl routeControl, long webServiceLogID)
			throws ServerArchipelException {
		// As with packing, an exception below leaves this at running.
		setStatus(routeControl, "INVOICESGENSTATUS", STATUS_RUNNING);
		SelectionCriteria sc = new SelectionCriteria();
		// Limits the stops to those of this route control.
		sc.addCondition("routeControl", 1, Long.valueOf(routeControl.getID()), SelectionCriteria.AND);
		// The driving date is passed as all three dates of the invoice.
		Date drivingDate = routeControl.getDrivingDate();
		Session session = getSession();
		// Kept to be put back in the finally below, since each stop switches the session's
		// business unit.
		BusinessUnit sessionBusinessUnit = session.getCurrentBusinessUnit();
		int invoices = 0;
		try {
			for (Stop stop : pdStop.getCollection(sc)) {
				// Stops without a customer get no invoice and do not count.
				if (stop.getCustomer() == null) {
					continue;
				}
				Customer customer = new Customer(stop.getCustomer().getID());
				pdCustomer.loadInfo(customer);
				// The first business unit is the fallback; an empty list throws here as soon as a
				// stop has a customer.
				long businessUnitID = businessUnitIDs.get(0);
				// The customer's own invoice unit is used only when it is among those given.
				if (customer.getDefaultInvoiceBU() != null && businessUnitIDs.contains(customer.getDefaultInvoiceBU().getID())) {
					businessUnitID = customer.getDefaultInvoiceBU().getID();
				}
				BusinessUnit businessUnit = new BusinessUnit(businessUnitID);
				// Given the plant passed in before it becomes the session's unit.
				businessUnit.setPlant(plant);
				session.setBusinessUnit(businessUnit);
				// Only invoices actually returned are counted; a null result counts as none made.
				if (getBean(CustomerInvoiceGenerator.class).generateInvoice(customer, drivingDate, drivingDate, drivingDate, routeControl, stop) != null) {
					invoices++;
				}
			}
		} finally {
			// Restored even when an invoice fails, so the session is not left on a stop's business
			// unit.
			session.setBusinessUnit(sessionBusinessUnit);
		}
		setStatus(routeControl, "INVOICESGENSTATUS", STATUS_DONE);
		logger.debug("{} invoices of route control {} made for web service log {}", invoices, routeControl.getID(), webServiceLogID);
	}

	private void setStatus(RouteControl routeControl, String statusColumn, int status) throws ServerArchipelException {
		// Writes one column of the ROUTECONTROL row with the route control's ID, as a numeric
		// value.
		pdRouteControl.updateColumn("ROUTECONTROL", statusColumn, routeControl.getID(), Integer.valueOf(status), Types.NUMERIC);
	}
}
