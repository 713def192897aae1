/*
 * Builds and updates clean-count delivery records for a distribution point and a delivery date. On
 * read, pool scan-outs grouped by product, size and finishing method are merged into the stored
 * records. A matching record gets the scan-out quantities added and its unprocessed counts
 * reduced; unmatched scan-outs become new records in the returned list. On write, each record is
 * created, re-created for a later date, or added to. When a batch job is active, history is
 * recorded. Each record is then passed to the delivery service, which creates batch-job content
 * and CPL entries.
 */
package obvatia.bl.scan;

import obvatia.bl.DescriptionObject;
import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractService;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.CleanCountDelivery;
import obvatia.bl.delivery.DeliveryService;
import obvatia.bl.delivery.ProductSizeFMCodeInfoDTO;
import obvatia.bl.delivery.ProductSizeFinishingMethodDTO;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SortingColor;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.customer.PDDepartment;
import obvatia.dal.customer.PDDistributionPoint;
import obvatia.dal.delivery.PDCleanCountDelivery;
import obvatia.dal.product.PDProduct;
import obvatia.dal.scan.PDBatchJobContent;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;

import java.sql.Date;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class CleanCountDeliveryProcessing implements MethodObject {

	PDCleanCountDelivery pdCleanCountDelivery;
	PDUniqueItem pdUniqueItem;
	PDProduct pdProduct;
	DeliveryService deliveryService;
	PDDepartment pdDepartment;
	PDBatchJobContent pdBatchJobContent;
	ContractService contractService;
	PDDistributionPoint pdDistributionPoint;
	ScanService scanService;
	
	public List<CleanCountDelivery> getAllRecordsForCleanCountTable(boolean fromCompletenessCheck, long distributionPointID, long deliveryDateLong, long processingBusinessUnitId, long internalBusinessUnitId, long processingPlantDepartmentId, long internalPlantDepartmentId) throws ServerArchipelException{
		Date deliveryDate = ABSDateUtils.fromLongToDate(deliveryDateLong);
		DistributionPoint distributionPoint = getDepartmentForDistributionPoint(distributionPointID);

		// For a completeness check the scan-out query is skipped, so the stored records come back
		// unchanged through the early return below.
		List<ProductSizeFMCodeInfoDTO> scanndeOutPerProductSizeFmList = fromCompletenessCheck ? Collections.emptyList() : pdUniqueItem.getScansOutForSortBatch(deliveryDate, distributionPoint);
		List<CleanCountDelivery> cleanCountDeliveryList = pdCleanCountDelivery.getAllRecordsForCleanCountTable(fromCompletenessCheck, distributionPoint, deliveryDate, processingBusinessUnitId, internalBusinessUnitId, processingPlantDepartmentId, internalPlantDepartmentId);
		
		if (scanndeOutPerProductSizeFmList.isEmpty()) {
			return cleanCountDeliveryList;
		}

		updateCleanCountDeliveryList(distributionPointID, scanndeOutPerProductSizeFmList, cleanCountDeliveryList);
		
		return cleanCountDeliveryList;
	}
	
	public List<CleanCountDelivery> getAllDeliveryVariationsAndCleanCounts(long distributionPointID, long deliveryDateL, long processingBusinessUnitId, long internalBusinessUnitId, long processingPlantDepartmentId, long internalPlantDepartmentId) throws ServerArchipelException {
		DistributionPoint distributionPoint = getDepartmentForDistributionPoint(distributionPointID);
	 	
		return pdCleanCountDelivery.getAllDeliveryVariationsAndCleanCounts(false, distributionPoint, ABSDateUtils.fromLongToDate(deliveryDateL), processingBusinessUnitId, internalBusinessUnitId, processingPlantDepartmentId, internalPlantDepartmentId);
	}

	private static void updateCleanCountDeliveryList(long distributionPointID, List<ProductSizeFMCodeInfoDTO> scanndeOutPerProductSizeFmList,
			List<CleanCountDelivery> cleanCountDeliveryList) {
		// Records are grouped by product, size and finishing-method IDs. Only the first record in
		// a group receives the scan-out quantities.
		Map<ProductSizeFinishingMethodDTO, List<CleanCountDelivery>> ccdMap = cleanCountDeliveryList.stream()
				.collect(Collectors.groupingBy(ccd -> new ProductSizeFinishingMethodDTO(ccd.getProduct().getID(), ccd.getSizeDefinition().getID(), ccd.getFinishingMethod().getID())));		
		
		for (ProductSizeFMCodeInfoDTO scannedProductInfo : scanndeOutPerProductSizeFmList) {
			List<CleanCountDelivery> cleanCountList = ccdMap.get(scannedProductInfo);
			CleanCountDelivery ccd;
			
			// The scan-out total is set, not added, while each quantity is added. Example: LOG 3,
			// COG 2, quantity 10 gives scanOutPool 5, quantity 13 and quantityCOG increased by 2;
			// then 5 is taken off the counts.
			if (cleanCountList != null) {			
				ccd = cleanCountList.get(0);
				ccd.setScanOutPool(scannedProductInfo.getScanoutPoolQuantityLOG() + scannedProductInfo.getScanoutPoolQuantityCOG());
				ccd.setQuantity(ccd.getQuantity() + scannedProductInfo.getScanoutPoolQuantityLOG());
				ccd.setQuantityCOG(ccd.getQuantityCOG() + scannedProductInfo.getScanoutPoolQuantityCOG());

				recalculateAmountsForDisplayInTable(ccd, ccd.getScanOutPool());
			} else {
				ccd = new CleanCountDelivery();
				ccd.setProduct(new Product(scannedProductInfo.getProductID()));
				ccd.getProduct().setCode(scannedProductInfo.getProductCode());
				ccd.getProduct().setUniquePoolItem(scannedProductInfo.isUniquePoolItem());
				ccd.getProduct().addDescription(new DescriptionObject('X', ServerSessionMgr.getCurrentSession().getCurrentLanguage(), scannedProductInfo.getProductDesc()));
				ccd.setSizeDefinition(new SizeDefinition(scannedProductInfo.getSizeDefinitionID()));
				ccd.getSizeDefinition().setCode(scannedProductInfo.getSizeCode());
				ccd.getSizeDefinition().addDescription(new DescriptionObject('X', ServerSessionMgr.getCurrentSession().getCurrentLanguage(), scannedProductInfo.getSizeDesc()));
				ccd.setFinishingMethod(new FinishingMethod(scannedProductInfo.getFinishingMethodID()));
				ccd.getFinishingMethod().setCode(scannedProductInfo.getFmCode());
				ccd.getFinishingMethod().addDescription(new DescriptionObject('X', ServerSessionMgr.getCurrentSession().getCurrentLanguage(), scannedProductInfo.getFmDesc()));

				ccd.setScanOutPool(scannedProductInfo.getScanoutPoolQuantityLOG() + scannedProductInfo.getScanoutPoolQuantityCOG());
				ccd.setQuantity(scannedProductInfo.getScanoutPoolQuantityLOG());
				ccd.setQuantityCOG(scannedProductInfo.getScanoutPoolQuantityCOG());
				ccd.setDistributionPoint(new DistributionPoint(distributionPointID));
				cleanCountDeliveryList.add(ccd);
			}
		}
	}
	
	/**
	 * Takes amount off the standard count first, then the soil count, then the not-soil count, and
	 * no count drops below zero. Example: standard 2, soil 4, notSoil 3. An amount of 5 leaves
	 * soil 1 and standard 0. An amount of 8 leaves only notSoil at 9−8 = 1. An amount of 10 zeroes
	 * all three.
	 */
	private static void recalculateAmountsForDisplayInTable(CleanCountDelivery ccd, int amount) {
		if (ccd.getStandardCount() >= amount) {
			//clean count has enough unprocessed garments to cover scan out pool
			ccd.setStandardCount(ccd.getStandardCount() - amount);
		} else if (ccd.getStandardCount() + ccd.getSoilCount() >= amount) {
			//combination clean count and soil count covers scanout pool
			ccd.setSoilCount(ccd.getStandardCount() + ccd.getSoilCount() - amount);
			ccd.setStandardCount(0);
		} else {
			int toBeDel = ccd.getStandardCount() + ccd.getSoilCount() + ccd.getNotSoilCount();
			if (amount >= ccd.getStandardCount() + ccd.getSoilCount() + ccd.getNotSoilCount()){
				ccd.setStandardCount(0);
				ccd.setSoilCount(0);
				ccd.setNotSoilCount(0);
			} else {
				ccd.setStandardCount(0);
				ccd.setSoilCount(0);
				ccd.setNotSoilCount(toBeDel - amount);
			}
		}
	}
	
	public long addCleanCountDelivery(PersistentObject obj) throws ServerArchipelException {
		CleanCountDelivery ccd = (CleanCountDelivery) obj;
		// The product is loaded first so that history creation and storage use its full data.
		pdProduct.loadInfo(ccd.getProduct());

		// Optima history is written only while a batch job is active, through a ScanProcedures
		// bean that is fetched and initialized on every such call.
		if (ServerSessionMgr.getCurrentSession().getCurrentBatchJob() != null){
			ScanProcedures scanProcedures = Main.getBean(ScanProcedures.class);
			scanProcedures.initialize(null);
			scanProcedures.createOptimaHistory(ccd.getProduct(), ccd.getQuantity(), true);
		}

		// The generated ID is stored on the record before the batch-job content is created from
		// it.
		ccd.setID(pdCleanCountDelivery.create(ccd));

		deliveryService.createBatchJobContentAndCpl(ccd, false);

		return ccd.getID();
	}
	
	/**
	 * Returns the sorting color from the last record processed, or null when the list is empty.
	 */
	public SortingColor updateCleanCountDeliveries(long deliveryDateL, List<CleanCountDelivery> cleanCounts, boolean manualDeliveryDate) throws ServerArchipelException {		
		SortingColor sc = null;
		Date deliveryDate = ABSDateUtils.fromLongToDate(deliveryDateL);
		
		for (CleanCountDelivery ccd : cleanCounts) {
			pdProduct.loadInfo(ccd.getProduct());

			if (ServerSessionMgr.getCurrentSession().getCurrentBatchJob() != null) {
				deliveryService.createOptimaHistory(ccd.getProduct(), ccd.getDelivered() + ccd.getDeliveredCOG(), true);
			}

			// A record without an ID (ID ≤ 0) is new: its quantities are taken straight from the
			// delivered amounts and it is created for the requested date.
			if (ccd.getID() <= 0L) {
				ccd.setQuantity(ccd.getDelivered());
				ccd.setQuantityCOG(ccd.getDeliveredCOG());
				ccd.setDeliveryDate(deliveryDate);
				pdCleanCountDelivery.create(ccd);
			} else {
				pdCleanCountDelivery.loadInfo(ccd);
				
				// If the stored date is earlier than the requested one, a new record is created
				// for the new date with only the delivered amounts. Otherwise the amounts are
				// added and stored; for example, stored 10 plus delivered 4 becomes 14.
				if (ABSDateUtils.compareSQLDates(ccd.getDeliveryDate(), deliveryDate) < 0) {
					ccd.setDeliveryDate(deliveryDate);
					ccd.setQuantity(ccd.getDelivered());
					ccd.setQuantityCOG(ccd.getDeliveredCOG());
					pdCleanCountDelivery.create(ccd);
				} else {
					ccd.setQuantity(ccd.getQuantity() + ccd.getDelivered());
					ccd.setQuantityCOG(ccd.getQuantityCOG() + ccd.getDeliveredCOG());
					pdCleanCountDelivery.store(ccd);
				}
			}
			sc = deliveryService.createBatchJobContentAndCpl(ccd, manualDeliveryDate);
		}
		
		return sc;
	}

	public DistributionPoint getDepartmentForDistributionPoint(long distributionPointID) throws ServerArchipelException {

		// The distribution point is built with only its ID and department set, and it is used as a
		// filter in the queries above.
		DistributionPoint distributionPoint = new DistributionPoint(distributionPointID);
		distributionPoint.setDepartment(pdDepartment.getDepartmentForDistributionPointId(distributionPointID));

		return distributionPoint;
	}

	public void createBatchJobContentAndCPLFromMultiReadOutScanPool(PoolOutScanInfoForOutscanSortBatch poolOutScanInfo)
			throws ServerArchipelException {

		BatchJob batchJob = ServerSessionMgr.getCurrentSession().getCurrentBatchJob();
		// Without a current batch job nothing is created.
		if (batchJob == null) {
			return;
		}

		BatchJobContent batchJobContent = pdBatchJobContent.getBatchJobContentByBatchJobAndDepartment(
				batchJob.getID(), poolOutScanInfo.getDepartmentID());
		Date nextDeliveryDate = null;
		// An ID below 0 means no content exists yet for this batch job and department, so the next
		// delivery date is computed from today. Content with status 2 ends the method without any
		// change.
		if (batchJobContent.getID() < 0) {
			nextDeliveryDate = contractService.getNextDeliveryDateWithRouteStop(Date.valueOf(LocalDate.now()),
					poolOutScanInfo.getDistributionPointInfo().getCustomerID(), poolOutScanInfo.getDepartmentID(), 0, true,
					poolOutScanInfo.getDistributionPointInfo().getDeliveryPointID());
		} else if (batchJobContent.getStatus() == 2) {
			return;
		}
		
		// When no next delivery date was computed, the delivery date carried in the out-scan info
		// is used.
		scanService.createBatchJobContentAndCplFromOutscanSortBatch(batchJobContent, poolOutScanInfo.getDepartmentID(),
				nextDeliveryDate != null ? nextDeliveryDate : ABSDateUtils.fromLongToDate(poolOutScanInfo.getDeliveryDate()));

	}

}
