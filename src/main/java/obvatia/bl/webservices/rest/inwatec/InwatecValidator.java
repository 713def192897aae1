package obvatia.bl.webservices.rest.inwatec;

import obvatia.bl.ABSModules;
import obvatia.bl.HelperService;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.webservices.rest.RestApiStatusCode;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.applicationaccess.PDFormPrintConfiguration;
import obvatia.dal.delivery.PDContainer;
import obvatia.dal.delivery.PDPackingNoteLine;
import obvatia.dto.inwatec.DTODeliveredStack;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.RestValidationException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.server.SystemSettingsAndModulesMgr;
import obvatia.spring.IABSInjectable;
import obvatia.util.ABSResourceBundle;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * The checks of the requests of the Inwatec packing line: the module licence of the plant, and plant,
 * packing department, workstation, packing note and transport item by their codes. What a request
 * cannot do without is refused with a RestValidationException (InwatecInterface_Res).
 */
@Service
public class InwatecValidator implements IABSInjectable {

	private static final String BUNDLE = "InwatecInterface_Res";

	private SystemSettingsAndModulesMgr systemSettingsAndModulesMgr;
	private PDFormPrintConfiguration pdFormPrintConfiguration;
	private PDPackingNoteLine pdPackingNoteLine;
	private PDContainer pdContainer;

	/**
	 * Refuses (FORBIDDEN) a plant that has no licence for the Inwatec clean packing module.
	 */
	public void checkInwatecCleanPackingModule(String plantCode) throws RestValidationException {
		if (!systemSettingsAndModulesMgr.hasModuleForPlant(plantCode, ABSModules.INWATECCLEANPACKING)) {
			throw new RestValidationException(RestApiStatusCode.FORBIDDEN,
					MessageFormat.format(ABSResourceBundle.getBundle(BUNDLE).getString("msgErrorModuleNotAvailable"), plantCode));
		}
	}

	/**
	 * The validation info with the plant and its packing department; a plant or department code
	 * that does not exist is refused (BAD_REQUEST).
	 */
	public DTOInwatecValidationInfo createDTOInwatecValidationInfo(String plantCode, String packingDepartmentCode) throws ServerArchipelException {
		ABSResourceBundle res = ABSResourceBundle.getBundle(BUNDLE);
		DTOInwatecValidationInfo info = new DTOInwatecValidationInfo();
		// The plant comes first because the department is looked up by its code within that
		// plant's ID.
		info.setPlantID(findID(res.getString("msgErrorPlantCode"), "PLANT", "PLANT_ID", new String[] { "CODE" }, new Object[] { plantCode }));
		info.setPlantDepartmentID(findID(res.getString("msgErrorPackingDepartment"), "PLANTDEPARTMENT", "PLANTDEPARTMENT_ID",
				new String[] { "CODE", "PLANT_ID" }, new Object[] { packingDepartmentCode, info.getPlantID() }));
		return info;
	}

	/**
	 * The workstation of the plant with the station number, refused (BAD_REQUEST) when there is none;
	 * its print setup for Inwatec packing is read into the validation info.
	 */
	public long getWorkstationID(String stationNumber, DTOInwatecValidationInfo info, long packingNoteNumber, String plantCode)
			throws ServerArchipelException {
		ABSResourceBundle res = ABSResourceBundle.getBundle(BUNDLE);
		// The station number is matched against the workstation code within the plant; the message
		// names plant and note, so a refusal can be traced.
		long workstationID = findID(res.getString("msgErrorWorkstationCode") + " (" + plantCode + ", " + packingNoteNumber + ")", "WORKSTATION",
				"WORKSTATION_ID", new String[] { "CODE", "PLANT_ID" }, new Object[] { stationNumber, info.getPlantID() });
		// Set before the print setup is loaded, which is given the info with this workstation.
		info.setWorkstationID(workstationID);
		pdFormPrintConfiguration.loadInwatecPrintSetupInfo(info);
		return workstationID;
	}

	/**
	 * The packing note with the number, refused (BAD_REQUEST) when there is none. Its status code is
	 * put in the validation info, and whether the delivered stacks of the request account for its
	 * delivered quantities.
	 */
	public long getPackingNoteID(long packingNoteNumber, DTOInwatecValidationInfo info) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		long packingNoteID = -1;
		try {
			stmt = Transaction.getConnection().prepareStatement("select PN.PACKINGNOTE_ID, S.CODE from PACKINGNOTE PN "
					+ " left outer join STATUS S on S.STATUS_ID = PN.STATUS_ID where PN.NOTENUMBER = ? order by PN.PACKINGNOTE_ID");
			stmt.setLong(1, packingNoteNumber);
			rs = stmt.executeQuery();
			if (rs.next()) {
				packingNoteID = rs.getLong(1);
				info.setPackingNoteStatus(rs.getString(2));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Stays -1 when no row was found.
		if (packingNoteID <= 0) {
			throw new RestValidationException(RestApiStatusCode.BAD_REQUEST,
					ABSResourceBundle.getBundle(BUNDLE).getString("msgErrorInvalidDataPNNumber") + " " + packingNoteNumber);
		}
		// Checked only once the note exists, against all its lines.
		info.setDeliveredStacksOK(areDeliveredStacksOK(info.getDeliveredStacks(), pdPackingNoteLine.getPackingNoteLines(packingNoteID)));
		return packingNoteID;
	}

	/**
	 * Whether the stacks hold, per product, exactly the delivered quantities of the lines.
	 */
	private static boolean areDeliveredStacksOK(List<DTODeliveredStack> stacks, List<PackingNoteLine> lines) {
		// No stacks at all never match, even for a note whose lines delivered nothing.
		if (stacks == null || stacks.isEmpty()) {
			return false;
		}
		// Stack quantities add up per product code and the lines' delivered amounts are taken off.
		// E.g. stacks A 5, A 3, B 2 against lines A 8, B 2 leave A 0 and B 0, which matches. A
		// product on only one side leaves a non-zero sum and fails.
		Map<String, Integer> quantities = new HashMap<>();
		for (DTODeliveredStack stack : stacks) {
			quantities.merge(stack.getProductCode(), stack.getQuantity(), Integer::sum);
		}
		for (PackingNoteLine line : lines) {
			// Lines that delivered nothing or have no product take no part.
			if (line.getDeliveredAmount() == 0 || line.getProduct() == null) {
				continue;
			}
			quantities.merge(line.getProduct().getCode(), -line.getDeliveredAmount(), Integer::sum);
		}
		return quantities.values().stream().allMatch(quantity -> quantity == 0);
	}

	/**
	 * The container (transport item) with the ID code, with its tare weight; the result gets code 2
	 * when there is none.
	 */
	public Container getContainerInfo(String transportItemID, int externalPackingStatus, DTOPackingNoteProcessResult result)
			throws ServerArchipelException {
		// A null or empty ID is not looked up and counts as unknown. The request is not refused,
		// only marked with code 2, and the caller gets null.
		Container container = transportItemID == null || transportItemID.isEmpty() ? null : pdContainer.getContainerByIDCode(transportItemID);
		if (container == null) {
			result.setValidationCode((short) 2);
		}
		return container;
	}

	private static long findID(String message, String table, String idColumn, String[] columns, Object[] values) throws ServerArchipelException {
		try {
			return HelperService.getIDByCode(table, idColumn, columns.length, columns, values);
		} catch (ServerArchipelException e) {
			throw new RestValidationException(RestApiStatusCode.BAD_REQUEST, message + " " + values[0]);
		}
	}
}
