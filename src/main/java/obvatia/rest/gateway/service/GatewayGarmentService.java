/*
 * Resolves the flag code to an ID, checks that every garment in the request carries both codes,
 * and then handles the garments one by one: each is looked up by its business unit and ID code,
 * checked for the flag, and then linked, updated or unlinked. The list is fully checked before the
 * loop starts, but each garment is looked up only inside the loop. When a later garment fails, the
 * create, store or remove calls for the earlier garments have already been made. The response only
 * signals OK.
 */
package obvatia.rest.gateway.service;

import obvatia.bl.GenericService;
import obvatia.bl.HelperService;
import obvatia.bl.garment.Flag;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.dal.scan.PDUniqueItemFlag;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.rest.exception.RestWebServicesException;
import obvatia.rest.gateway.dtos.FlagGarmentRequestDTO;
import obvatia.rest.gateway.dtos.FlagGarmentResponseDTO;
import obvatia.rest.gateway.dtos.UnFlagGarmentRequestDTO;
import obvatia.rest.gateway.dtos.UnFlagGarmentResponseDTO;
import obvatia.rest.gateway.dtos.UniqueItemGarmentDTO;
import obvatia.rest.gateway.exception.RestPreconditionFailedException;
import obvatia.util.ABSStringUtils;

import java.sql.Date;
import java.time.LocalDate;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * Puts flags on garments (unique items) and takes them off. A garment is named by its ID code and
 * business unit, a flag by its code. With the action ADD (the default) a garment gets the flag and
 * may not have it yet; with UPDATE the flag it has gets the new start date and text.
 */
@Service
public class GatewayGarmentService extends GenericService {

	public static final String ACTION_ADD = "ADD";
	public static final String ACTION_UPDATE = "UPDATE";

	private PDUniqueItemFlag pdUniqueItemFlag;
	private RestServicesCommonMethods servicesUtils;

	public FlagGarmentResponseDTO flagGarment(FlagGarmentRequestDTO request) throws RestWebServicesException, ServerArchipelException {
		// Matching is case-insensitive, so "update" becomes UPDATE; a null or empty action means
		// ADD. The error message quotes the action as it was sent.
		String action = ABSStringUtils.isEmpty(request.getAction()) ? ACTION_ADD : request.getAction().toUpperCase();
		if (!ACTION_ADD.equals(action) && !ACTION_UPDATE.equals(action)) {
			throw new RestPreconditionFailedException("ABS007", " <action> " + request.getAction());
		}
		Flag flag = retrieveFlag(request.getFlagCode());
		validateUniqueItems(request.getUniqueItems());
		// Without a start date the flag starts today; the same date and free text go to every
		// garment in the request.
		Date startDate = request.getStartDate() == null ? Date.valueOf(LocalDate.now()) : servicesUtils.validateDate(request.getStartDate());
		for (UniqueItemGarmentDTO garment : request.getUniqueItems()) {
			long uniqueItemID = retrieveUniqueItemID(garment);
			// Checked per garment for this flag only, so the garment may carry other flags either
			// way.
			boolean flagged = pdUniqueItemFlag.existsFlagForUniqueItem(flag.getID(), uniqueItemID);
			UniqueItemFlag uniqueItemFlag = new UniqueItemFlag(flag, startDate, request.getFreeText());
			uniqueItemFlag.setUniqueItemID(uniqueItemID);
			if (ACTION_ADD.equals(action)) {
				if (flagged) {
					// ADD refuses a garment that already has the flag (ABS001) rather than adding
					// it twice.
					throw new RestPreconditionFailedException("ABS001", " <" + garment.getUniqueItemIDCode() + "> " + flag.getCode());
				}
				pdUniqueItemFlag.create(uniqueItemFlag);
			} else {
				if (!flagged) {
					// UPDATE needs the flag to be there already (ABS002); otherwise the store
					// would have no existing link to change.
					throw new RestPreconditionFailedException("ABS002", " <" + garment.getUniqueItemIDCode() + "> " + flag.getCode());
				}
				pdUniqueItemFlag.store(uniqueItemFlag);
			}
		}
		FlagGarmentResponseDTO response = new FlagGarmentResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	public UnFlagGarmentResponseDTO unFlagGarment(UnFlagGarmentRequestDTO request) throws RestWebServicesException, ServerArchipelException {
		Flag flag = retrieveFlag(request.getFlagCode());
		validateUniqueItems(request.getUniqueItems());
		for (UniqueItemGarmentDTO garment : request.getUniqueItems()) {
			long uniqueItemID = retrieveUniqueItemID(garment);
			// Unflagging follows the same rule: every garment must carry the flag (ABS002) before
			// its link is removed.
			if (!pdUniqueItemFlag.existsFlagForUniqueItem(flag.getID(), uniqueItemID)) {
				throw new RestPreconditionFailedException("ABS002", " <" + garment.getUniqueItemIDCode() + "> " + flag.getCode());
			}
			pdUniqueItemFlag.removeUniqueItemFlagForFlag(uniqueItemID, flag.getID());
		}
		UnFlagGarmentResponseDTO response = new UnFlagGarmentResponseDTO();
		response.setErrorCode("OK");
		return response;
	}

	/**
	 * An empty code gives ABS010 and an unknown code gives ABS002. Only the ID is loaded, so the
	 * code is set on the flag by hand for later error messages.
	 */
	private static Flag retrieveFlag(String flagCode) throws RestWebServicesException, ServerArchipelException {
		if (ABSStringUtils.isEmpty(flagCode)) {
			throw new RestPreconditionFailedException("ABS010", " <flagCode> !");
		}
		Flag flag;
		try {
			flag = new Flag(HelperService.getIDByCode("FLAG", "CODE", "FLAG_ID", flagCode));
		} catch (ExhaustedResultSetException e) {
			throw new RestPreconditionFailedException("ABS002", " <flagCode> " + flagCode);
		}
		flag.setCode(flagCode);
		return flag;
	}

	private static void validateUniqueItems(List<UniqueItemGarmentDTO> uniqueItems) throws RestWebServicesException {
		if (uniqueItems == null || uniqueItems.isEmpty()) {
			throw new RestPreconditionFailedException("ABS010", " <uniqueItems> !");
		}
		for (UniqueItemGarmentDTO garment : uniqueItems) {
			if (ABSStringUtils.isEmpty(garment.getUniqueItemIDCode()) || ABSStringUtils.isEmpty(garment.getBusinessUnitCode())) {
				throw new RestPreconditionFailedException("ABS010", " <uniqueItemIDCode, businessUnitCode> !");
			}
		}
	}

	/**
	 * The garment with the ID code in the business unit.
	 */
	private static long retrieveUniqueItemID(UniqueItemGarmentDTO garment) throws RestWebServicesException, ServerArchipelException {
		try {
			long businessUnitID = HelperService.getIDByCode("BUSINESSUNIT", "CODE", "BUSINESSUNIT_ID", garment.getBusinessUnitCode());
			// A two-step lookup, first the business unit ID by its code and then the unique item
			// by its primary ID within that unit. A miss in either step gives ABS002 naming both
			// codes.
			return HelperService.getIDByCode("UNIQUEITEM", "UNIQUEITEM_ID", 2, new String[] { "PRIMARYID", "BUSINESSUNIT_ID" },
					new Object[] { garment.getUniqueItemIDCode(), businessUnitID });
		} catch (ExhaustedResultSetException e) {
			throw new RestPreconditionFailedException("ABS002", " <" + garment.getBusinessUnitCode() + "> " + garment.getUniqueItemIDCode());
		}
	}
}
