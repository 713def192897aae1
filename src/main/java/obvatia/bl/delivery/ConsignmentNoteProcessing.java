/*
 * Creates and stores consignment notes, and adds packing notes to them with their lines and an
 * optional container. The main path is addPackingNoteForConsignmentNote. It chooses the invoice
 * and internal business units from the first product and builds one packing note header through
 * createPackingNote. It then adds one line per product and a container record, and finally moves
 * the consignment note from status "10" to "20". The helper methods resolve the plant department,
 * the standard delivery and the put-up type through chains of fallbacks. Every step reads the
 * business unit, plant, locale and workstation from the shared session field.
 */
package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.Stop;
import obvatia.bl.customer.CustomerCode;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.PlantDepartment;
import obvatia.bl.product.PlantProductSettings;
import obvatia.bl.product.Product;
import obvatia.bl.session.AppServerCache;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.billing.PDStop;
import obvatia.dal.customer.PDStandardDelivery;
import obvatia.dal.customer.PDTransportArticle;
import obvatia.dal.delivery.PDConsignmentNote;
import obvatia.dal.delivery.PDPackingNote;
import obvatia.dal.delivery.PDPackingNoteContainer;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.dal.plant.PDPlantDepartment;
import obvatia.dal.product.PDPlantProductSettings;
import obvatia.dal.product.PDProduct;
import obvatia.dto.product.DTOProductForConsNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope(value = "prototype")
public class ConsignmentNoteProcessing implements MethodObject {

	/**
	 * The session is read once, when the instance is built, so every method works against the
	 * session that was current at that moment.
	 */
	private Session session = ServerSessionMgr.getCurrentSession();

	private PDPackingNote pdPackingNote;

	private PDPackingNoteLine pdPackingNoteLine;

	private PDConsignmentNote pdConsignmentNote;

	private PDStandardDelivery pdStandardDelivery;

	private PDPlantDepartment pdPlantDepartment;

	private PDTransportArticle pdTransportArticle;

	private PDPlantProductSettings pdPlantProductSett;

	private PDPackingNoteContainer pdPackingNoteContainer;

	private PDProduct pdProduct;

	private PDStop pdStop;

	private AppServerCache appServerCache;

	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;

	/**
	 * The note is created and then reloaded into the same object, so whatever the load fills in is
	 * on the reference that is returned.
	 */
	public ConsignmentNote createAndGetConsignmentNote(ConsignmentNote consNote) throws ServerArchipelException {
		pdConsignmentNote.create(consNote);
		pdConsignmentNote.load(consNote);
		
		return consNote;
	}
	
	/**
	 * This mirrors createAndGetConsignmentNote for an existing note: it stores the note, reloads
	 * it into the same object and returns that object.
	 */
	public ConsignmentNote storeAndGetConsignmentNote(ConsignmentNote consNote) throws ServerArchipelException {
		pdConsignmentNote.store(consNote);
		pdConsignmentNote.load(consNote);
		
		return consNote;
	}

	/**
	 * With an empty product list, both business units stay as the session's current unit, and a
	 * packing note header with no lines is still created. A null container skips only the
	 * container record.
	 */
	public void addPackingNoteForConsignmentNote(ConsignmentNote consignmentNote, Container container, DistributionPoint distributionPoint, long deliveryPointID,
			List<DTOProductForConsNote> products) throws ServerArchipelException {
		BusinessUnit invBU = session.getCurrentBusinessUnit();
		BusinessUnit internalBU = session.getCurrentBusinessUnit();
		// Only the first product decides both business units. A null lookup result falls back to
		// the session's unit, so neither value ends up null.
		if (!products.isEmpty()) {
			invBU = pdProduct.getInvoiceBusinessUnit(consignmentNote.getCustomer().getID(), products.get(0).getID());
			if (invBU == null) {
				invBU = session.getCurrentBusinessUnit();
			}
			internalBU = pdProduct.getInternalProcessingBusinessUnitForProduct(session.getCurrentBusinessUnit().getID(), consignmentNote.getCustomer().getID(), products.get(0).getID());
			if (internalBU == null) {
				internalBU = session.getCurrentBusinessUnit();
			}
			
		}
		PackingNote packingNote = createPackingNote(consignmentNote, distributionPoint, deliveryPointID, invBU, internalBU);
		for (DTOProductForConsNote dtoProd : products) {
			createPackingNoteLine(packingNote, dtoProd);
		}
		createPackingNoteContainer(packingNote.getID(), container);
		// Only a note whose status code is "10" moves to the "20" status and is saved. A note in
		// any other status keeps its status. This runs after the lines and container exist.
		if ("10".equals(consignmentNote.getStatus().getCode())) {
			consignmentNote.setStatus(new Status(appServerCache.getStatusID("CN", "20", session.getLocale())));
			pdConsignmentNote.storeInfo(consignmentNote);
		}
	}

