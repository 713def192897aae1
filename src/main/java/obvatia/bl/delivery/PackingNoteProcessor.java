package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.customer.ProductListPerDistributionPoint;
import obvatia.bl.plant.Plant;
import obvatia.dal.delivery.PDOnSiteInventoryAdjustment;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.PropertiesChecked;
import obvatia.util.ProxyCallbackProgressListener;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Processes a packing (delivery) note that was packed: its delivered quantities become final (see
 * DeliveryService.processDeliveryNote). With the processing parameter onSiteInventory the delivered
 * quantities are also counted into the on-site inventory of the distribution point, as adjustments
 * of origin 2 (delivery note) on the delivery date.
 */
@Service
public class PackingNoteProcessor extends GenericService {

	/** origin of the on-site inventory adjustments a processed delivery note makes */
	public static final int ORIGIN_DELIVERY_NOTE = 2;

	/**
	 * Processing itself is done by DeliveryService. This class only adds the on-site inventory
	 * step.
	 */
	private DeliveryService deliveryService;
	private PDOnSiteInventoryAdjustment pdOnSiteInventoryAdjustment;

	/**
	 * Processes the packing note in the plant; the lines given (null: the lines as stored) carry the
	 * delivered quantities. Returns the processed note with its lines.
	 */
	public PackingNote process(ProxyCallbackProgressListener proxyPL, long packingNoteID, Plant plant, List<PackingNoteLine> packingNoteLines,
			PropertiesChecked processingParameters) throws ServerArchipelException {
		PackingNote packingNote = new PackingNote(packingNoteID);
		// A null list passes through as is. The last argument of processDeliveryNote then tells
		// DeliveryService that no lines were given.
		packingNote.setAllPackingNoteLines(packingNoteLines);
		PackingNote processed = deliveryService.processDeliveryNote(proxyPL, packingNote, plant, false, packingNoteLines != null);
		// Only the text "true", in any case, turns this on. A missing parameter set, a missing
		// property or any other value leaves on-site inventory alone.
		if (processingParameters != null && Boolean.parseBoolean(processingParameters.getProperty("onSiteInventory"))) {
			// This runs after processing and reads the returned note. If processing throws,
			// nothing is recorded.
			recordOnSiteInventory(processed);
		}
		return processed;
	}

	private void recordOnSiteInventory(PackingNote packingNote) throws ServerArchipelException {
		// Without a distribution point or loaded lines there is nothing to key the adjustments on.
		if (packingNote.getDistributionPoint() == null || packingNote.getAllPackingNoteLines() == null) {
			return;
		}
		for (PackingNoteLine line : packingNote.getAllPackingNoteLines()) {
			// Only a delivered amount of exactly 0 is skipped, so negative amounts are recorded
			// too. Lines without product, size or finishing method cannot be looked up.
			if (line.getDeliveredAmount() == 0 || line.getProduct() == null || line.getSizeDefinition() == null || line.getFinishingMethod() == null) {
				continue;
			}
			long plpdpID;
			try {
				// Finds the product list entry of the distribution point for this product, size
				// and finishing method.
				plpdpID = HelperService.getIDByCode("PRODUCTLISTPERDISTRIBPOINT", "PRODUCTLISTPERDISTRIBPOINT_ID", 4,
						new String[] { "DISTRIBUTIONPOINT_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "FINISHINGMETHOD_ID" },
						new Object[] { packingNote.getDistributionPoint().getID(), line.getProduct().getID(), line.getSizeDefinition().getID(),
								line.getFinishingMethod().getID() });
			} catch (ExhaustedResultSetException e) {
				// A product that is not on the distribution point's list gets no adjustment, and
				// the other lines go on.
				continue;
			}
			OnSiteInventoryAdjustment osia = new OnSiteInventoryAdjustment();
			osia.setProductListPerDistribPoint(new ProductListPerDistributionPoint(plpdpID));
			osia.setInventoryDate(packingNote.getDeliveryDate());
			osia.setQuantity(line.getDeliveredAmount());
			osia.setOrigin(ORIGIN_DELIVERY_NOTE);
			// The note number as decimal text, for example 12345 becomes "12345".
			osia.setReference(String.valueOf(packingNote.getNoteNumber()));
			pdOnSiteInventoryAdjustment.create(osia);
		}
	}
}
