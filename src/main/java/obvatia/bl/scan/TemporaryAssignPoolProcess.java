package obvatia.bl.scan;

import obvatia.bl.ABSModules;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DeliveryPointLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.Flag;
import obvatia.bl.garment.Stay;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.bl.garment.WearerInventory;
import obvatia.bl.garment.WearerTempAssignment;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.session.AppServerCache;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype")
public class TemporaryAssignPoolProcess extends GenericScanProcedures {
	
	private boolean guaranteedMinimumDelivery;
	private DeliveryLoadDetail dld;
	private Timestamp scanTimestamp;
	
	private AppServerCache appServerCache;
	
	private SystemSettingsAndModulesMgr  systemSettingsAndModulesMgr;
	
	public TemporaryAssignPoolProcess(){
	}
	
	/**
	 * Handles a scan that assigns a pool or non-pool garment to a wearer temporarily. It returns 1
	 * for a plain scan. With guaranteed minimum delivery it returns 2 when the matching delivery
	 * load detail already has a sort position, and 3 when the delivery load is completed after
	 * this scan. With guaranteed minimum delivery on, dl must be non-null, because its ID and
	 * delivery date are read without a check.
	 */
	public int processTemporaryAssignPoolGarments(UniqueItemScanInfo uisi, WearerEmployment we, DeliveryLoad dl) throws ServerArchipelException{
	
		// The module flag is read on every call and stored in a field that the helper methods
		// consult. This bean is prototype-scoped, so the field and the scan timestamp belong to
		// one process instance.
		guaranteedMinimumDelivery = systemSettingsAndModulesMgr.hasModule(ABSModules.GUARANTEEDMINIMUMDELIVERY);
		
		UniqueItem ui = null;
		// Determine unique item type and load its info
        ui = loadUniqueItemInfo(uisi);
        
        
        // Load the wearer employment info
        pdWearerEmployment.load(we);
        
	    Wearer wearer = we.getWearer();
	    pdWearer.load(wearer);
        
        if (dl != null) {
        	pdDeliveryLoad.loadInfo(dl);
    	}
 
        //insert record into WearerTempAssignment
	    createWearerTempAssignment(ui, wearer.getWearerEmployments().get(0), dl);
		
		//add the temp. location flag to the unique item
        addAutomaticFlagToUniqueItem(ui, (dl != null ? ABSDateUtils.fromLongToDate(dl.getDeliveryDate()) : null));
        
        //update the unique item accordingly
        updateUniqueItem(ui, wearer);
        
        //record scan
        scanTimestamp = Timestamp.valueOf(LocalDateTime.now());
        
    	// The order matters. The scan timestamp is set before this block, and dld must be looked
    	// up before createDeliveryLoadDetailsScan, which reads its ID. The load status is updated
    	// before completion is checked.
    	if (guaranteedMinimumDelivery){
    		//GMD active, so look up the delivery load detail for the garment class of this unique item
    	    // No wearer inventory for the item means no detail: -1 gets the lookup's not-found error.
    	    WearerInventory wiUniqueItem = getWearerInventoryForUniqueItem(ui, wearer);
    	    dld =  pdDeliveryLoadDetail.getDeliveryLoadDetailForWearerInventory(dl.getID(), wiUniqueItem != null ? wiUniqueItem.getID() : -1);
    		
    		//the scanned unique item is linked to the currently scanned DL
    		createScanRecord(ui, wearer, dl);
    		createDeliveryLoadDetailsScan(ui);
    		updateUniqueItemLoss(ui); //if the uniqueitem was set to be lost, 
    								//from now on it should not be lost, remove lost date
    		updateDeliveryLoadStatus(dl);
    		createDeliveryScan(dl, ui, wearer);
    		
    		// A non-zero sort position is taken to mean the detail was already scanned. The scan
    		// records above are still written before returning.
    		if (dld.getSortPosition() != 0) {
    			// Unique item is linked to a detail of the delivery load but it was already scanned
    			// So let the RF operator know this to take necessary action
    			return 2;
    		}
    		else if(pdDeliveryLoad.isDeliveryLoadCompleted(dl.getID())){
    			//register that the temp assign pool garment has arrived during GMD
    			return 3;
    		}
    	}
    	else{
    			createScanRecord(ui, wearer, dl);
    	}
    
    	return 1;
        
	}

