package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Department;
import obvatia.bl.delivery.Status;
import obvatia.bl.garment.Stay;
import obvatia.bl.session.AppServerCache;
import obvatia.dal.PDPOChild;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.scan.PDBatchJobContent;
import obvatia.dal.scan.PDUniqueBundle;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.client.dtos.SingleReadUniqueBundleDTO;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.stereotype.Service;

/**
 * Scan work around unique bundles and unique items: new bundles, generated ID codes, what a
 * single read of a bundle shows, and the batch-job content of out-scan sort batches.
 */
@Service
public class ScanService extends GenericService {

	/** Unique bundle stays (stay type 4): at the plant, in the buffer zone. */
	private static final int STAY_TYPE_UNIQUEBUNDLE = 4;
	private static final int STAY_BUNDLE_AT_PLANT = 10;
	private static final int STAY_BUNDLE_IN_BUFFER_ZONE = 30;

	/** Package type of a unique bundle for the ID codes it gets. */
	private static final int PACKAGETYPE_BUNDLE = 2;

	/** Digits of the running number of a generated ID code, after the business unit code. */
	private static final int IDCODE_NUMBER_LENGTH = 10;

	private AppServerCache appServerCache;
	private PDUniqueBundle pdUniqueBundle;
	private PDUniqueItem pdUniqueItem;
	private PDBatchJobContent pdBatchJobContent;

	private Locale getLocale() {
		// Falls back to the JVM's default locale when there is no session or the session has no
		// locale.
		return getSession() != null && getSession().getLocale() != null ? getSession().getLocale() : Locale.getDefault();
	}

	/**
	 * What a single read of the bundle tells the packer: whether the customer of the packing note
	 * has the bundle's product, size and finishing method on its product list today, and whether
	 * the bundle comes from the buffer zone.
	 */
	public SingleReadUniqueBundleDTO buildSingleReadUniqueBundle(UniqueBundle uniqueBundle, long packingNoteCustomerID)
			throws ServerArchipelException {
		SingleReadUniqueBundleDTO dto = new SingleReadUniqueBundleDTO();
		// False when the bundle has no product or size. A bundle without a finishing method is
		// checked with -1.
		dto.setExistsPLPC(uniqueBundle.getProduct() != null && uniqueBundle.getSizeDefinition() != null
				&& pdUniqueItem.existsProductListPerCustomer(packingNoteCustomerID, uniqueBundle.getProduct().getID(),
						uniqueBundle.getSizeDefinition().getID(),
						uniqueBundle.getFinishingMethod() != null ? uniqueBundle.getFinishingMethod().getID() : -1,
						Date.valueOf(LocalDate.now())));
		// False when the bundle has no stay.
		dto.setFromBufferZone(uniqueBundle.getStay() != null
				&& uniqueBundle.getStay().getID() == appServerCache.getStayID(STAY_TYPE_UNIQUEBUNDLE, STAY_BUNDLE_IN_BUFFER_ZONE, getLocale()));
		return dto;
	}

	/**
	 * Creates the bundle at the session's business unit, made today by the session's user. A
	 * bundle without status is new (BN 10), one without stay at the plant, one without ID code
	 * gets a generated one. Returns the bundle as stored.
	 */
	public UniqueBundle createUniqueBundle(UniqueBundle uniqueBundle) throws ServerArchipelException {
		// An ID of zero or below counts as no business unit.
		if (uniqueBundle.getBusinessUnit() == null || uniqueBundle.getBusinessUnit().getID() <= 0)
			uniqueBundle.setBusinessUnit(getSession().getCurrentBusinessUnit());
		if (uniqueBundle.getCreationDate() == null)
			uniqueBundle.setCreationDate(Date.valueOf(LocalDate.now()));
		if (uniqueBundle.getBundleCreationUser() == null)
			uniqueBundle.setBundleCreationUser(getSession().getSysUserProfile());
		if (uniqueBundle.getStatus() == null || uniqueBundle.getStatus().getID() <= 0)
			uniqueBundle.setStatus(new Status(appServerCache.getStatusID("BN", "10", getLocale())));
		if (uniqueBundle.getStay() == null || uniqueBundle.getStay().getID() <= 0)
			uniqueBundle.setStay(new Stay(appServerCache.getStayID(STAY_TYPE_UNIQUEBUNDLE, STAY_BUNDLE_AT_PLANT, getLocale())));
		// This must come after the business unit default, since the generated code uses that
		// unit's ID and code.
		if (uniqueBundle.getPrimaryID() == null || uniqueBundle.getPrimaryID().isEmpty()) {
			uniqueBundle.setPrimaryID(generateIdCodeBU(PACKAGETYPE_BUNDLE, uniqueBundle.getBusinessUnit().getID(),
					uniqueBundle.getBusinessUnit().getCode()));
		}
		// Drops any ID the caller set, so the bundle is always created as new.
		uniqueBundle.setID(0);
		pdUniqueBundle.create(uniqueBundle);
		// Reloads the bundle so the caller gets it as stored.
		pdUniqueBundle.loadInfo(uniqueBundle);
		return uniqueBundle;
	}

