package obvatia.dal.garment;

import obvatia.bl.garment.WearerEmployment;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.dal.customer.PDDistributionPoint;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * Reads what an invoice line shows of a wearer employment: the wearer and the distribution point
 * with its cost center.
 */
@Repository
public class PDWearerEmploymentLink implements IPersistenceDelegateBasic {

	private PDWearerEmployment pdWearerEmployment;
	private PDWearer pdWearer;
	private PDDistributionPoint pdDistributionPoint;

	public void loadRelatedInfoForInvoice(WearerEmployment wearerEmployment) throws ServerArchipelException {
		// A null or unsaved employment (ID 0 or below) is left as it is, and no query runs.
		if (wearerEmployment == null || wearerEmployment.getID() <= 0) {
			return;
		}
		// This must come first: it sets the wearer and distribution point as ID-only objects,
		// which the next two calls then fill.
		pdWearerEmployment.loadInfo(wearerEmployment);
		if (wearerEmployment.getWearer() != null) {
			pdWearer.loadInfo(wearerEmployment.getWearer());
		}
		if (wearerEmployment.getDistributionPoint() != null) {
			pdDistributionPoint.loadInfo(wearerEmployment.getDistributionPoint());
		}
	}
}