	/**
	 * Pool items are built from the ID alone. Non-pool items get their extra non-pool data loaded
	 * before the common unique item load.
	 */
	private UniqueItem loadUniqueItemInfo(UniqueItemScanInfo uisi) throws ServerArchipelException {
		UniqueItem ui;
		
		if (uisi.isPoolItem()) {
			
		    ui = new UniqueItemPool(uisi.getId());
		} else {

		    ui = new UniqueItemNonPool(uisi.getId());
		    pdUniqueItemNonPool.load((UniqueItemNonPool) ui);
		}
		
		pdUniqueItem.load(ui);
		
		return ui;
	}


	private void updateDeliveryLoadStatus(DeliveryLoad dl) throws ServerArchipelException {
		
		pdDeliveryLoad.updateDeliveryLoadStatus(dl.getID());
	}

	/**
	 * Builds the delivery scan for guaranteed minimum delivery, using the shared scan timestamp so
	 * it lines up with the scan and detail-scan records.
	 */
	private void createDeliveryScan(DeliveryLoad dl, UniqueItem ui, Wearer wearer) throws ServerArchipelException {
		DeliveryScan ds = new DeliveryScan();
		ds.setBusinessUnit(getSession().getCurrentBusinessUnit());
		ds.setScanTimeStamp(this.scanTimestamp);
		ds.setUniqueItemLink(new UniqueItemLink(ui.getID()));
		pdDeliveryPoint.loadInfo(dl.getDeliveryPoint());
		ds.setCustomerLink(new CustomerLink(dl.getDeliveryPoint().getCustomer().getID()));
		ds.setWearerEmploymentLink(new WearerEmploymentLink(wearer.getWearerEmployments().get(0).getID()));
		ds.setDistributionPointLink(new DistributionPointLink(wearer.getWearerEmployments().get(0).getDistributionPoint().getID()));
		ds.setDeliveryPointLink(new DeliveryPointLink(dl.getDeliveryPoint().getID()));
		ds.setProductLink(new ProductLink(ui.getProduct().getID()));
		ds.setSizeDefinitionLink(new SizeDefinitionLink(ui.getSizeDefinition().getID()));
		WearerInventory wiUniqueItem = getWearerInventoryForUniqueItem(ui, wearer);
		if (wiUniqueItem != null){
			ds.setFinishingMethod(wiUniqueItem.getFinishingMethod());
		}
		ds.setFromStock(ui.isDeliveryFromStock());
		// A delivery from stock carries no previous stay.
		ds.setPreviousStay(ds.isFromStock()?null:ui.getPrevStay());
		ds.setPlantDepartment(getSession().getWorkstation().getPlantDepartment());
		ds.setChargeWashing(true);
		ds.setOutScanNoDelivery(0);
		ds.setScanStation(getSession().getWorkstationCode());
		ds.setLocker(wearer.getWearerEmployments().get(0).getLocker());
		// substring(0,15) throws if the load code has fewer than 15 characters once spaces are
		// removed.
		ds.setBatchNumber(dl.getCode().replace(" ", "").substring(0,15));
		pdDeliveryScan.create(ds);
	}

	private void updateUniqueItemLoss(UniqueItem ui) throws ServerArchipelException {
		pdUniqueItemLoss.updateUniqueItemLossReturnedDate(ui.getID());
			
	}

	private void createDeliveryLoadDetailsScan(UniqueItem ui) throws ServerArchipelException {
		DeliveryLoadDetailScan dlds = new DeliveryLoadDetailScan();
		dlds.setDeliveryLoadDetail(new DeliveryLoadDetail(dld.getID()));
		dlds.setUniqueItem(ui);
		dlds.setScanType(1);
		dlds.setScanTimestamp(ABSDateUtils.fromTimestampToLong(this.scanTimestamp));
		pdDeliveryLoadDetailScan.create(dlds);
	}