	/**
	 * Nothing is created for a null container. The weight-decimals setting is turned into a short
	 * via its string form, so the setting must fit the short range.
	 */
	private void createPackingNoteContainer(long packingNoteID, Container container) throws ServerArchipelException {
		if (container != null) {
			PackingNoteContainer packingNoteContainer = new PackingNoteContainer();
			packingNoteContainer.setPackingNoteID(packingNoteID);
			packingNoteContainer.setContainerType(container.getContainerType());
			packingNoteContainer.setContainer(container);
			packingNoteContainer.setTareWeight(container.getTareWeight());
			int decimals = systemSettingsAndModulesMgr.getIntSettingValue("WEIGHTDECIMALSMANUALINPUT");
			// For example, a setting of 2 becomes the short 2.
			packingNoteContainer.setWeightDecimals(Short.valueOf(String.valueOf(decimals)));
			packingNoteContainer.setCreateContainerScanAfterStore(true);
			pdPackingNoteContainer.create(packingNoteContainer);
		}
	}

	/**
	 * The delivered and to-be-delivered amounts both include the cog quantity. With a delivered
	 * quantity of 8 and a cog quantity of 2, both are 10, and the cog quantity 2 is also stored on
	 * its own field.
	 */
	private void createPackingNoteLine(PackingNote packingNote, DTOProductForConsNote dtoProd) throws ServerArchipelException {
		PackingNoteLine pnl = new PackingNoteLine();
		pnl.setPackingNote(packingNote);
		pnl.setProduct(new Product(dtoProd.getID()));
		pnl.setSizeDefinition(dtoProd.getSizeDefinition());
		pnl.setFinishingMethod(dtoProd.getFinishingMethod());
		pnl.setVariationAmount(0);
		pnl.setDeliveredAmount(dtoProd.getDeliveredQty() + dtoProd.getDeliveredCogQty());
		pnl.setToBeDeliveredAmount(dtoProd.getDeliveredQty() + dtoProd.getDeliveredCogQty());
		pnl.setDeliveredCogQty(dtoProd.getDeliveredCogQty());
		pnl.setOrigin(1);
		pnl.setPackingSequence(dtoProd.getProductPackingSeq());
		pnl.setPutUpType(getPutUpType(dtoProd));
		pnl.setCustomCode(dtoProd.getPlpcCustomCode());
		pnl.setCustomDesc(dtoProd.getPlpcCustomDesc());
		pdPackingNoteLine.create(pnl);
	}

