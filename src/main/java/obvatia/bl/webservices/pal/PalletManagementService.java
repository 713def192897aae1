/*
 * Serves the pallet app's calls: each public method except login and saveConfiguration runs its
 * work as a lambda in webAppSessionService.callInSession, reads and writes carry units, positions
 * and mats through the three PD objects, and answers with a response DTO. A scan that breaks a
 * rule puts an ERR_PAL_ code on the response and returns before anything is stored, while a carry
 * unit ID of another business unit makes loadMatCarryUnit throw. Three calls put mats on a carry
 * unit through putMat, which gives a carry unit without usage the mat's usage. Each change of mats
 * sets the carry unit back to STATUS_OPEN, and setReadyForShipment and merging take a carry unit
 * off its position by storing position ID 0.
 */
package obvatia.bl.webservices.pal;

import obvatia.bl.GenericService;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.webservices.rest.WebAppSessionService;
import obvatia.dal.scan.PDUniqueItem;
import obvatia.dal.webapps.PDCleanMatSortPosition;
import obvatia.dal.webapps.PDMatCarryUnit;
import obvatia.dto.pal.request.AssignFromDifferentCarryUnitRequestDTO;
import obvatia.dto.pal.request.AssignMatAndChangeUsageRequestDTO;
import obvatia.dto.pal.request.LinkCarryUnitAndPositionRequestDTO;
import obvatia.dto.pal.request.MarkReadyForShipmentRequestDTO;
import obvatia.dto.pal.request.MergeCheckScannedCodeRequestDTO;
import obvatia.dto.pal.request.MergeMatCarryUnitRequestDTO;
import obvatia.dto.pal.request.PALBasicRequestDTO;
import obvatia.dto.pal.request.PALConfigurationRequestDTO;
import obvatia.dto.pal.request.PALLoginRequestDTO;
import obvatia.dto.pal.request.RemoveAllMatsFromCarryUnitRequestDTO;
import obvatia.dto.pal.request.RemoveMatFromCarryUnitRequestDTO;
import obvatia.dto.pal.request.ScanInfoRequestDTO;
import obvatia.dto.pal.request.ScanMatCarryUnitRequestDTO;
import obvatia.dto.pal.request.ScanMatForCarryUnitRequestDTO;
import obvatia.dto.pal.request.ScanPositionRequestDTO;
import obvatia.dto.pal.response.AssignFromDifferentCarryUnitResponseDTO;
import obvatia.dto.pal.response.AssignMatAndChangeUsageResponseDTO;
import obvatia.dto.pal.response.CleanMatSortPositionsResponseDTO;
import obvatia.dto.pal.response.MergeCheckScannedCodeResponseDTO;
import obvatia.dto.pal.response.MergeMatCarryUnitResponseDTO;
import obvatia.dto.pal.response.PALBasicResponseDTO;
import obvatia.dto.pal.response.PALConfigurationResponseDTO;
import obvatia.dto.pal.response.PALLoginResponseDTO;
import obvatia.dto.pal.response.RemoveMatFromCarryUnitResponseDTO;
import obvatia.dto.pal.response.ScanInfoResponseDTO;
import obvatia.dto.pal.response.ScanMatCarryUnitResponseDTO;
import obvatia.dto.pal.response.ScanMatForCarryUnitResponseDTO;
import obvatia.dto.pal.response.ScanPositionResponseDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSStringUtils;

import org.springframework.stereotype.Service;

/**
 * The pallet (clean mat sort) app: mats (unique items) are put on mat carry units, which stand on the
 * positions of the clean mat sort of the workstation's plant department until they are ready for
 * shipment. A carry unit holds customer mats or stock mats (its usage, taken from its first mat).
 * What a scan does not allow comes back as an error code on the answer (ERR_PAL_...); unknown IDs in
 * a request fail the call.
 */
@Service
public class PalletManagementService extends GenericService {