	/**
	 * With guaranteed minimum delivery, the issue date is the delivery load's delivery date, so dl
	 * must be non-null. Otherwise it is the current time. Origin 3 marks this scan path, and
	 * createTempAssignmentForIssueToWearer uses 2.
	 */
	private void createWearerTempAssignment(UniqueItem ui, WearerEmployment we, DeliveryLoad dl) throws ServerArchipelException {
		
	    WearerTempAssignment wta = new WearerTempAssignment();
	    wta.setDistributionPoint(we.getDistributionPoint());
	    wta.setWearerEmployment(we);
	    wta.setUniqueItemLink(new UniqueItemLink(ui.getID()));
		wta.setIssueToWearerDate((guaranteedMinimumDelivery ? new Timestamp(ABSDateUtils.fromLongToDate(dl.getDeliveryDate()).getTime()) : Timestamp.valueOf(LocalDateTime.now())) );
		wta.setOrigin(3);
		pdWearerTempAssignment.create(wta);	    
		
	}

	/**
	 * A null start date falls back to today. The flag is only added to the item's flag list with
	 * DB flag 'I' and is persisted when the item is stored.
	 */
	private void addAutomaticFlagToUniqueItem(UniqueItem ui, Date flagStartDate) {

		if (flagStartDate == null)
			flagStartDate = Date.valueOf(LocalDate.now());
		
		Flag flag = getAutomaticFlag(31);
		UniqueItemFlag uif = new UniqueItemFlag(flag, flagStartDate, "");
		uif.setUniqueItemID(ui.getID());
		uif.setDbFlag('I');
		ui.getAllUniqueItemFlags().add(uif);
	}

	private void updateUniqueItem(UniqueItem ui, Wearer wearer) throws ServerArchipelException {
		
		// The previous stay must be captured before the stay is overwritten. createScanRecord
		// later copies both values.
		ui.setPrevStay(ui.getStay());
		ui.setStay(new Stay(appServerCache.getStayID(1, 23, getSession().getLocale())));
		ui.setStayChangeDate(Timestamp.valueOf(LocalDateTime.now()));
		ui.setLastScanDate(Timestamp.valueOf(LocalDateTime.now()));
		//when the unique item is scan-assigned, erase its planned delivery date
		ui.setPlannedDeliveryDate(null);
		
		// -1 stays as the value only if neither branch assigns one. The product-list lookup also
		// receives -1 when the item has no finishing method.
		long finishingMethodPLPC = -1;
		
		//check if the garment class has the wearer inventory with finishing method populated
		//finishing method should be recalculated based on the product list per customer settings if guaranteed minimum delivery is not active
		//or if active, only if garment class finishing method is null
		WearerInventory wiUniqueItem = getWearerInventoryForUniqueItem(ui, wearer);
			// With guaranteed minimum delivery and a finishing method on the matching wearer
			// inventory, that method is kept. In every other case the method is recalculated from
			// the customer's product list.
			if (guaranteedMinimumDelivery && ( wiUniqueItem != null && wiUniqueItem.getFinishingMethod() != null)){
				//in case of GMD, the unique item should have the same finishing method as the one in the electronic holding
				//still better to reload the wearer employment
				pdWearerEmployment.load(wearer.getWearerEmployments().get(0));
				finishingMethodPLPC = wiUniqueItem.getFinishingMethod().getID();
			}	
			else
			{
				//the finishing method is calculated based on the product list per customer
				finishingMethodPLPC = pdProductListPerCustomer.getFinishingMethodForProductSizeFM(wearer.getCustomer().getID(), 
						ui.getProduct().getID(), ui.getSizeDefinition().getID(), ui.getFinishingMethod() != null ? ui.getFinishingMethod().getID() : -1);
			}
        ui.setFinishingMethod(new FinishingMethod(finishingMethodPLPC));
	    
	    pdUniqueItem.store(ui);
	}

