package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.delivery.PDDeliveryOrPickUp;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The straight even exchange of a route control: per packing note line (and delivery scheme) of a
 * product the customer exchanges straight even, what was delivered and what was picked up in
 * return. Prototype scope, since the business unit worked for is held in a field.
 */
@Service
@Scope("prototype")
public class StraightEvenReturnProcessing implements MethodObject {

	private PDDeliveryOrPickUp pdDeliveryOrPickUp;

	private BusinessUnit actualBusinessUnit;

	/**
	 * The processing business unit the deliveries are read for (null: all).
	 */
	public void setActualBusinessUnit(BusinessUnit actualBusinessUnit) {
		this.actualBusinessUnit = actualBusinessUnit;
	}

	/**
	 * The deliveries and pick-ups of the route control, of the customer and distribution point when
	 * their IDs are above 0; with storedOnly only those already stored.
	 */
	public ArrayList<DeliveryOrPickUp> getAllDeliveriesAndPickUps(RouteControl routeControl, long customerID, long distributionPointID, boolean storedOnly)
			throws ServerArchipelException {
		// The value -1 stands for no business unit, so the read is not limited to one.
		// routeControl must not be null.
		return pdDeliveryOrPickUp.getAllDeliveriesAndPickUps(routeControl.getID(), customerID, distributionPointID,
				actualBusinessUnit != null ? actualBusinessUnit.getID() : -1, storedOnly);
	}

	/**
	 * Saves the deliveries and pick-ups by their flags ('I' insert, 'U' update; a delivery scheme
	 * row flagged 'U' gets the returned quantity); with resetFlags the flags are cleared after.
	 */
	public void updateAllDeliveriesAndPickUps(RouteControl routeControl, ArrayList<DeliveryOrPickUp> deliveriesAndPickUps, boolean resetFlags)
			throws ServerArchipelException {
		for (DeliveryOrPickUp dpu : deliveriesAndPickUps) {
			// Any other flag, such as blank, neither creates nor stores the row.
			if (dpu.getDbFlag() == 'I') {
				pdDeliveryOrPickUp.create(routeControl.getID(), dpu);
			} else if (dpu.getDbFlag() == 'U') {
				pdDeliveryOrPickUp.store(dpu);
			}
			// This is checked apart from the row flag, so a delivery scheme update can run for a
			// row that was neither created nor stored.
			if (dpu.getDbFlagPNLPDS() == 'U' && dpu.getDeliveryScheme() != null) {
				pdDeliveryOrPickUp.updateReturnedQtyOfDeliveryScheme(dpu);
			}
			// Flags are cleared only after the row's writes. If a write throws, that row and the
			// rest keep their flags, while earlier rows are already cleared.
			if (resetFlags) {
				dpu.setDbFlag(' ');
				dpu.setDbFlagPNLPDS(' ');
			}
		}
	}
}