	/**
	 * ERR_CARRY_UNIT_NOT_CHANGEABLE follows MatCarryUnit.isChangeable, so it covers a carry unit
	 * on a shipment list or shipped. ERR_CARRY_UNIT_EMPTY is set only by markReadyForShipment.
	 * ERR_OTHER_USAGE comes only from getMergeError, because a usage clash for a single mat is
	 * answered as a result (MAT_OF_OTHER_USAGE), not as an error.
	 */
	public static final String ERR_UNKNOWN_CODE = "ERR_PAL_001";
	public static final String ERR_MAT_ON_CARRY_UNIT = "ERR_PAL_002";
	public static final String ERR_CARRY_UNIT_NOT_CHANGEABLE = "ERR_PAL_003";
	public static final String ERR_SAME_CARRY_UNIT = "ERR_PAL_004";
	public static final String ERR_WRONG_KIND_OF_CODE = "ERR_PAL_005";
	public static final String ERR_CARRY_UNIT_EMPTY = "ERR_PAL_006";
	public static final String ERR_MAT_NOT_ON_CARRY_UNIT = "ERR_PAL_007";
	public static final String ERR_OTHER_USAGE = "ERR_PAL_008";

	/**
	 * Values for setScanType on ScanInfoResponseDTO and ScanPositionResponseDTO, telling the app
	 * which kind of code the scan turned out to be.
	 */
	public static final int SCAN_MAT = 1;
	public static final int SCAN_MAT_CARRY_UNIT = 2;
	public static final int SCAN_POSITION = 3;

	/**
	 * Results of scanMatForCarryUnit. Only MAT_ASSIGNED stores anything. The other two leave the
	 * mat where it is and return its uniqueItemID, which is the input
	 * assignFromDifferentMatCarryUnit and assignMatAndChangeUsage take.
	 */
	public static final int MAT_ASSIGNED = 0;
	public static final int MAT_ON_OTHER_CARRY_UNIT = 1;
	public static final int MAT_OF_OTHER_USAGE = 2;

	private WebAppSessionService webAppSessionService;
	/**
	 * pdMatCarryUnit holds the link between mats and carry units: getMatCarryUnitOfMat reads it,
	 * and addMat, removeMat, removeAllMats and moveAllMats change it.
	 */
	private PDMatCarryUnit pdMatCarryUnit;
	private PDCleanMatSortPosition pdCleanMatSortPosition;
	private PDUniqueItem pdUniqueItem;

	/**
	 * Runs outside callInSession, unlike the other calls; webAppSessionService fills the response
	 * it is handed.
	 */
	public PALLoginResponseDTO login(PALLoginRequestDTO request) throws ServerArchipelException {
		PALLoginResponseDTO response = new PALLoginResponseDTO();
		webAppSessionService.login(request, response);
		return response;
	}

	/**
	 * Also runs outside callInSession and leaves the work to webAppSessionService.
	 */
	public PALConfigurationResponseDTO saveConfiguration(PALConfigurationRequestDTO request) throws ServerArchipelException {
		PALConfigurationResponseDTO response = new PALConfigurationResponseDTO();
		webAppSessionService.saveConfiguration(request, response);
		return response;
	}

