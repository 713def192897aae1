/*
 * Manages per-customer container bills and the rent and charge records created when containers are
 * delivered. Loading a bill attaches the container prices current as of today, obtained from
 * ContainerPricesProcessing. At delivery, each packing-note entry that has a container first has
 * the previous open rent or charge closed, with a return date taken from the customer's stops or
 * visit days. A new record is then created or updated against the bill that is active for the
 * distribution point, container type and delivery date. Consecutive on-site-at-customer scans
 * change which previous record is closed and replace today's rent record. Creating or storing a
 * bill can also start rent for containers already on site.
 */
package obvatia.bl.customer.containerbilling;

import obvatia.bl.GenericService;
import obvatia.bl.Main;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.session.AppServerCache;
import obvatia.dal.billing.PDStop;
import obvatia.dal.customer.PDCustomer;
import obvatia.dal.customer.containerbilling.PDContainerBillPerCustomer;
import obvatia.dal.customer.containerbilling.PDContainerCharge;
import obvatia.dal.customer.containerbilling.PDContainerRent;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class ContainerBillPerCustomerProcessing extends GenericService {

	private PDContainerBillPerCustomer pdContainerBillPerCustomer;
	private PDContainerRent pdContainerRent;
	private PDStop pdStop;
	private PDCustomer pdCustomer;
	private PDContainerCharge pdContainerCharge;
	private AppServerCache appServerCache;
	
	/**
	 * Loads the container bills and sets the current container prices on them
	 * @param sc
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<ContainerBillPerCustomer> getAllContainerBillsPerCustomer(final SelectionCriteria sc) throws ServerArchipelException
	{
		// Prices are evaluated per bill for today's date; each map entry sets the current price
		// under its Integer key.
		List<ContainerBillPerCustomer> containerBillCustomerList = pdContainerBillPerCustomer.getCollection(sc);
		for(ContainerBillPerCustomer cbpc : containerBillCustomerList)
		{
			Map<Integer, GenericPrice> currentContainerPrices = Main.getBean(ContainerPricesProcessing.class).getCurrentContainerPrices(cbpc, Date.valueOf(LocalDate.now()));
			for(Map.Entry<Integer, GenericPrice> entry : currentContainerPrices.entrySet())
			{
				cbpc.setCurrentPrice(entry.getKey(), entry.getValue());
			}
		}
		
		return containerBillCustomerList;
	}
	
	public ContainerBillPerCustomer loadContainerBillPerCustomer(final long id) throws ServerArchipelException
	{
		// The object starts with only its ID; load fills the remaining fields before the prices
		// are attached.
		ContainerBillPerCustomer cbpc = new ContainerBillPerCustomer(id);
		pdContainerBillPerCustomer.load(cbpc);
		
		Map<Integer, GenericPrice> currentContainerPrices = Main.getBean(ContainerPricesProcessing.class).getCurrentContainerPrices(cbpc, Date.valueOf(LocalDate.now()));
		for(Map.Entry<Integer, GenericPrice> entry : currentContainerPrices.entrySet())
		{
			cbpc.setCurrentPrice(entry.getKey(), entry.getValue());
		}
		
		return cbpc;
	}
	
	public void createOrUpdateContainerRentAtDelivery(final long distributionPointID, final Date deliveryDate, List<PackingNoteContainer> packingNoteContainerList) throws ServerArchipelException
	{
		// Entries without a container are dropped; the list itself must not be null.
		List<PackingNoteContainer> packingNoteContainerWithContainerList = packingNoteContainerList.stream().filter(p -> p.getContainer() != null).collect(Collectors.toList());
		createContainerRentForPNCList(distributionPointID, deliveryDate, packingNoteContainerWithContainerList);
	}

	private void createContainerRentForPNCList(final long distributionPointID, final Date deliveryDate, List<PackingNoteContainer> packingNoteContainerWithContainerList) throws ServerArchipelException
	{
		for(PackingNoteContainer pnc : packingNoteContainerWithContainerList)
		{
			// The previous rent is closed for every container, even when no active bill exists and
			// so no new rent follows; the flag passed is the inverse of the consecutive on-site
			// check.
			updatePreviousContainerRent(pnc.getContainer().getID(), !isConsecutiveScanningOnSiteAtCust(pnc.getContainer()));
			// An ID of zero or less means no bill is active for this distribution point, container
			// type and date, so no new rent is written.
			long containerBillPerCustomerID = pdContainerBillPerCustomer.getActiveContainerBillPerCustomerIDForDistributionPoint(distributionPointID, pnc.getContainer().getContainerType().getID(), deliveryDate);
			if(containerBillPerCustomerID > 0)
			{
				ContainerRent containerRent = new ContainerRent();
				containerRent.setContainer(pnc.getContainer());
				containerRent.setContainerBillPerCustomer(new ContainerBillPerCustomer(containerBillPerCustomerID));
				containerRent.setDistributionPointID(distributionPointID);
				containerRent.setDeliveryDate(deliveryDate);
				// With consecutive on-site scans, today's last rent record for the container is
				// deleted first, so repeated scans on one day leave a single record.
				if(isConsecutiveScanningOnSiteAtCust(pnc.getContainer()))
				{
					pdContainerRent.deleteLastRecordFromTodayForContainer(pnc.getContainer().getID());
				}
				pdContainerRent.createOrUpdateContainerRent(containerRent);
			}
		}
	}

	public void createOrUpdateContainerChargeAtDelivery(final long distributionPointID, final Date deliveryDate, List<PackingNoteContainer> packingNoteContainerList) throws ServerArchipelException
	{
		List<PackingNoteContainer> packingNoteContainerWithContainerList = packingNoteContainerList.stream().filter(p -> p.getContainer() != null).collect(Collectors.toList());
		for(PackingNoteContainer pnc : packingNoteContainerWithContainerList)
		{
			// The return fee for the earlier delivery is recorded before the new delivery charge,
			// so the earlier open charge is closed first.
			createReturnFeeForPreviousDelivery(pnc.getContainer().getID(), !isConsecutiveScanningOnSiteAtCust(pnc.getContainer()));
			createOrUpdateContainerDeliveryCharge(distributionPointID, deliveryDate, pnc.getContainer());
		}
	}

	private void createOrUpdateContainerDeliveryCharge(final long distributionPointID, final Date deliveryDate, Container container) throws ServerArchipelException 
	{
		long containerBillPerCustomerID = pdContainerBillPerCustomer.getActiveContainerBillPerCustomerIDForDistributionPoint(distributionPointID, container.getContainerType().getID(), deliveryDate);
		if(containerBillPerCustomerID > 0)
		{
			ContainerCharge containerCharge = new ContainerCharge();
			containerCharge.setContainer(container);
			containerCharge.setContainerBillPerCustomer(new ContainerBillPerCustomer(containerBillPerCustomerID));
			containerCharge.setDistributionPointID(distributionPointID);
			// 1 = delivery charge
			containerCharge.setType(1);
			containerCharge.setChargeCreatedDate(deliveryDate);
			
			// For consecutive on-site scans the lookup is narrowed to this bill; otherwise -1 is
			// passed. A result of -1 means no open delivery charge exists, so a new one is
			// created; any other ID is reused so that the existing charge is overwritten with the
			// new delivery date.
			long containerNotYetDeliveredChargeID = pdContainerCharge.getContainerChargeIDForNotYetDeliveredContainer(containerCharge.getContainer().getID(), isConsecutiveScanningOnSiteAtCust(container) ? containerBillPerCustomerID : -1);
			if(containerNotYetDeliveredChargeID == -1)
			{
				pdContainerCharge.create(containerCharge);
			}
			else 
			{
				// On delivery, if another delivery record exists without return, then change to the new delivery date
				containerCharge.setID(containerNotYetDeliveredChargeID);
				pdContainerCharge.store(containerCharge);
			}
		}
	}
	
	/**
	 * Closes at most one open rent, with a return date from calculateReturnDateForContainer based
	 * on the bill's customer and the rent's delivery date.
	 */
	public void updatePreviousContainerRent(final long containerID, final boolean isFromPackingNote) throws ServerArchipelException
	{
		ContainerRent previousContainerRent = pdContainerRent.getPreviousContainerRentWithNoReturnDate(containerID, isFromPackingNote);
		if(previousContainerRent != null)
		{
			Date calculatedContainerReturnDate = calculateReturnDateForContainer(previousContainerRent.getContainerBillPerCustomer().getCustomer().getID(), previousContainerRent.getDeliveryDate());
			pdContainerRent.updateContainerRentReturnDate(previousContainerRent.getID(), calculatedContainerReturnDate);
		}
	}

	public void createReturnFeeForPreviousDelivery(long containerID, boolean isFromPackingNote) throws ServerArchipelException {
		// The loaded previous delivery charge is reused: its date is replaced by the computed
		// return date and its type is switched before it is passed to create.
		ContainerCharge prevContainerCharge = pdContainerCharge.getPreviousContainerDeliveryWithNoReturn(containerID, isFromPackingNote);
		if(prevContainerCharge != null)
		{
			Date calculatedContainerReturnDate = calculateReturnDateForContainer(prevContainerCharge.getContainerBillPerCustomer().getCustomer().getID(), prevContainerCharge.getChargeCreatedDate());
			prevContainerCharge.setChargeCreatedDate(calculatedContainerReturnDate);
			// 2 = return charge
			prevContainerCharge.setType(2);
			pdContainerCharge.create(prevContainerCharge);
		}
	}
	
	/**
	 * Returns true when both the previous and the current stay of the container are On Site at Customer
	 * @param cont
	 * @return
	 * @throws ServerArchipelException
	 */
	private boolean isConsecutiveScanningOnSiteAtCust(final Container cont) throws ServerArchipelException
	{
		// The stay ID is resolved from the cache using the JVM default locale; a container with no
		// previous stay always yields false.
		long kntOnSiteAtCustomerStayID = appServerCache.getStayID(2, 21, Locale.getDefault());
		return (cont.getPrevStay() != null && cont.getPrevStay().getID() == kntOnSiteAtCustomerStayID && cont.getStay().getID() == kntOnSiteAtCustomerStayID);
	}
	
	/**
	 * Calculates the return date of a container from the last driving date after the previous delivery
	 * @param customerID
	 * @param previousDeliveryDate
	 * @return
	 * @throws ServerArchipelException
	 */
	public Date calculateReturnDateForContainer(long customerID, Date previousDeliveryDate) throws ServerArchipelException
	{
		Date calculatedContainerReturnDate;
		// The last driving date from the customer's stops after the previous delivery is
		// preferred; the visit-day fallback runs only when none is found.
		calculatedContainerReturnDate = pdStop.getLastDrivingDateAfterContainerDeliveryPerCustomer(customerID, previousDeliveryDate);
		if(calculatedContainerReturnDate == null)
		{
			// No stop date found: use the customer's previous visit day before today, but not before the previous delivery date
			List<Integer> customerDeliveryDaysID = pdCustomer.getVisitDaysOfCustomer(customerID, -1, -1);
			List<Day> customerDeliveryDays = customerDeliveryDaysID.stream().map(d -> new Day(d)).collect(Collectors.toList());
			// The previous visit day is found relative to today's weekday in ABS day numbering,
			// using the customer's visit days wrapped as Day objects.
			int previousDeliveryDay = Day.getPreviousDeliveryDay(ABSDateUtils.getABSDayOfWeek(Date.valueOf(LocalDate.now())), (ArrayList<Day>)customerDeliveryDays);
			
			// A result of zero or less means no previous visit day was found, and the date is not
			// set here.
			if(previousDeliveryDay > 0)
			{
				calculatedContainerReturnDate = ABSDateUtils.getPrevDayBeforeDate(Date.valueOf(LocalDate.now()), ABSDateUtils.fromABSToJavaDayOfWeek(previousDeliveryDay));
			}
			// Clamps the result so that a return never precedes its delivery; e.g. a computed
			// Monday that falls before a Tuesday delivery becomes that Tuesday.
			if(ABSDateUtils.compareSQLDates(calculatedContainerReturnDate, previousDeliveryDate) < 0)
			{
				calculatedContainerReturnDate = previousDeliveryDate;
			}
		}
		return calculatedContainerReturnDate;
	}

	/**
	 * Stores the container bill; with startRentForContainersOnSite, updates the container rent
	 * and starts rent for the containers on site
	 * @param cbpc
	 * @param startRentForContainersOnSite
	 * @throws ServerArchipelException
	 */
	public void updateContainerBillPerCustomer(final ContainerBillPerCustomer cbpc, boolean startRentForContainersOnSite) throws ServerArchipelException
	{
		// The bill is stored first. With the flag set, existing rents are updated before rent is
		// started for containers on site.
		pdContainerBillPerCustomer.store(cbpc);
		if(startRentForContainersOnSite)
		{
			pdContainerRent.updateContainerRentWhenStartingRentForOnSiteContainers(cbpc);
			pdContainerRent.startRentForContainersOnSite(cbpc);
		}
	}

	/**
	 * Creates the container bill and its customer container prices, and if requested starts rent
	 * for the containers on site
	 * @param cbpc
	 * @param startRentForContainersOnSite
	 * @return the ID of the created container bill
	 * @throws ServerArchipelException
	 * @throws SQLException 
	 */
	public long createContainerBillPerCustomer(ContainerBillPerCustomer cbpc, boolean startRentForContainersOnSite) throws ServerArchipelException, SQLException 
	{
		// The generated ID is set on cbpc before price creation and rent start, both of which
		// receive the bill. Customer prices are created for every new bill, but rent only when
		// requested.
		cbpc.setID(pdContainerBillPerCustomer.create(cbpc));
		getBean(ContainerPricesProcessing.class).createCustomerContainerPrices(cbpc);
		if(startRentForContainersOnSite)
		{
			pdContainerRent.startRentForContainersOnSite(cbpc);
		}
		return cbpc.getID();
	}
}