	/**
	 * The consignment note's delivery date fills three date fields, and the production date is
	 * today. The header is created with status "20" of the "PN" set. The ID returned by create is
	 * written back, which is how the caller gets packingNote.getID() for the container.
	 */
	protected PackingNote createPackingNote(ConsignmentNote consignmentNote, DistributionPoint distributionPoint, long deliveryPointID, BusinessUnit invoiceBU,
			BusinessUnit internalBU) throws ServerArchipelException {
		PackingNote packingNote = new PackingNote();
		packingNote.setEmployee(consignmentNote.getEmployee());
		packingNote.setRemark(consignmentNote.getRemark());
		packingNote.setDeliveryDate(consignmentNote.getDeliveryDate());
		packingNote.setOriginalDate(consignmentNote.getDeliveryDate());
		packingNote.setEndDateForUse(consignmentNote.getDeliveryDate());
		packingNote.setRoute(consignmentNote.getRoute());
		packingNote.setStopNumber(consignmentNote.getStopNumber());
		packingNote.setProductionDate(Date.valueOf(LocalDate.now()));
		packingNote.setStatus(new Status(appServerCache.getStatusID("PN", "20", session.getLocale())));
		packingNote.setPnRemark(distributionPoint.getRemarkOnPackingNote());
		packingNote.setDistributionPoint(distributionPoint);
		packingNote.setDeliveryPoint(new DeliveryPoint(deliveryPointID));
		// The standard delivery may be null, and both the plant department lookup and the
		// transport article choice below handle that case.
		StandardDelivery stdDelivery = getStandardDelivery(distributionPoint.getID());
		PlantDepartment plantDep = getPlantDepartment(stdDelivery);
		packingNote.setPlantDepartment(plantDep);
		if (stdDelivery != null) {
			packingNote.setTransportArticle(stdDelivery.getTransportArticle());
		} else {
			packingNote.setTransportArticle((TransportArticle) pdTransportArticle.getDefaultTransportArticle());
		}
		packingNote.setProcessBU(session.getCurrentBusinessUnit());
		packingNote.setInvoiceBU(invoiceBU);
		packingNote.setInternalProcessingBU(internalBU);
		packingNote.setCleanReturn(false);
		packingNote.setSequenceNumber((byte) 1);
		packingNote.setOrigin(1);
		// This is true only when the customer suppresses batch printing of delivery notes and the
		// company short name matches the BDE code, ignoring case.
		packingNote.setShowOnInvoiceAppendix(consignmentNote.getCustomer().isSuppressPrintDelNoteBatch()
				&& CustomerCode.BDE.getCode().equalsIgnoreCase(getCompanyShortName()));
		packingNote.setConsignmentNoteID(consignmentNote.getID());
		// The stop is looked up only when a route is set. It is matched on customer, route,
		// delivery date and delivery point, and its route control is copied onto the note.
		if (consignmentNote.getRoute() != null) {
			Stop stop = pdStop.getStopForCustomerForRoute(consignmentNote.getCustomer().getID(), consignmentNote.getRoute().getID(),
					consignmentNote.getDeliveryDate(), deliveryPointID);
			packingNote.setRouteControl(stop.getRouteControl());
			packingNote.setStop(stop);
		}
		packingNote.setID(pdPackingNote.create(packingNote));
		return packingNote;
	}

	/**
	 * The plant department is taken in order of precedence: the workstation's department, then the
	 * standard delivery's department, then the plant's default. A workstation without a department
	 * and a null standard delivery go straight to the default.
	 */
	protected PlantDepartment getPlantDepartment(StandardDelivery stdDelivery) throws ServerArchipelException {
		PlantDepartment plantDep = session.getWorkstation().getPlantDepartment();
		if (plantDep == null && stdDelivery != null) {
			plantDep = stdDelivery.getPlantDepartment();
		}
		if (plantDep == null) {
			plantDep = pdPlantDepartment.getDefaultPlantDepartment(session.getCurrentBusinessUnit().getPlant().getID());
		}
		return plantDep;
	}

	/**
	 * The standard delivery is loaded only when the lookup returns a positive ID. A result of 0 or
	 * less gives null, which makes the callers use their defaults.
	 */
	protected StandardDelivery getStandardDelivery(long distributionPointID) throws ServerArchipelException {
		StandardDelivery stdDelivery = null;

		long standardDeliveryID = 0;
		standardDeliveryID = pdStandardDelivery.getDeliveryStandardForDistributionPoint(distributionPointID);

		if (standardDeliveryID > 0) {
			stdDelivery = new StandardDelivery(standardDeliveryID);
			pdStandardDelivery.loadInfo(stdDelivery);
		}
		return stdDelivery;
	}
	
	/**
	 * The put-up type is resolved in order: the product's specific put-up type if it is above 0,
	 * then the plant product settings value if present and above 0, then the product's own put-up
	 * type. For example, a specific type of 0 and a settings value of 3 give 3.
	 */
	protected int getPutUpType (DTOProductForConsNote dtoProd) throws ServerArchipelException{
		int  putUpType = dtoProd.getPlpcSpecificPutUpType();
		if (putUpType <= 0){
			PlantProductSettings pps = pdPlantProductSett.getUnique(session.getCurrentBusinessUnit().getPlant().getID(), dtoProd.getID());
			if (pps != null && pps.getPutUpType() > 0){
				putUpType = pps.getPutUpType();
			} else{
				putUpType = dtoProd.getProductPutUpType();
			}
		}
		
		return putUpType;
	}

	/**
	 * This returns the packing notes for the given consignment note whose status code is "10" or
	 * "20".
	 */
	public List<PackingNote> getPackingNotesLinkedToConsignmentNote(long consNoteId)
			throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("CONSIGNMENTNOTEID", 1, consNoteId, 9);
		List<String> statusList = new ArrayList<String>();
		statusList.add("10");
		statusList.add("20");
		sc.addCondition("statuscode", 17, statusList, 9);
		return pdPackingNote.getCollection(sc);
	}

}