	/**
	 * A new ID code for the package type (1 garment, 2 bundle) at the business unit: the business
	 * unit code followed by the next number of the package type, zero-padded; numbers whose code is
	 * taken already are skipped.
	 */
	public String generateIdCodeBU(int packageType, long businessUnitID, String businessUnitCode) throws ServerArchipelException {
		// A null code gives no prefix. Otherwise it is trimmed, so " AB " becomes "AB".
		String prefix = businessUnitCode != null ? businessUnitCode.trim() : "";
		// Loops until it finds a free code. Each taken code costs one sequence number.
		while (true) {
			// One sequence per package type, for example SEQ_GENERATEDIDCODE_2 for bundles.
			long number = pdUniqueItem.getSequenceNextVal("SEQ_GENERATEDIDCODE_" + packageType);
			// Pads to 10 digits: prefix "AB" and number 42 give "AB0000000042". A number with more
			// than 10 digits is kept whole, not cut.
			String idCode = prefix + String.format("%0" + IDCODE_NUMBER_LENGTH + "d", number);
			if (!pdUniqueItem.existsIDCode(idCode, businessUnitID))
				return idCode;
		}
	}

	/**
	 * Makes sure the current batch job has content for the department, planned for the delivery
	 * date: new content is created open (status 1), existing content gets the date.
	 */
	public void createBatchJobContentAndCplFromOutscanSortBatch(BatchJobContent batchJobContent, long departmentID, Date deliveryDate)
			throws ServerArchipelException {
		BatchJob batchJob = getSession().getCurrentBatchJob();
		// Without a current batch job nothing is created or changed.
		if (batchJob == null)
			return;
		// An ID of zero or below means new content. The ID is reset to 0 before it is created.
		if (batchJobContent.getID() <= 0) {
			batchJobContent.setID(0);
			batchJobContent.setBatchJob(batchJob);
			batchJobContent.setDepartment(new Department(departmentID));
			batchJobContent.setBulk(false);
			batchJobContent.setStatus(1);
			batchJobContent.setPlannedDeliveryDate(deliveryDate);
			pdBatchJobContent.create(batchJobContent);
		} else if (deliveryDate != null && !deliveryDate.equals(batchJobContent.getPlannedDeliveryDate())) {
			batchJobContent.setPlannedDeliveryDate(deliveryDate);
			pdBatchJobContent.store(batchJobContent);
		}
	}

	/**
	 * All children of the parent, through the child delegate of their class.
	 */
	@SuppressWarnings("unchecked")
	public <T extends PersistentObject & IPOChild> List<T> genericLoadAll(long parentID, Class<T> poClass) throws ServerArchipelException {
		PersistenceDelegate<?> pd = PersistenceDelegate.getPersistenceDelegateByPO(poClass);
		if (pd instanceof PDPOChild) {
			// Returns a copy of the delegate's result, so the caller may change the list freely.
			return new ArrayList<>(((PDPOChild<T>) pd).loadAll(parentID));
		}
		// Thrown for a class whose delegate does not handle children.
		throw new ServerArchipelException("No child persistence delegate for " + poClass.getName(), "");
	}
}
