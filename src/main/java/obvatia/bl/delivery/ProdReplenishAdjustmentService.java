/*
 * Builds replenishment adjustment records from a unique bundle and saves them through the
 * data-access object, which also serves the query and delete calls here. The rejected-bundle path
 * first looks up status IDs from the application cache. It then compares them with the bundle's
 * status and creates a record only when the status matches one of three codes. That record carries
 * a negated bundle quantity and origin 1.
 */
package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.product.ProductLink;
import obvatia.bl.product.SizeDefinitionLink;
import obvatia.bl.scan.ProdReplenishAdjustment;
import obvatia.bl.scan.UniqueBundle;
import obvatia.bl.session.AppServerCache;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.dal.scan.PDProdReplenishAdjustment;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.Locale;

import org.springframework.stereotype.Service;

@Service
public class ProdReplenishAdjustmentService extends GenericService {

	/**
	 * Resolves status codes to status IDs on each call to getStatusIDForBundleType.
	 */
	private AppServerCache appServerCache;
	/**
	 * Data-access object that every public method delegates to.
	 */
	private PDProdReplenishAdjustment pdProdReplenishAdjustment;

	/**
	 * Copies the bundle's business unit, distribution point, product, size, finishing method,
	 * customer, ownership flag and primary ID onto a new record. It then stamps the record with
	 * the current session's user and saves it.
	 */
	public void createProdReplenishAdjustmentForUniqueBundle(UniqueBundle uniqueBundle, int origin,
			int quantity) throws ServerArchipelException {
		ProdReplenishAdjustment prodReplenishAdjustment = new ProdReplenishAdjustment();

		prodReplenishAdjustment.setBusinessUnit(uniqueBundle.getBusinessUnit());
		prodReplenishAdjustment
				.setDistributionPointLink(uniqueBundle.getDistributionPoint().makeDistributionPointLink());
		// The creation timestamp and the record timestamp come from separate now() calls, so they
		// can differ by the time between the two calls.
		prodReplenishAdjustment.setCreationTimestamp(Timestamp.valueOf(LocalDateTime.now()));
		prodReplenishAdjustment.setOrigin(origin);
		prodReplenishAdjustment.setProductLink(new ProductLink(uniqueBundle.getProduct().getID()));
		prodReplenishAdjustment
				.setSizeDefinitionLink(new SizeDefinitionLink(uniqueBundle.getSizeDefinition().getID()));
		prodReplenishAdjustment.setFinishingMethod(uniqueBundle.getFinishingMethod());
		prodReplenishAdjustment.setRelatedCustomer(uniqueBundle.getCustomer());
		prodReplenishAdjustment.setCustomerOwned(uniqueBundle.isCustomerOwned());
		prodReplenishAdjustment.setQuantity(quantity);
		prodReplenishAdjustment.setBundlePrimaryID(uniqueBundle.getPrimaryID());
		// Both this line and the system user ID below read the current server session, so a
		// session must be active on the calling thread.
		prodReplenishAdjustment.setCreationUser(ServerSessionMgr.getCurrentSession().getSysUserProfile());
		prodReplenishAdjustment.setTimestamp(Timestamp.valueOf(LocalDateTime.now()));
		prodReplenishAdjustment.setSystemUserID(ServerSessionMgr.getCurrentSysUserID());
		pdProdReplenishAdjustment.create(prodReplenishAdjustment);
	}

	public long getOpenRejectionsQuantityForUniqueBundle(long uniqueBundleID) throws ServerArchipelException {
		return pdProdReplenishAdjustment.getOpenRejectionsQuantityForUniqueBundle(uniqueBundleID);
	}

	public void deleteReplenishmentReplacementRecordsForContainer(long containerID)
			throws ServerArchipelException {
		pdProdReplenishAdjustment.deleteReplenishmentReplacementRecordsForContainer(containerID);
	}

	public void createProdReplenishAdjustmentForRejectedUniqueBundle(UniqueBundle uniqueBundle)
			throws ServerArchipelException {
		if (!shouldCreateProdReplenishAdjustmentForUniqueBundle(uniqueBundle)) {
			return;
		}

		// For example, a bundle of quantity 12 yields an adjustment of -12 with origin 1.
		createProdReplenishAdjustmentForUniqueBundle(uniqueBundle, 1,
				-1 * uniqueBundle.getQuantity());
	}

	private boolean shouldCreateProdReplenishAdjustmentForUniqueBundle(UniqueBundle uniqueBundle)
			throws ServerArchipelException {
		long uniqueBundleStatusID = uniqueBundle.getStatus().getID();
		// Short-circuits at the first match, so a status matching code "12" costs one cache lookup
		// and a non-matching status costs three.
		return uniqueBundleStatusID == getStatusIDForBundleType("12")
				|| uniqueBundleStatusID == getStatusIDForBundleType("14")
				|| uniqueBundleStatusID == getStatusIDForBundleType("16");
	}

	private long getStatusIDForBundleType(String bundleType) throws ServerArchipelException {
		// Looks up the code under category "BN" with the JVM's default locale, not the session
		// locale.
		return appServerCache.getStatusID("BN", bundleType, Locale.getDefault());
	}
}