	public ScanMatCarryUnitResponseDTO loadCarryUnitDetails(ScanMatCarryUnitRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			ScanMatCarryUnitResponseDTO response = new ScanMatCarryUnitResponseDTO();
			// An empty code skips the lookup and gets the same ERR_UNKNOWN_CODE answer as a code
			// that matches no carry unit.
			MatCarryUnit matCarryUnit = ABSStringUtils.isEmpty(request.getIdCode()) ? null : pdMatCarryUnit.getMatCarryUnitByIDCode(request.getIdCode());
			if (matCarryUnit == null) {
				response.setErrorCode(ERR_UNKNOWN_CODE);
				return response;
			}
			// numberOfMats is the count stored with the carry unit, while the list of mats is read
			// separately with getMats.
			response.setMatCarryUnitID(matCarryUnit.getID());
			response.setIdCode(matCarryUnit.getIdCode());
			response.setMatUsage(matCarryUnit.getMatUsage());
			response.setStatus(matCarryUnit.getStatus());
			response.setPositionID(matCarryUnit.getCleanMatSortPositionID());
			response.setNumberOfMats(matCarryUnit.getNumberOfMats());
			response.setMats(pdMatCarryUnit.getMats(matCarryUnit.getID()));
			return response;
		});
	}

	/**
	 * Tells what the scanned code is: a position, a mat carry unit, a mat of the business unit, or
	 * else the label of a new mat carry unit, which is made.
	 */
	public ScanInfoResponseDTO scanInfo(ScanInfoRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			ScanInfoResponseDTO response = new ScanInfoResponseDTO();
			// An empty code stops here, so it can never reach the last step, which creates a carry
			// unit from any code no lookup knew.
			if (ABSStringUtils.isEmpty(request.getIdCode())) {
				response.setErrorCode(ERR_UNKNOWN_CODE);
				return response;
			}
			// The order of lookups decides what a code means when it matches more than one kind: a
			// position wins over a carry unit, and a carry unit wins over a mat.
			CleanMatSortPosition position = pdCleanMatSortPosition.getPositionByCode(request.getIdCode());
			if (position != null) {
				response.setScanType(SCAN_POSITION);
				// For a position the answer also carries the carry unit standing on it.
				// fillScanInfo gets the position so it does not load it again, and with no carry
				// unit there it fills only the position fields.
				fillScanInfo(response, pdMatCarryUnit.getMatCarryUnitAtPosition(position.getID()), position);
				return response;
			}
			MatCarryUnit matCarryUnit = pdMatCarryUnit.getMatCarryUnitByIDCode(request.getIdCode());
			if (matCarryUnit != null) {
				response.setScanType(SCAN_MAT_CARRY_UNIT);
				fillScanInfo(response, matCarryUnit, null);
				return response;
			}
			// The mat lookup is limited to the business unit from the request, and an ID of 0 or
			// less means no mat.
			long uniqueItemID = pdUniqueItem.getUniqueItemIDByIDCode(request.getIdCode(), request.getBusinessUnitID());
			if (uniqueItemID > 0) {
				response.setScanType(SCAN_MAT);
				response.setUniqueItemID(uniqueItemID);
				response.setIdCode(request.getIdCode());
				// A mat on no carry unit gives 0, so fillScanInfo gets null for both and adds
				// nothing to the mat fields set above.
				long matCarryUnitID = pdMatCarryUnit.getMatCarryUnitOfMat(uniqueItemID);
				fillScanInfo(response, matCarryUnitID > 0 ? loadMatCarryUnit(matCarryUnitID) : null, null);
				return response;
			}
			// Any code not found above becomes a new, empty carry unit of the request's business
			// unit. Its usage stays USAGE_NONE (the int default) and its position stays 0 until it
			// is linked.
			matCarryUnit = new MatCarryUnit();
			matCarryUnit.setIdCode(request.getIdCode());
			matCarryUnit.setBusinessUnit(new BusinessUnit(request.getBusinessUnitID()));
			matCarryUnit.setStatus(MatCarryUnit.STATUS_OPEN);
			pdMatCarryUnit.create(matCarryUnit);
			response.setScanType(SCAN_MAT_CARRY_UNIT);
			response.setNewMatCarryUnit(true);
			fillScanInfo(response, matCarryUnit, null);
			return response;
		});
	}

	/**
	 * Puts the scanned mat on the carry unit, unless it is on another carry unit or of another usage:
	 * then the answer says so and the app asks what to do.
	 */
	public ScanMatForCarryUnitResponseDTO scanMatForCarryUnit(ScanMatForCarryUnitRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			ScanMatForCarryUnitResponseDTO response = new ScanMatForCarryUnitResponseDTO();
			// loadMatCarryUnit throws for a carry unit of another business unit, so the call fails
			// instead of answering with an error code.
			MatCarryUnit matCarryUnit = loadMatCarryUnit(request.getMatCarryUnitID());
			if (!matCarryUnit.isChangeable()) {
				response.setErrorCode(ERR_CARRY_UNIT_NOT_CHANGEABLE);
				return response;
			}
			UniqueItem mat = getMat(request.getIdCode(), request.getBusinessUnitID());
			if (mat == null) {
				response.setErrorCode(ERR_UNKNOWN_CODE);
				return response;
			}
			// The mat's ID, code and usage go on the answer even when an error code or a
			// non-assigned result follows, so the app has them for the follow-up calls.
			response.setUniqueItemID(mat.getID());
			response.setIdCode(mat.getPrimaryID());
			response.setMatUsage(getMatUsage(mat));
			// Rules are checked in order: already on this carry unit, then on another one, then
			// usage. For example, a stock mat on another carry unit gets MAT_ON_OTHER_CARRY_UNIT
			// even when the usage also differs.
			long currentMatCarryUnitID = pdMatCarryUnit.getMatCarryUnitOfMat(mat.getID());
			if (currentMatCarryUnitID == matCarryUnit.getID()) {
				response.setErrorCode(ERR_MAT_ON_CARRY_UNIT);
				return response;
			}
			if (currentMatCarryUnitID > 0) {
				MatCarryUnit other = loadMatCarryUnit(currentMatCarryUnitID);
				response.setResult(MAT_ON_OTHER_CARRY_UNIT);
				response.setOtherMatCarryUnitID(other.getID());
				response.setOtherMatCarryUnitIDCode(other.getIdCode());
				response.setNumberOfMats(matCarryUnit.getNumberOfMats());
				return response;
			}
			// A carry unit with USAGE_NONE takes any mat, and otherwise the usages must match. For
			// example, a unit of customer mats (1) and a mat without customer (usage 2) gives
			// MAT_OF_OTHER_USAGE with the unit's count unchanged.
			if (matCarryUnit.getMatUsage() != MatCarryUnit.USAGE_NONE && matCarryUnit.getMatUsage() != getMatUsage(mat)) {
				response.setResult(MAT_OF_OTHER_USAGE);
				response.setNumberOfMats(matCarryUnit.getNumberOfMats());
				return response;
			}
			response.setResult(MAT_ASSIGNED);
			response.setNumberOfMats(putMat(matCarryUnit, mat.getID(), getMatUsage(mat)));
			return response;
		});
	}

	public PALBasicResponseDTO removeAllMatsFromCarryUnit(RemoveAllMatsFromCarryUnitRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			PALBasicResponseDTO response = new PALBasicResponseDTO();
			MatCarryUnit matCarryUnit = loadMatCarryUnit(request.getMatCarryUnitID());
			if (!matCarryUnit.isChangeable()) {
				response.setErrorCode(ERR_CARRY_UNIT_NOT_CHANGEABLE);
				return response;
			}
			// With every mat gone the usage is reset so the next mat sets it again, and the status
			// is open even if it was ready for shipment. The position is kept.
			pdMatCarryUnit.removeAllMats(matCarryUnit.getID());
			matCarryUnit.setMatUsage(MatCarryUnit.USAGE_NONE);
			matCarryUnit.setStatus(MatCarryUnit.STATUS_OPEN);
			pdMatCarryUnit.storeInfo(matCarryUnit);
			return response;
		});
	}

	public RemoveMatFromCarryUnitResponseDTO removeMatFromCurrentMatCarryUnit(RemoveMatFromCarryUnitRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			RemoveMatFromCarryUnitResponseDTO response = new RemoveMatFromCarryUnitResponseDTO();
			MatCarryUnit matCarryUnit = loadMatCarryUnit(request.getMatCarryUnitID());
			if (!matCarryUnit.isChangeable()) {
				response.setErrorCode(ERR_CARRY_UNIT_NOT_CHANGEABLE);
				return response;
			}
			// The mat is looked up by its code within the request's business unit.
			UniqueItem mat = getMat(request.getIdCode(), request.getBusinessUnitID());
			if (mat == null) {
				response.setErrorCode(ERR_UNKNOWN_CODE);
				return response;
			}
			// A false result from removeMat is answered with ERR_MAT_NOT_ON_CARRY_UNIT, and no
			// status is stored.
			if (!pdMatCarryUnit.removeMat(matCarryUnit.getID(), mat.getID())) {
				response.setErrorCode(ERR_MAT_NOT_ON_CARRY_UNIT);
				return response;
			}
			// This call keeps the stored usage even when the last mat is taken off.
			matCarryUnit.setStatus(MatCarryUnit.STATUS_OPEN);
			pdMatCarryUnit.storeInfo(matCarryUnit);
			response.setUniqueItemID(mat.getID());
			// The count is read from the store after the removal, so it already leaves out this
			// mat.
			response.setNumberOfMats(pdMatCarryUnit.countMats(matCarryUnit.getID()));
			return response;
		});
	}

	/**
	 * Moves the mat from the carry unit it is on to the current one.
	 */
	public AssignFromDifferentCarryUnitResponseDTO assignFromDifferentMatCarryUnit(AssignFromDifferentCarryUnitRequestDTO request)
			throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			AssignFromDifferentCarryUnitResponseDTO response = new AssignFromDifferentCarryUnitResponseDTO();
			MatCarryUnit matCarryUnit = loadMatCarryUnit(request.getMatCarryUnitID());
			UniqueItem mat = loadMat(request.getUniqueItemID());
			// previousID is 0 when the mat is on no carry unit. Otherwise both the target and the
			// mat's current carry unit must be changeable, since the mat is to leave one and join
			// the other.
			long previousID = pdMatCarryUnit.getMatCarryUnitOfMat(mat.getID());
			MatCarryUnit previous = previousID > 0 ? loadMatCarryUnit(previousID) : null;
			if (!matCarryUnit.isChangeable() || previous != null && !previous.isChangeable()) {
				response.setErrorCode(ERR_CARRY_UNIT_NOT_CHANGEABLE);
				return response;
			}
			// This check comes after the changeability check, so a mat already on a carry unit
			// that is not changeable gets ERR_CARRY_UNIT_NOT_CHANGEABLE, not
			// ERR_MAT_ON_CARRY_UNIT.
			if (previousID == matCarryUnit.getID()) {
				response.setErrorCode(ERR_MAT_ON_CARRY_UNIT);
				return response;
			}
			// No usage check is made here; the target takes the mat's usage only when it has none.
			// The previous carry unit's count is read after putMat.
			response.setNumberOfMats(putMat(matCarryUnit, mat.getID(), getMatUsage(mat)));
			if (previous != null) {
				response.setPreviousMatCarryUnitID(previous.getID());
				response.setPreviousNumberOfMats(pdMatCarryUnit.countMats(previous.getID()));
			}
			return response;
		});
	}

	/**
	 * Puts the mat on the current carry unit (moving it from another one) and gives the carry unit
	 * the usage asked for.
	 */
	public AssignMatAndChangeUsageResponseDTO assignMatAndChangeUsage(AssignMatAndChangeUsageRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			AssignMatAndChangeUsageResponseDTO response = new AssignMatAndChangeUsageResponseDTO();
			// Only the two real usages are accepted. USAGE_NONE or any other value fails the call
			// with an exception instead of an error code.
			if (request.getMatUsage() != MatCarryUnit.USAGE_CUSTOMER_MATS && request.getMatUsage() != MatCarryUnit.USAGE_STOCK_MATS) {
				throw new ServerArchipelException("Unknown mat usage " + request.getMatUsage() + ".");
			}
			MatCarryUnit matCarryUnit = loadMatCarryUnit(request.getMatCarryUnitID());
			UniqueItem mat = loadMat(request.getUniqueItemID());
			long previousID = pdMatCarryUnit.getMatCarryUnitOfMat(mat.getID());
			// The same changeability rule as in assignFromDifferentMatCarryUnit applies to the
			// target and to the mat's current carry unit.
			if (!matCarryUnit.isChangeable() || previousID > 0 && !loadMatCarryUnit(previousID).isChangeable()) {
				response.setErrorCode(ERR_CARRY_UNIT_NOT_CHANGEABLE);
				return response;
			}
			// The usage is set before putMat, and putMat only sets a usage on a unit with none, so
			// the requested usage wins. For example, a unit of customer mats (1) given a stock mat
			// with request usage 2 ends as a stock unit.
			matCarryUnit.setMatUsage(request.getMatUsage());
			response.setNumberOfMats(putMat(matCarryUnit, mat.getID(), request.getMatUsage()));
			response.setMatUsage(request.getMatUsage());
			return response;
		});
	}

	/**
	 * Moves all mats of the scanned carry unit to the current one; the emptied one leaves its
	 * position.
	 */
	public MergeMatCarryUnitResponseDTO mergeMatCarryUnit(MergeMatCarryUnitRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			MergeMatCarryUnitResponseDTO response = new MergeMatCarryUnitResponseDTO();
			MatCarryUnit matCarryUnit = loadMatCarryUnit(request.getMatCarryUnitID());
			MatCarryUnit other = loadMatCarryUnit(request.getMergeMatCarryUnitID());
			// The same rules as in mergeMatCarryUnitCheckScannedCode are checked again here,
			// before any mat moves.
			String errorCode = getMergeError(matCarryUnit, other);
			if (errorCode != null) {
				response.setErrorCode(errorCode);
				return response;
			}
			// After the move the target takes the other unit's usage only when it had none. The
			// emptied unit is reset to no usage, open and position 0, so it no longer stands on a
			// position.
			pdMatCarryUnit.moveAllMats(other.getID(), matCarryUnit.getID());
			if (matCarryUnit.getMatUsage() == MatCarryUnit.USAGE_NONE) {
				matCarryUnit.setMatUsage(other.getMatUsage());
			}
			matCarryUnit.setStatus(MatCarryUnit.STATUS_OPEN);
			pdMatCarryUnit.storeInfo(matCarryUnit);
			other.setMatUsage(MatCarryUnit.USAGE_NONE);
			other.setStatus(MatCarryUnit.STATUS_OPEN);
			other.setCleanMatSortPositionID(0);
			pdMatCarryUnit.storeInfo(other);
			// The count is read from the store after moveAllMats, so it includes the mats that
			// came over.
			response.setNumberOfMats(pdMatCarryUnit.countMats(matCarryUnit.getID()));
			return response;
		});
	}

	/**
	 * Checks that the scanned code is another carry unit whose mats may join the current one.
	 */
	public MergeCheckScannedCodeResponseDTO mergeMatCarryUnitCheckScannedCode(MergeCheckScannedCodeRequestDTO request)
			throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			MergeCheckScannedCodeResponseDTO response = new MergeCheckScannedCodeResponseDTO();
			MatCarryUnit matCarryUnit = loadMatCarryUnit(request.getMatCarryUnitID());
			MatCarryUnit other = ABSStringUtils.isEmpty(request.getIdCode()) ? null : pdMatCarryUnit.getMatCarryUnitByIDCode(request.getIdCode());
			// An unknown or empty code gives ERR_UNKNOWN_CODE, and a known carry unit goes through
			// the same rules as the merge itself.
			String errorCode = other == null ? ERR_UNKNOWN_CODE : getMergeError(matCarryUnit, other);
			if (errorCode != null) {
				response.setErrorCode(errorCode);
				return response;
			}
			response.setScannedMatCarryUnitID(other.getID());
			// numberOfMats is the scanned unit's stored count, which tells how many mats the merge
			// would bring.
			response.setNumberOfMats(other.getNumberOfMats());
			return response;
		});
	}

	/**
	 * Returns the first rule broken, or null. A usage clash needs both units to have a usage:
	 * customer (1) with none (0) may merge, but customer (1) with stock (2) gives ERR_OTHER_USAGE.
	 * Because the same-unit check runs first, a unit merged with itself is reported as such even
	 * when it is not changeable.
	 */
	private static String getMergeError(MatCarryUnit matCarryUnit, MatCarryUnit other) {
		if (other.getID() == matCarryUnit.getID()) {
			return ERR_SAME_CARRY_UNIT;
		}
		if (!matCarryUnit.isChangeable() || !other.isChangeable()) {
			return ERR_CARRY_UNIT_NOT_CHANGEABLE;
		}
		if (matCarryUnit.getMatUsage() != MatCarryUnit.USAGE_NONE && other.getMatUsage() != MatCarryUnit.USAGE_NONE
				&& matCarryUnit.getMatUsage() != other.getMatUsage()) {
			return ERR_OTHER_USAGE;
		}
		return null;
	}

	public CleanMatSortPositionsResponseDTO loadCleanMatSortPositions(PALBasicRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			CleanMatSortPositionsResponseDTO response = new CleanMatSortPositionsResponseDTO();
			// getPlantDepartmentID throws when the session's workstation has no plant department.
			response.setPositions(pdCleanMatSortPosition.getPositionsWithCarryUnits(getPlantDepartmentID()));
			return response;
		});
	}

	/**
	 * The carry units with mats on the positions of the plant department are ready for shipment and
	 * leave their positions.
	 */
	public PALBasicResponseDTO markAllReadyForShipment(PALBasicRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			// Units that are empty or not changeable are skipped without notice.
			// markReadyForShipment instead answers such units with error codes.
			for (MatCarryUnit matCarryUnit : pdMatCarryUnit.getMatCarryUnitsAtPositions(getPlantDepartmentID())) {
				if (matCarryUnit.getNumberOfMats() > 0 && matCarryUnit.isChangeable()) {
					setReadyForShipment(matCarryUnit);
				}
			}
			return new PALBasicResponseDTO();
		});
	}

	public PALBasicResponseDTO markReadyForShipment(MarkReadyForShipmentRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			PALBasicResponseDTO response = new PALBasicResponseDTO();
			MatCarryUnit matCarryUnit = loadMatCarryUnit(request.getMatCarryUnitID());
			if (!matCarryUnit.isChangeable()) {
				response.setErrorCode(ERR_CARRY_UNIT_NOT_CHANGEABLE);
			} else if (matCarryUnit.getNumberOfMats() == 0) {
				response.setErrorCode(ERR_CARRY_UNIT_EMPTY);
			} else {
				setReadyForShipment(matCarryUnit);
			}
			return response;
		});
	}

	/**
	 * A carry unit ready for shipment stands on no position, so its position is freed for another
	 * carry unit.
	 */
	private void setReadyForShipment(MatCarryUnit matCarryUnit) throws ServerArchipelException {
		matCarryUnit.setStatus(MatCarryUnit.STATUS_READY_FOR_SHIPMENT);
		matCarryUnit.setCleanMatSortPositionID(0);
		pdMatCarryUnit.storeInfo(matCarryUnit);
	}

	/**
	 * After a carry unit a position of the plant department is expected, after a position a carry
	 * unit; without either, the code may be both.
	 */
	public ScanPositionResponseDTO scanPositionOrCarryUnit(ScanPositionRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			ScanPositionResponseDTO response = new ScanPositionResponseDTO();
			if (ABSStringUtils.isEmpty(request.getIdCode())) {
				response.setErrorCode(ERR_UNKNOWN_CODE);
				return response;
			}
			// A carry unit is looked up only when no position has the code. So a position code of
			// another plant department, set to null just below, ends as ERR_UNKNOWN_CODE rather
			// than being read as a carry unit code.
			CleanMatSortPosition position = pdCleanMatSortPosition.getPositionByCode(request.getIdCode());
			MatCarryUnit matCarryUnit = position == null ? pdMatCarryUnit.getMatCarryUnitByIDCode(request.getIdCode()) : null;
			if (position != null && position.getPlantDepartment().getID() != getPlantDepartmentID()) {
				position = null;
			}
			if (position == null && matCarryUnit == null) {
				response.setErrorCode(ERR_UNKNOWN_CODE);
			} else if (request.getMatCarryUnitID() > 0 && position == null || request.getPositionID() > 0 && matCarryUnit == null) {
				response.setErrorCode(ERR_WRONG_KIND_OF_CODE);
			} else if (position != null) {
				response.setScanType(SCAN_POSITION);
				response.setPositionID(position.getID());
				response.setPositionCode(position.getCode());
				// The answer for a position also names the carry unit standing on it, if any.
				MatCarryUnit atPosition = pdMatCarryUnit.getMatCarryUnitAtPosition(position.getID());
				if (atPosition != null) {
					response.setMatCarryUnitID(atPosition.getID());
					response.setMatCarryUnitIDCode(atPosition.getIdCode());
					response.setNumberOfMats(atPosition.getNumberOfMats());
				}
			} else {
				response.setScanType(SCAN_MAT_CARRY_UNIT);
				response.setMatCarryUnitID(matCarryUnit.getID());
				response.setMatCarryUnitIDCode(matCarryUnit.getIdCode());
				response.setNumberOfMats(matCarryUnit.getNumberOfMats());
				// The carry unit's current position, 0 when it stands on none.
				response.setPositionID(matCarryUnit.getCleanMatSortPositionID());
			}
			return response;
		});
	}

	/**
	 * Places the carry unit on the position; a carry unit that stood there leaves it.
	 */
	public ScanInfoResponseDTO linkMatCarryUnitAndPosition(LinkCarryUnitAndPositionRequestDTO request) throws ServerArchipelException {
		return webAppSessionService.callInSession(request, () -> {
			ScanInfoResponseDTO response = new ScanInfoResponseDTO();
			MatCarryUnit matCarryUnit = loadMatCarryUnit(request.getMatCarryUnitID());
			CleanMatSortPosition position = new CleanMatSortPosition(request.getPositionID());
			pdCleanMatSortPosition.loadInfo(position);
			if (!matCarryUnit.isChangeable()) {
				response.setErrorCode(ERR_CARRY_UNIT_NOT_CHANGEABLE);
				return response;
			}
			// clearPosition runs before the carry unit is stored, so the position ends with only
			// this carry unit. A carry unit that was ready for shipment is still changeable and
			// becomes open again once placed.
			pdMatCarryUnit.clearPosition(position.getID());
			matCarryUnit.setCleanMatSortPositionID(position.getID());
			matCarryUnit.setStatus(MatCarryUnit.STATUS_OPEN);
			pdMatCarryUnit.storeInfo(matCarryUnit);
			response.setScanType(SCAN_MAT_CARRY_UNIT);
			// fillScanInfo gets the loaded position, so it does not load it a second time.
			fillScanInfo(response, matCarryUnit, position);
			return response;
		});
	}

	/**
	 * Fills the carry unit fields when there is a carry unit. It fills the position fields when a
	 * position is given or the carry unit stands on one (ID above 0), loading it only in that last
	 * case. With both null the response stays unchanged.
	 */
	private void fillScanInfo(ScanInfoResponseDTO response, MatCarryUnit matCarryUnit, CleanMatSortPosition position) throws ServerArchipelException {
		if (matCarryUnit != null) {
			response.setMatCarryUnitID(matCarryUnit.getID());
			response.setMatCarryUnitIDCode(matCarryUnit.getIdCode());
			response.setMatUsage(matCarryUnit.getMatUsage());
			response.setStatus(matCarryUnit.getStatus());
			response.setNumberOfMats(matCarryUnit.getNumberOfMats());
			if (position == null && matCarryUnit.getCleanMatSortPositionID() > 0) {
				position = new CleanMatSortPosition(matCarryUnit.getCleanMatSortPositionID());
				pdCleanMatSortPosition.loadInfo(position);
			}
		}
		if (position != null) {
			response.setPositionID(position.getID());
			response.setPositionCode(position.getCode());
		}
	}

	/**
	 * Puts the mat on the carry unit, which takes the mat's usage when it has none and is open again;
	 * returns its number of mats.
	 */
	private int putMat(MatCarryUnit matCarryUnit, long uniqueItemID, int matUsage) throws ServerArchipelException {
		// The count is read from the store after addMat and storeInfo, so it includes the new mat.
		// The usage passed in is used only when the carry unit has none.
		pdMatCarryUnit.addMat(matCarryUnit.getID(), uniqueItemID);
		if (matCarryUnit.getMatUsage() == MatCarryUnit.USAGE_NONE) {
			matCarryUnit.setMatUsage(matUsage);
		}
		matCarryUnit.setStatus(MatCarryUnit.STATUS_OPEN);
		pdMatCarryUnit.storeInfo(matCarryUnit);
		return pdMatCarryUnit.countMats(matCarryUnit.getID());
	}

	/**
	 * A mat with a customer is a customer mat and any other mat is a stock mat, so a mat never
	 * yields USAGE_NONE.
	 */
	private static int getMatUsage(UniqueItem mat) {
		return mat.getCustomer() != null ? MatCarryUnit.USAGE_CUSTOMER_MATS : MatCarryUnit.USAGE_STOCK_MATS;
	}

	/**
	 * The carry unit of the session's business unit.
	 */
	private MatCarryUnit loadMatCarryUnit(long matCarryUnitID) throws ServerArchipelException {
		// Throws for a carry unit with no business unit or with one other than the session's
		// current business unit. Calls that load a carry unit by ID therefore fail instead of
		// changing another unit's data.
		MatCarryUnit matCarryUnit = new MatCarryUnit(matCarryUnitID);
		pdMatCarryUnit.loadInfo(matCarryUnit);
		if (matCarryUnit.getBusinessUnit() == null || matCarryUnit.getBusinessUnit().getID() != getSession().getCurrentBusinessUnit().getID()) {
			throw new ServerArchipelException("Mat carry unit " + matCarryUnit.getIdCode() + " belongs to another business unit.");
		}
		return matCarryUnit;
	}

	private UniqueItem loadMat(long uniqueItemID) throws ServerArchipelException {
		UniqueItem mat = new UniqueItem(uniqueItemID);
		pdUniqueItem.loadInfo(mat);
		return mat;
	}

	/**
	 * The mat with the ID code in the business unit, null when there is none.
	 */
	private UniqueItem getMat(String idCode, long businessUnitID) throws ServerArchipelException {
		// -1 is used for an empty code so no lookup runs. Any ID of 0 or less gives null, which
		// callers answer with ERR_UNKNOWN_CODE.
		long uniqueItemID = ABSStringUtils.isEmpty(idCode) ? -1 : pdUniqueItem.getUniqueItemIDByIDCode(idCode, businessUnitID);
		return uniqueItemID > 0 ? loadMat(uniqueItemID) : null;
	}

	private long getPlantDepartmentID() throws ServerArchipelException {
		// A value of 0 or less means the session's workstation has no plant department, and the
		// call then fails with an exception instead of an error code.
		long plantDepartmentID = getSession().getCurrentPlantDepartmentID();
		if (plantDepartmentID <= 0) {
			throw new ServerArchipelException("The workstation of the pallet app has no plant department.");
		}
		return plantDepartmentID;
	}
}
