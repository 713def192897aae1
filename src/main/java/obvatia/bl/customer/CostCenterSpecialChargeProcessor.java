/*
 * Applies a batch of flagged special-charge changes for one cost center and returns the charges
 * stored after the changes. Entries flagged 'D' are removed one by one through
 * innerRemoveCostCenterSpecialCharge, and each removal runs in its own new transaction. Entries
 * flagged 'I' are linked to the given cost center and customer and then created. Entries with any
 * other flag are skipped, and a null list returns null without touching storage.
 */
package obvatia.bl.customer;

import obvatia.bl.MethodObject;
import obvatia.dal.AbsPropagation;
import obvatia.dal.AbsTransactional;
import obvatia.dal.customer.PDCostCenterSpecialCharge;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.Iterator;

import org.springframework.stereotype.Service;

@Service
public class CostCenterSpecialChargeProcessor implements MethodObject {

	private PDCostCenterSpecialCharge pdCostCenterSpecialCharge;

	/**
	 * Stores all additional costs (insert or remove) for a cost center
	 * and returns the cost center's current special charges.
	 */
	public ArrayList storeAllCostCenterSpecialCharges(long costCenterID, long customerID, ArrayList specialCharges)
																		throws ServerArchipelException {

		if (specialCharges == null) {
			return null;
		}

		for (Iterator it = specialCharges.iterator(); it.hasNext();) {
			CostCenterSpecialCharge costCenterSpecialCharge = (CostCenterSpecialCharge) it.next();

			if (costCenterSpecialCharge.getDbFlag() == 'D') {
				// The call goes through runThroughProxy(this), so it reaches the instance that
				// carries the REQUIRES_NEW transactional setting.
				runThroughProxy(this).innerRemoveCostCenterSpecialCharge(costCenterID, customerID,  costCenterSpecialCharge);
			} else if (costCenterSpecialCharge.getDbFlag() == 'I') {
				// The inserted charge gets ID-only cost center and customer objects from the
				// method arguments and keeps no references it had before.
				costCenterSpecialCharge.setCostCenter(new CostCenter(costCenterID));
				costCenterSpecialCharge.setCustomer(new Customer(customerID));
				pdCostCenterSpecialCharge.create(costCenterSpecialCharge);
			}
		}

		// The list is reloaded from storage, so it reflects both the removals and the inserts.
		return pdCostCenterSpecialCharge.getCostCenterSpecialCharges(costCenterID);
	}

	/**
	 * Actually removes one separate CostCenterSpecialCharge within a nested transaction.
	 */
	@AbsTransactional(doCommit=true, propagation=AbsPropagation.REQUIRES_NEW)
	public void innerRemoveCostCenterSpecialCharge(long costCenterID, long customerID, CostCenterSpecialCharge costCenterSpecialCharge) 
																					throws ServerArchipelException {

		// The removal is keyed by cost center, customer and charge ID together.
		pdCostCenterSpecialCharge.removeCostCenterSpecialCharge(costCenterID, customerID, costCenterSpecialCharge.getID());
	}

}
