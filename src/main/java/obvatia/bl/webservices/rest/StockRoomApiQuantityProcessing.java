package obvatia.bl.webservices.rest;

import obvatia.bl.HelperService;
import obvatia.dal.garment.PDStockQuantity;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.spring.IABSInjectable;

import org.springframework.stereotype.Service;

/**
 * Stock quantities a stock system sends: the quantity not coded uniquely of a product, size and
 * quality grade at a location of a stockroom, and the minimum stock of a product and size in a
 * stockroom. The answer is the status of the call: NOT_FOUND when a code is unknown, BAD_REQUEST for
 * a negative quantity, else OK.
 */
@Service
public class StockRoomApiQuantityProcessing implements IABSInjectable {

	private PDStockQuantity pdStockQuantity;

	public RestApiStatusCode processStockQuantity(String stockroomCode, String stockroomArea, String stockroomRow, String stockroomLocation,
			String productCode, String sizeCode, String qualityGradeCode, Long quantity) throws ServerArchipelException {
		// Checked before any lookup, so a negative quantity is BAD_REQUEST even when codes are
		// unknown; 0 is a valid quantity.
		if (quantity == null || quantity < 0) {
			return RestApiStatusCode.BAD_REQUEST;
		}
		long stockRoomID;
		long productID;
		long sizeID;
		long qualityGradeID;
		try {
			stockRoomID = HelperService.getIDByCode("STOCKROOM", "CODE", "STOCKROOM_ID", stockroomCode);
			productID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", productCode);
			sizeID = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", sizeCode);
			qualityGradeID = HelperService.getIDByCode("QUALITYGRADE", "CODE", "QUALITYGRADE_ID", qualityGradeCode);
		} catch (ExhaustedResultSetException e) {
			return RestApiStatusCode.NOT_FOUND;
		}
		long locationID = pdStockQuantity.getStockRoomLocationID(stockRoomID, stockroomArea, stockroomRow, stockroomLocation);
		// Any ID of 0 or less counts as no such location.
		if (locationID <= 0) {
			return RestApiStatusCode.NOT_FOUND;
		}
		// The stock definition of stockroom, product and size comes first, since the reservation
		// per grade is made for its ID.
		long stockDefinitionID = pdStockQuantity.getOrCreateStockDefinitionID(stockRoomID, productID, sizeID);
		long reservationID = pdStockQuantity.getOrCreateStockReservationPerGradeID(stockDefinitionID, qualityGradeID);
		pdStockQuantity.setQuantityNonUnique(reservationID, locationID, quantity);
		return RestApiStatusCode.OK;
	}

	public RestApiStatusCode updateMinimumStockQuantity(String stockroomCode, String productCode, String sizeCode, Long minimumStockQuantityNew)
			throws ServerArchipelException {
		// Same rule as for the quantity: null or negative is refused before the codes are looked
		// up, and 0 is allowed.
		if (minimumStockQuantityNew == null || minimumStockQuantityNew < 0) {
			return RestApiStatusCode.BAD_REQUEST;
		}
		long stockRoomID;
		long productID;
		long sizeID;
		try {
			stockRoomID = HelperService.getIDByCode("STOCKROOM", "CODE", "STOCKROOM_ID", stockroomCode);
			productID = HelperService.getIDByCode("PRODUCT", "CODE", "PRODUCT_ID", productCode);
			sizeID = HelperService.getIDByCode("SIZEDEFINITION", "CODE", "SIZEDEFINITION_ID", sizeCode);
		} catch (ExhaustedResultSetException e) {
			return RestApiStatusCode.NOT_FOUND;
		}
		pdStockQuantity.updateMinimumStockQuantity(pdStockQuantity.getOrCreateStockDefinitionID(stockRoomID, productID, sizeID), minimumStockQuantityNew);
		return RestApiStatusCode.OK;
	}
}
