package obvatia.bl.delivery;

import obvatia.bl.MethodObject;
import obvatia.bl.session.ServerSessionMgr;
import obvatia.bl.session.Session;
import obvatia.dal.ors.PDOrLabelsPerWorkstation;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.spring.IABSInjectable;

import java.sql.SQLException;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Keeps the OR labels still to print at the session's workstation in step with cancelled delivery
 * note lines: the labels of what a cancelled line delivered are no longer needed.
 */
@Service
public class ORLabelsPerWorkstationQuantityUpdater implements MethodObject, IABSInjectable {

	/**
	 * Quantities are read and written per workstation, product, size and finishing method; this
	 * class neither opens nor commits a transaction.
	 */
	private PDOrLabelsPerWorkstation pdOrLabelsPerWorkstation;

	/**
	 * Takes the delivered amount of each line off the workstation's labels of its product, size and
	 * finishing method (the labels are removed when none remain). Failures are logged, not thrown.
	 */
	public void tryUpdateQuantityForPNLines(List<PackingNoteLine> lines) {
		// Without a session or a workstation there are no labels to match, so nothing is changed.
		Session session = ServerSessionMgr.getCurrentSession();
		if (session == null || session.getWorkstation() == null) {
			return;
		}
		long workstationID = session.getWorkstation().getID();
		for (PackingNoteLine pnl : lines) {
			try {
				long productID = pnl.getProduct().getID();
				long sizeID = pnl.getSizeDefinition().getID();
				long fmID = pnl.getFinishingMethod().getID();
				int quantity = pdOrLabelsPerWorkstation.getQuantityForWorkstationProduct(workstationID, productID, sizeID, fmID);
				// A workstation with no labels for this product, size and finishing method has
				// nothing to take off, so no row is written or deleted.
				if (quantity <= 0) {
					continue;
				}
				// For example, 10 labels and 4 delivered leave 6; 10 labels and 12 delivered give
				// -2, and then the row is deleted rather than kept at zero or below.
				int remaining = quantity - pnl.getDeliveredAmount();
				if (remaining > 0) {
					pdOrLabelsPerWorkstation.updateForPrintLabels(remaining, workstationID, productID, sizeID, fmID);
				} else {
					pdOrLabelsPerWorkstation.deleteForPrintLabels(workstationID, productID, sizeID, fmID);
				}
			} catch (SQLException ex) {
				// Caught per line, so a failing line does not stop the others. Only SQLException
				// is caught.
				ExceptionHandlerServer.handleWithLogOnly(ex, "OR labels of packing note line " + pnl.getID() + " not updated");
			}
		}
	}
}
