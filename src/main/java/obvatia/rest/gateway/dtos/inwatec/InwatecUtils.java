/*
 * Checks and converts an incoming PackingNoteStatusRequest. validate runs its checks in a fixed
 * order and stops at the first failure, returning a BAD_REQUEST response whose message comes from
 * the "InwatecInterface_Res" bundle, or null when every check passes.
 * convertToDtoPackingNoteInwatecRequest parses the text fields without catching errors, so callers
 * should run validate first.
 */
package obvatia.rest.gateway.dtos.inwatec;

import obvatia.bl.webservices.rest.RestApiStatusCode;
import obvatia.dto.inwatec.DTOPackingNoteInwatecRequest;
import obvatia.dto.ws.inwatec.InwatecValidationResponseDTO;
import obvatia.util.ABSResourceBundle;

public final class InwatecUtils {
	
	private InwatecUtils() {
	}

	/**
	 * Returns null to signal success, so callers must treat a non-null result as the rejection to
	 * send back.
	 */
	public static InwatecValidationResponseDTO validate(PackingNoteStatusRequest request) {

		ABSResourceBundle res = ABSResourceBundle.getBundle("InwatecInterface_Res");
		if (request.getStationNumber() == null || request.getStationNumber().isEmpty()) {
			return new InwatecValidationResponseDTO(RestApiStatusCode.BAD_REQUEST, res.getString("msgErrorWorkstationCode"));

		}
		if (request.getPlantCode() == null || request.getPlantCode().isEmpty()) {
			return new InwatecValidationResponseDTO(RestApiStatusCode.BAD_REQUEST, res.getString("msgErrorPlantCode"));
		}
		if (request.getPackingDepartmentCode() == null || request.getPackingDepartmentCode().isEmpty()) {
			return new InwatecValidationResponseDTO(RestApiStatusCode.BAD_REQUEST,res.getString("msgErrorEmptyPackingDepartment"));

		}
		if (request.getPackingNoteNumber() == null || request.getPackingNoteNumber().isEmpty()) {
			return new InwatecValidationResponseDTO(RestApiStatusCode.BAD_REQUEST,res.getString("msgErrorEmptyPackingNoteNumber"));

		}
		// The status must equal "1", "2" or "3" exactly; " 1", "01" or null all fail here.
		if (!String.valueOf(1).equals(request.getPackingStatus()) && !String.valueOf(2).equals(request.getPackingStatus())
				&& !String.valueOf(3).equals(request.getPackingStatus())) {
			return new InwatecValidationResponseDTO(RestApiStatusCode.BAD_REQUEST, res.getString("msgErrorPackingStatus"));
		}
		// This runs after the presence check, so only non-empty text reaches it: "00123" passes,
		// while "12a" or "1.5" fails with msgErrorInvalidDataPNNumber.
		try {
			Long.parseLong(request.getPackingNoteNumber());
		} catch (NumberFormatException e) {
			return new InwatecValidationResponseDTO(RestApiStatusCode.BAD_REQUEST,res.getString("msgErrorInvalidDataPNNumber"));
		}
		// Gross weight is optional, but when present it must parse as a double: "12.5" and "1e3"
		// pass, "12,5" fails.
		if (request.getGrossWeight() != null && !request.getGrossWeight().isEmpty()) {
			try {
				Double.parseDouble(request.getGrossWeight());
			} catch (NumberFormatException e) {
				return new InwatecValidationResponseDTO(RestApiStatusCode.BAD_REQUEST,res.getString("msgErrorInvalidDataGrossWeight"));
			}
		}
		// For status "2", a request fails only when the weight and the delivered stacks are both
		// missing; an empty stacks list counts as missing.
		if (String.valueOf(2).equals(request.getPackingStatus())) {
			if ((request.getGrossWeight() == null || request.getGrossWeight().isEmpty())
					&& ((request.getDeliveredStacks() == null || request.getDeliveredStacks().isEmpty()))) {
				return new InwatecValidationResponseDTO(RestApiStatusCode.BAD_REQUEST,res.getString("msgErrorGWorDSNotFilledWhenStatusCompleted"));
			}
		}

		return null;
	}

	/**
	 * Long.parseLong and Integer.parseInt throw NumberFormatException on bad input here, for
	 * example a status of null, which validate already rejects.
	 */
	public static DTOPackingNoteInwatecRequest convertToDtoPackingNoteInwatecRequest(PackingNoteStatusRequest request) {
		DTOPackingNoteInwatecRequest dtoPackingNoteInwatecRequest = new DTOPackingNoteInwatecRequest();

		dtoPackingNoteInwatecRequest.setPackingNoteNumber(Long.parseLong(request.getPackingNoteNumber()));
		dtoPackingNoteInwatecRequest.setStationNumber(request.getStationNumber());
		dtoPackingNoteInwatecRequest.setPlantCode(request.getPlantCode());
		dtoPackingNoteInwatecRequest.setPackingDepartmentCode(request.getPackingDepartmentCode());
		// Reaching this point after validate, the text "1", "2" or "3" becomes the int 1, 2 or 3.
		dtoPackingNoteInwatecRequest.setPackingStatus(Integer.parseInt(request.getPackingStatus()));
		dtoPackingNoteInwatecRequest.setTransportItemID(request.getTransportItemID());

		// A null or empty weight leaves the target's gross weight unset rather than zero.
		if (request.getGrossWeight() != null &&!request.getGrossWeight().isEmpty()) {
			dtoPackingNoteInwatecRequest.setGrossWeight(Double.parseDouble(request.getGrossWeight()));
		}

		// The transport item ID above and the stacks list here pass through unchanged, because
		// validate does not inspect either one.
		dtoPackingNoteInwatecRequest.setDeliveredStacks(request.getDeliveredStacks());
		return dtoPackingNoteInwatecRequest;
	}

}