	private void createScanRecord(UniqueItem uniqueItem, Wearer wearer, DeliveryLoad dl) throws ServerArchipelException {
		
		WearerEmployment we = wearer.getWearerEmployments().get(0);
		
	    Scan scan = new Scan();
	    
	    scan.setBusinessUnit(new BusinessUnit(uniqueItem.getBusinessUnit().getID()));
	    scan.setPrimaryID(uniqueItem.getPrimaryID());
	    scan.setUniqueItemLink(new UniqueItemLink(uniqueItem.getID()));
	    scan.setScanTimestamp(Timestamp.valueOf(LocalDateTime.now()));
	    scan.setSecondaryID(uniqueItem.getSecondaryID());
	    scan.setCustomerLink(new CustomerLink(wearer.getCustomer().getID()));
	    scan.setWearerEmploymentLink(new WearerEmploymentLink(we.getID()));
	    scan.setDistributionPointLink(new DistributionPointLink(we.getDistributionPoint().getID()));
	    scan.setProductLink(new ProductLink(uniqueItem.getProduct().getID()));
	    scan.setSizeDefinitionLink(new SizeDefinitionLink(uniqueItem.getSizeDefinition().getID()));
	    scan.setStay(uniqueItem.getStay());
	    scan.setPrevStay(uniqueItem.getPrevStay());
	    scan.setScanStation(getSession().getWorkstationCode());
	    scan.setStatus(uniqueItem.getStatus());
	    scan.setIssueDate(uniqueItem.getUniqueItemFixedInfo().getLastIssueDate());
	    scan.setTransactionType(new TransactionType(71L));
	    scan.setCustomerOwned(uniqueItem.isCustomerOwned());
	    scan.setYear(ABSDateUtils.getYearNumber(Date.valueOf(LocalDate.now())));
	    scan.setWeek(ABSDateUtils.getWeekNumber(Date.valueOf(LocalDate.now())));
	    scan.setDayNo(ABSDateUtils.getABSDayOfWeek(Date.valueOf(LocalDate.now())));
	    scan.setDaysLate(0);
	    
	    // Under guaranteed minimum delivery, the now-based timestamp set above is replaced by the
	    // shared scan timestamp. The batch number is taken from the load code, which needs at
	    // least 24 characters once spaces are removed.
	    if (guaranteedMinimumDelivery)
	    {	
	    	 scan.setBatchnumber(dl.getCode().replace(" ", "").substring(0,24));
	    	 scan.setScanTimestamp(this.scanTimestamp);
	    }   
	    pdScan.create(scan);
	}

	/**
	 * Matches on both product ID and size definition ID. It returns the first match or null.
	 */
	private WearerInventory getWearerInventoryForUniqueItem(UniqueItem ui, Wearer wearer) {
		//get the wearer inventory for this unique item
		for (WearerInventory wi: wearer.getWearerEmployments().get(0).getWearerInventories()){
			if (ui.getProduct().getID() == wi.getProduct().getID() && wi.getSizeDefinition().getID() == ui.getSizeDefinition().getID())
				return wi;
		}
		//if the wearer employment does not have this size definition entered in its list of inventories, return null i.e. no finishing method info
		return null;
	}
	
	public void createTempAssignmentForIssueToWearer(long distrPointID, long wearerEmploymentId, long uniqueItemID) throws ServerArchipelException {
		WearerTempAssignment wta = new WearerTempAssignment();
		wta.setDistributionPoint(new DistributionPoint(distrPointID));
		wta.setWearerEmployment(new WearerEmployment(wearerEmploymentId));
	    wta.setUniqueItemLink(new UniqueItemLink(uniqueItemID));
		wta.setIssueToWearerDate(Timestamp.valueOf(LocalDateTime.now()));
		wta.setOrigin(2);
		pdWearerTempAssignment.create(wta);
	}
	
	/**
	 * A non-positive ID from the lookup means there is no open temp assignment, so nothing is
	 * updated.
	 */
	public void updateTempAssignmentForSoilScan(long uniqueItemID) throws ServerArchipelException {
		
		long wearerTempAssignID = pdWearerTempAssignment.getWearerTempAssignmentForSoilScan(uniqueItemID);
		if (wearerTempAssignID > 0){
			pdWearerTempAssignment.updateReturnFromWearerDate(wearerTempAssignID);
		}
	}
}
